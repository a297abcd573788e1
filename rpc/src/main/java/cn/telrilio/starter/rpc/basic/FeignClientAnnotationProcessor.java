/*
 * Hooks Spring Boot start-up so that a main class without @EnableFeignClients still gets Feign
 * client scanning. At the starting event it builds an EnableFeignClients instance that points at
 * the main class's package and installs it on that class through AnnotationUtils. A main class
 * that already carries the annotation is left untouched.
 */
package cn.telrilio.starter.rpc.basic;

import cn.telrilio.starter.common.util.java.AnnotationUtils;

import java.lang.annotation.Annotation;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * FeignClient注解处理器
 *
 */
public class FeignClientAnnotationProcessor implements SpringApplicationRunListener {

    private SpringApplication application;
    private final String[] args;

    /**
     * Spring creates run listeners through this (SpringApplication, String[]) constructor shape.
     */
    public FeignClientAnnotationProcessor(SpringApplication application, String[] args) {
        this.application = application;
        this.args = args;
    }

    @Override
    public void starting() {
        // This is null when Spring could not find a main class, and then nothing is changed.
        Class<?> mainApplicationClass = application.getMainApplicationClass();
        if (mainApplicationClass == null) {
            return;
        }
        EnableFeignClients annotation = mainApplicationClass.getAnnotation(EnableFeignClients.class);
        if (annotation != null) {
            return;
        }
        annotation = new EnableFeignClients() {
            @Override
            public Class<? extends Annotation> annotationType() {
                return EnableFeignClients.class;
            }

            @Override
            public String[] value() {
                // value and basePackages both name the main class's package, so scanning covers
                // that package and its subpackages, while the other attributes stay empty.
                return new String[]{mainApplicationClass.getPackage().getName()};
            }

            @Override
            public String[] basePackages() {
                return new String[]{mainApplicationClass.getPackage().getName()};
            }

            @Override
            public Class<?>[] basePackageClasses() {
                return new Class[0];
            }

            @Override
            public Class<?>[] defaultConfiguration() {
                return new Class[0];
            }

            @Override
            public Class<?>[] clients() {
                return new Class[0];
            }
        };
        AnnotationUtils.modifyAnnotation(mainApplicationClass, EnableFeignClients.class, annotation);
    }
}
