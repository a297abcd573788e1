/*
 * Rewrites MyBatis's PreparedStatementHandler with Javassist so that its query and queryCursor
 * methods first pass their Statement argument to FetchLimitUtils.setFetchSizeForMysql. It then
 * returns the modified class bytes, and any failure is printed and rethrown unchecked.
 */
package cn.telrilio.starter.mybatis.enhancer;

import static cn.telrilio.starter.mybatis.constant.MybatisConst.LIMIT_UTILS;
import static cn.telrilio.starter.mybatis.constant.MybatisConst.PREPARED_STATEMENT_HANDLER;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;

/**
 * statement字节码增强
 */
public abstract class StatementByteCodeEnhancer {

    public static final String QUERY = "query";
    public static final String QUERY_CURSOR = "queryCursor";

    public static byte[] enhance() {
        try {
            ClassPool classPool = ClassPool.getDefault();
            classPool.appendClassPath(new LoaderClassPath(Thread.currentThread().getContextClassLoader()));
            CtClass ctClass = classPool.get(PREPARED_STATEMENT_HANDLER);
            // ClassPool.getDefault is shared, and toBytecode freezes the class, so a repeated call
            // returns the already rewritten bytes instead of inserting the hook twice.
            if (ctClass.isFrozen()) {
                return ctClass.toBytecode();
            }
            CtMethod ctMethod = ctClass.getDeclaredMethod(QUERY);
            // $1 is the method's first parameter, the Statement.
            ctMethod.insertBefore(LIMIT_UTILS + ".setFetchSizeForMysql($1);");

            ctMethod = ctClass.getDeclaredMethod(QUERY_CURSOR);
            ctMethod.insertBefore(LIMIT_UTILS + ".setFetchSizeForMysql($1);");

            return ctClass.toBytecode();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
