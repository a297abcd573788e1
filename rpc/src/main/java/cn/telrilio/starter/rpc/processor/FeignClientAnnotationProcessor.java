/*
 * When the application starts, checks the main application class for @EnableFeignClients. If the
 * class has none, builds an annotation instance in code that names the main class's package and
 * hands it to AnnotationUtils.modifyAnnotation for that class.
 */
package cn.telrilio.starter.rpc.processor;

import cn.telrilio.starter.common.util.java.AnnotationUtils;

import java.lang.annotation.Annotation;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * enableFeignClients
 */
public class FeignClientAnnotationProcessor implements SpringApplicationRunListener {

    private SpringApplication application;

    private final String[] args;

    public FeignClientAnnotationProcessor(SpringApplication application, String[] args) {
        this.application = application;
        this.args = args;
    }

    @Override
    public void starting() {
        Class<?> mainApplicationClass = application.getMainApplicationClass();

        // With no main class there is no package to derive, so nothing is done.
        if (mainApplicationClass == null) {
            return;
        }

        EnableFeignClients annotation = mainApplicationClass.getAnnotation(EnableFeignClients.class);

        // An annotation written on the main class is kept as it is.
        if (annotation != null) {
            return;
        }

        // annotationType ties this instance to EnableFeignClients; value and basePackages both
        // give the main class's package, e.g. com.example for com.example.App.
        annotation = new EnableFeignClients() {

            @Override
            public Class<? extends Annotation> annotationType() {
                return EnableFeignClients.class;
            }

            @Override
            public String[] value() {
                return new String[]{mainApplicationClass.getPackage().getName()};
            }

            @Override
            public String[] basePackages() {
                return new String[]{mainApplicationClass.getPackage().getName()};
            }

            @Override
            public Class<?>[] basePackageClasses() {
                // The class-array attributes are empty, so the package above is the only source of
                // scan settings.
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
