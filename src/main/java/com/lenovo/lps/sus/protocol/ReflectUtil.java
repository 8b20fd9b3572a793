/*
 * Calls methods by name through reflection and returns null instead of throwing when the class,
 * the method or the call fails. Both invoke methods first ask hasMethod for a name match among the
 * class's own declared methods. Only then do they resolve the public method by its exact parameter
 * types.
 */
package com.lenovo.lps.sus.protocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtil {
    private ReflectUtil() {
    }

    public static Object invokeMethod(Object obj, String methodName,
                                      Class<?>[] parameterTypes, Object... args) {
        try {
            if (hasMethod(obj.getClass(), methodName)) {
                Method refMethod = obj.getClass().getMethod(methodName,
                        parameterTypes);
                // A null result also comes from a void or null-returning method, so callers cannot
                // tell it apart from a failure.
                return refMethod.invoke(obj, args);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeStaticMethod(String className, String methodName,
                                            Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> c = Class.forName(className);
            if (hasMethod(c, methodName)) {
                Method refMethod = c.getMethod(methodName, parameterTypes);
                // The Class object is passed as the receiver; Method.invoke ignores the receiver
                // for static methods.
                return refMethod.invoke(c, args);
            }
            return null;
        } catch (ClassNotFoundException e) {
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean hasMethod(Class<?> c, String methodName) {
        boolean exist = false;
        try {
            Method[] methods = c.getDeclaredMethods();
            for (Method method : methods) {
                // Matches on the name alone, ignoring parameter types.
                if (methodName.equals(method.getName())) {
                    exist = true;
                    break;
                }
            }
            return exist;
        } catch (Exception e) {
            return exist;
        }
    }
}
