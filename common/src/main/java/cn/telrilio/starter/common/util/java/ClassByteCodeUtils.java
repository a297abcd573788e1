/*
 * Finds one javassist method by its name and exact parameter list, so a single overload can be
 * picked out.
 */
package cn.telrilio.starter.common.util.java;

import java.util.Arrays;

import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

public abstract class ClassByteCodeUtils {

    /**
     * The declared method with exactly these parameter types, or null.
     */
    public static CtMethod findMethod(CtClass ctClass, String name, CtClass[] params) throws NotFoundException {
        for (CtMethod method : ctClass.getDeclaredMethods(name)) {
            // Arrays.equals compares element by element with equals, so both the parameter count
            // and their order must match.
            if (Arrays.equals(method.getParameterTypes(), params)) {
                return method;
            }
        }
        return null;
    }
}
