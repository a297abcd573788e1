package cn.telrilio.starter.common.util.java;

import java.lang.reflect.Method;

/**
 * Defines classes from given bytes in the context class loader, so that those bytes are the ones
 * in use. Needs {@code --add-opens java.base/java.lang=ALL-UNNAMED}.
 */
public abstract class ClassLoaderUtils {

    /**
     * Defines the class unless the loader already holds it; a class already defined is left as it is.
     */
    public static synchronized void load(String className, byte[] bytecode) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            Method findLoadedClass = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
            findLoadedClass.setAccessible(true);
            if (findLoadedClass.invoke(classLoader, className) != null) {
                return;
            }
            Method defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
            defineClass.setAccessible(true);
            defineClass.invoke(classLoader, className, bytecode, 0, bytecode.length);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Load class " + className + " fail", e);
        }
    }
}
