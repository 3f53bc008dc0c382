package com.apple.cocoa.foundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for Cocoa's NSSelector: a method name and its parameter types. name() ends with ':'
 * when the method takes arguments. The method is found on a target by its name and argument count;
 * as for the bridge, only a public method counts.
 */
public class NSSelector {
    private String name;
    private Class[] params;

    public NSSelector(String name, Class[] params) {
        this.name = name;
        this.params = params == null ? new Class[0] : params;
    }

    public String name() {
        return params.length > 0 ? name + ":" : name;
    }

    public int numberOfParameters() {
        return params.length;
    }

    public boolean implementedByObject(Object target) {
        return target != null && method(target) != null;
    }

    /**
     * Exceptions thrown by the method come out unwrapped when they are unchecked.
     */
    public Object invoke(Object target, Object[] args) {
        Method m = method(target);
        if (m == null) {
            throw new IllegalArgumentException(target + " does not implement " + name());
        }
        try {
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object invoke(String name, Class[] params, Object target, Object[] args) {
        return new NSSelector(name, params).invoke(target, args);
    }

    private Method method(Object target) {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == params.length
                        && Modifier.isPublic(methods[i].getModifiers())) {
                    return methods[i];
                }
            }
        }
        return null;
    }
}
