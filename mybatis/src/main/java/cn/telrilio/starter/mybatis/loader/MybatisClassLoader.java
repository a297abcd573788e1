/*
 * Spring Boot run listener that rewrites MyBatis's PreparedStatementHandler and
 * DefaultResultSetHandler at the first startup callback. It hands each class name, with its new
 * bytecode, to ClassLoaderUtils.load.
 */
package cn.telrilio.starter.mybatis.loader;

import static cn.telrilio.starter.mybatis.constant.MybatisConst.DEFAULT_RESULT_SET_HANDLER;
import static cn.telrilio.starter.mybatis.constant.MybatisConst.PREPARED_STATEMENT_HANDLER;

import cn.telrilio.starter.common.util.java.ClassLoaderUtils;
import cn.telrilio.starter.mybatis.enhancer.ResultSetByteCodeEnhancer;
import cn.telrilio.starter.mybatis.enhancer.StatementByteCodeEnhancer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;

/**
 * mybatis类加载器
 */
public class MybatisClassLoader implements SpringApplicationRunListener {

    private static final Logger log = LoggerFactory.getLogger(MybatisClassLoader.class);

    /**
     * Spring Boot creates run listeners reflectively through this (SpringApplication, String[])
     * constructor; the arguments are not needed here.
     */
    public MybatisClassLoader(SpringApplication application, String[] args) {

    }

    @Override
    public void starting() {
        // This runs before the application context exists, so the rewritten classes are handed
        // over early in startup.
        ClassLoaderUtils.load(PREPARED_STATEMENT_HANDLER, StatementByteCodeEnhancer.enhance());
        ClassLoaderUtils.load(DEFAULT_RESULT_SET_HANDLER, ResultSetByteCodeEnhancer.enhance());
    }

}
