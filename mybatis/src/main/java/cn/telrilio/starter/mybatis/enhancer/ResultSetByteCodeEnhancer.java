package cn.telrilio.starter.mybatis.enhancer;

import static cn.telrilio.starter.mybatis.constant.MybatisConst.DEFAULT_RESULT_SET_HANDLER;
import static cn.telrilio.starter.mybatis.constant.MybatisConst.LIMIT_UTILS;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;

/**
 * Builds the bytes of DefaultResultSetHandler so that each stored row checks the fetched count
 * against the limit.
 */
public abstract class ResultSetByteCodeEnhancer {

    public static final String STORE_OBJECT = "storeObject";

    public static byte[] enhance() {
        try {
            ClassPool classPool = ClassPool.getDefault();
            classPool.appendClassPath(new LoaderClassPath(Thread.currentThread().getContextClassLoader()));
            CtClass ctClass = classPool.get(DEFAULT_RESULT_SET_HANDLER);
            if (ctClass.isFrozen()) {
                return ctClass.toBytecode();
            }
            // $2 is the DefaultResultContext, whose count includes the row just stored.
            CtMethod ctMethod = ctClass.getDeclaredMethod(STORE_OBJECT);
            ctMethod.insertAfter(LIMIT_UTILS + ".checkSize($2);");
            return ctClass.toBytecode();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
