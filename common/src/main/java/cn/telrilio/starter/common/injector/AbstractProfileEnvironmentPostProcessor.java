/*
 * Lets subclasses add environment properties before the context is built. onAllProfiles runs
 * first, then at most one profile hook, checked in the order prd, stg, dev, local. Every hook does
 * nothing unless it is overridden.
 */
package cn.telrilio.starter.common.injector;

import cn.telrilio.starter.common.util.spring.ProjectUtils;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 环境变量注入器
 * 继承后，只需覆盖对应环境的方法即可实现 对不同环境属性注入
 *
 */
public abstract class AbstractProfileEnvironmentPostProcessor implements EnvironmentPostProcessor, Ordered {
    private static final Logger log = LoggerFactory.getLogger(AbstractProfileEnvironmentPostProcessor.class);

    public static final String LOCAL = "local";
    public static final String STG = "stg";
    public static final String DEV = "dev";
    public static final String PRD = "prd";

    /**
     * When false, the hooks are skipped for an application of web type NONE in a project that
     * ProjectUtils reports as both cloud and web; the no-argument constructor sets false.
     */
    private final boolean initializeOnCloud;

    public AbstractProfileEnvironmentPostProcessor() {
        this.initializeOnCloud = false;
    }

    public AbstractProfileEnvironmentPostProcessor(boolean cloudInitialize) {
        this.initializeOnCloud = cloudInitialize;
    }

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        // A web application type, or initializeOnCloud set to true, always reaches the hooks.
        if (ProjectUtils.isCloudProject() && ProjectUtils.isWebProject() && !initializeOnCloud && WebApplicationType.NONE.equals(application.getWebApplicationType())) {
            return;
        }
        initializeProperties(environment, application);
    }

    private void initializeProperties(ConfigurableEnvironment environment, SpringApplication application) {
        // Only explicitly active profiles count, not default ones, so with none active only
        // onAllProfiles runs.
        String[] actives = environment.getActiveProfiles();
        onAllProfiles(environment, application);
        List<String> profileList = Arrays.asList(actives);
        // With active profiles dev and prd only onPrd runs, because prd is tested first and the
        // branches exclude each other.
        if (profileList.contains(PRD)) {
            onPrd(environment, application);
        } else if (profileList.contains(STG)) {
            onStg(environment, application);
        } else if (profileList.contains(DEV)) {
            onDev(environment, application);
        } else if (profileList.contains(LOCAL)) {
            onLocal(environment, application);
        }
    }

    public void onLocal(ConfigurableEnvironment env, SpringApplication application) {

    }

    public void onDev(ConfigurableEnvironment env, SpringApplication application) {

    }

    public void onStg(ConfigurableEnvironment env, SpringApplication application) {


    }

    public void onPrd(ConfigurableEnvironment env, SpringApplication application) {

    }

    public void onAllProfiles(ConfigurableEnvironment env, SpringApplication application) {

    }

    @Override
    public int getOrder() {
        // Lowest precedence, so it runs after other ordered environment post-processors and sees
        // the properties they added.
        return Integer.MAX_VALUE;
    }
}
