/*
 * Instruments the MongoDB driver's operation executor at startup so its reads and writes are timed
 * and recorded. When Spring Boot fires the starting event, the listener uses Javassist to rewrite
 * both execute overloads with calls into MongoMetricContext, then passes the new bytes to
 * ClassLoaderUtils.load. A static flag limits the rewrite to the first call, and a missing driver
 * only prints a message instead of failing startup.
 */
package cn.telrilio.starter.monitor.module.mongo;

import cn.telrilio.starter.common.util.java.ClassByteCodeUtils;
import cn.telrilio.starter.common.util.java.ClassLoaderUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;

/**
 * 为com.mongodb.client.internal.MongoClientDelegate$DelegateOperationExecutor类增强，增加对mongodb语句的监控
 */
public class MongoExecutorEnhancer implements SpringApplicationRunListener {

    private static final String OPERATION_EXECUTOR = "com.mongodb.client.internal.MongoClientDelegate$DelegateOperationExecutor";

    private static final String METRIC_CONTEXT = "cn.telrilio.starter.monitor.module.mongo.MongoMetricContext";

    private static final String READ_OPERATION = "com.mongodb.operation.ReadOperation";

    private static final String WRITE_OPERATION = "com.mongodb.operation.WriteOperation";

    private static final String READ_PREFERENCE = "com.mongodb.ReadPreference";

    private static final String READ_CONCERN = "com.mongodb.ReadConcern";

    private static final String CLIENT_SESSION = "com.mongodb.client.ClientSession";

    private static final String THROWABLE = "java.lang.Throwable";

    private static final String EXECUTE = "execute";

    /**
     * Shared by all listener instances; the first starting() call flips it to true, and any later
     * call returns before touching bytecode.
     */
    private static final AtomicBoolean LOAD = new AtomicBoolean(false);

    /**
     * Spring Boot creates run listeners through this (SpringApplication, String[]) constructor;
     * neither argument is used.
     */
    public MongoExecutorEnhancer(SpringApplication application, String[] args) {
    }

    @Override
    public void starting() {
        if (!LOAD.compareAndSet(false, true)) {
            return;
        }
        try {
            // 检查mongo包
            ClassLoaderUtils.load(OPERATION_EXECUTOR, enhance());
        } catch (NotFoundException e) {
            // Reached when the class pool cannot find the executor or a driver parameter type, as
            // happens without the MongoDB driver; startup continues without Mongo metrics.
            System.out.println("Load com.mongodb.client.internal.MongoClientDelegate$DelegateOperationExecutor byte code to JVM fail,because not find mongo module!!!");
        }
    }

    /**
     * 字节码增强
     */
    private byte[] enhance()
            throws NotFoundException {
        try {
            // 获取类池
            ClassPool classPool = ClassPool.getDefault();
            // The default pool sees only the system class path; adding the context class loader
            // lets it find driver classes supplied by the application's loader.
            classPool.appendClassPath(new LoaderClassPath(Thread.currentThread().getContextClassLoader()));
            // 获取增强类
            CtClass ctClass = classPool.get(OPERATION_EXECUTOR);
            // 避免重复加载字节码
            if (ctClass.isFrozen()) {
                // Javassist freezes a class once toBytecode has produced it, so a frozen class was
                // already rewritten in this pool and is returned as is rather than instrumented
                // twice.
                return ctClass.toBytecode();
            }
            // 增强方法的类型
            CtClass operationType = classPool.get(READ_OPERATION);
            // These types pick the read overload execute(ReadOperation, ReadPreference,
            // ReadConcern, ClientSession); the write overload below has no ReadPreference.
            CtClass secondParamType = classPool.get(READ_PREFERENCE);
            CtClass thirdParamType = classPool.get(READ_CONCERN);
            CtClass fourthParamType = classPool.get(CLIENT_SESSION);
            // 增强方法
            CtMethod ctMethod = ClassByteCodeUtils.findMethod(ctClass, EXECUTE, new CtClass[]{operationType, secondParamType, thirdParamType, fourthParamType});

            // 增强方法
            // 1、before$1
            // 2、after$_
            // 3、catch$e
            // 4、finally 总会执行
            if (ctMethod == null) {
                throw new NoSuchMethodException("No find execute read method");
            }
            String before = "cn.telrilio.starter.monitor.module.mongo.MongoMetricContext.before();";
            String after = "cn.telrilio.starter.monitor.module.mongo.MongoMetricContext.collect($1,$_,null);";
            String exception = "{cn.telrilio.starter.monitor.module.mongo.MongoMetricContext.collect($1,null,$e);throw $e;}";
            String finallyMethod = "cn.telrilio.starter.monitor.module.mongo.MongoMetricContext.after();";
            // In the injected code $1 is the operation, $_ the return value and $e the caught
            // throwable: collect runs on a normal return or in the catch before the throwable is
            // rethrown, and after(), inserted as a finally, clears the thread-local on both paths.
            ctMethod.insertBefore(before);
            ctMethod.insertAfter(after);
            ctMethod.addCatch(exception, classPool.get(THROWABLE));
            ctMethod.insertAfter(finallyMethod, true);

            // 增强方法的类型
            operationType = classPool.get(WRITE_OPERATION);
            secondParamType = classPool.get(READ_CONCERN);
            thirdParamType = classPool.get(CLIENT_SESSION);
            // 增强方法
            ctMethod = ClassByteCodeUtils.findMethod(ctClass, EXECUTE, new CtClass[]{operationType, secondParamType, thirdParamType});
            // 增强方法
            // 1、before$1
            // 2、after$_
            // 3、catch$e
            // 4、finally 总会执行
            if (ctMethod == null) {
                throw new NoSuchMethodException("No find execute write method");
            }

            before = "cn.telrilio.starter.monitor.module.mongo.MongoMetricContext.before();";
            after = "cn.telrilio.starter.monitor.module.mongo.MongoMetricContext.collect($1,$_,null);";
            exception = "{cn.telrilio.starter.monitor.module.mongo.MongoMetricContext.collect($1,null,$e);throw $e;}";
            finallyMethod = "cn.telrilio.starter.monitor.module.mongo.MongoMetricContext.after();";
            ctMethod.insertBefore(before);
            ctMethod.insertAfter(after);
            ctMethod.addCatch(exception, classPool.get(THROWABLE));
            ctMethod.insertAfter(finallyMethod, true);

            return ctClass.toBytecode();
        } catch (NotFoundException e) {
            // Rethrown unchanged so starting() can report a missing driver; any other failure,
            // such as a missing overload, is printed and wrapped in a RuntimeException.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
