/*
 * Keeps the Spring context in a static field so that code outside beans can read properties, look
 * up beans and publish events. Spring Boot creates this class as a run listener and hands it each
 * loaded context; every static method delegates to whichever context is current.
 */
package cn.telrilio.starter.common.context;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.core.env.Environment;

public class App implements SpringApplicationRunListener {

    /**
     * One value for the whole class, shared by all static accessors and by every App instance the
     * run listener mechanism creates.
     */
    private static ApplicationContext applicationContext;

    /**
     * Spring Boot creates run listeners through this two-argument constructor; neither argument is
     * used.
     */
    public App(SpringApplication application, String[] args) {

    }

    @Override
    public void contextLoaded(ConfigurableApplicationContext context) {
        // Set before the context is refreshed. Every static accessor throws NullPointerException
        // until this has run. A context that closes hands back the one it replaced, so the short
        // lived contexts of a config refresh leave the application's own in place.
        ApplicationContext previous = applicationContext;
        applicationContext = context;
        context.addApplicationListener((ApplicationListener<ContextClosedEvent>) event -> {
            if (event.getApplicationContext() == context && applicationContext == context) {
                applicationContext = previous;
            }
        });
    }

    public static String getServiceName() {
        // Null when spring.application.name is not set.
        return applicationContext.getEnvironment().getProperty("spring.application.name");
    }

    public static String getProperty(String property) {
        return applicationContext.getEnvironment().getProperty(property);
    }

    public static <T> T getProperty(String property, Class<T> clazz) {
        return applicationContext.getEnvironment().getProperty(property, clazz);
    }

    public static <T> T getProperty(String property, Class<T> clazz, T defaultValue) {
        // The default applies only to a missing property; a value that cannot be converted to
        // clazz raises an exception instead.
        return applicationContext.getEnvironment().getProperty(property, clazz, defaultValue);
    }


    public static Environment getEnvironment() {
        return applicationContext.getEnvironment();
    }

    public static <T> T getBean(String beanName, Class<T> clazz) {
        return applicationContext.getBean(beanName, clazz);
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    public static Object getBean(String beanName) {
        return applicationContext.getBean(beanName);
    }

    public static String[] listBeanNamesForAnnotation(Class<? extends Annotation> annotationType) {
        return applicationContext.getBeanNamesForAnnotation(annotationType);
    }

    /**
     * Unlike the rest, this is an instance method, so it needs an App object even though it reads
     * only the static context.
     */
    public List<Object> listBeanForAnnotation(Class<? extends Annotation> annotationType) {
        String[] beanNamesForAnnotation = applicationContext.getBeanNamesForAnnotation(annotationType);
        // No match returns the shared immutable empty list; otherwise a new LinkedList holds one
        // bean per name, in the order the context returns the names.
        if (beanNamesForAnnotation.length == 0) {
            return Collections.emptyList();
        }
        List<Object> beanList = new LinkedList<>();
        for (String beanName : beanNamesForAnnotation) {
            beanList.add(getBean(beanName));
        }
        return beanList;
    }

    public static <T> List<T> listBeanForType(Class<T> clazz) {
        String[] beanNames = listBeanNamesForType(clazz);
        if (beanNames.length == 0) {
            return Collections.emptyList();
        }

        List<T> list = new LinkedList<>();
        for (String beanName : beanNames) {
            // Fetching by name and type means that prototype beans yield a fresh instance and lazy
            // singletons are created on this call.
            list.add(getBean(beanName, clazz));
        }
        return list;
    }

    public static String[] listBeanNamesForType(Class<?> clazz) {
        return applicationContext.getBeanNamesForType(clazz);
    }

    public static void publish(Object event) {
        // Listeners run on the calling thread unless the context's event multicaster has an
        // executor.
        applicationContext.publishEvent(event);
    }

}
