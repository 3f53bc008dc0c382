package com.apple.cocoa.application;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for Cocoa's nib loading. A nib here is a plain-text properties file, NAME.nib in the
 * bundle's resources: "obj.class=NSTableView" makes an object named obj (a class name without a
 * package is a stand-in class of this package), and "obj.setting=value" calls its setter setSetting:
 * a number for an int, true or false for a boolean, an object's name (or "owner") for an object,
 * "name:" or "name" for an action, and "columns=a b c" adds table columns with those identifiers.
 * Each object whose name is a field of the owner is set into that field; the owner becomes the
 * data source and delegate of the tables and text views, and the delegate of the windows, that have
 * none; then every object with an awakeFromNib gets it.
 */
final class NibLoader {

    /**
     * The nib's objects by name, or null when the bundle has no such nib.
     */
    static HashMap load(String name, Object owner) {
        String path = NSBundle.mainBundle().pathForResource(name, "nib");
        if (path == null) {
            return null;
        }
        Properties nib = new Properties();
        try {
            FileInputStream in = new FileInputStream(path);
            nib.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path + ": " + e);
        }
        HashMap objects = new HashMap();
        objects.put("owner", owner);
        for (Iterator i = nib.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            if (key.endsWith(".class")) {
                objects.put(key.substring(0, key.length() - 6), make(nib.getProperty(key)));
            }
        }
        for (Iterator i = nib.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            if (!key.endsWith(".class")) {
                Object object = objects.get(key.substring(0, key.indexOf('.')));
                set(object, key.substring(key.indexOf('.') + 1), nib.getProperty(key), objects);
            }
        }
        for (Iterator i = objects.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Object object = entry.getValue();
            if (object == owner) {
                continue;
            }
            connect(owner, (String) entry.getKey(), object);
            if (object instanceof NSTableView && ((NSTableView) object).dataSource() == null) {
                ((NSTableView) object).setDataSource(owner);
                ((NSTableView) object).setDelegate(owner);
            } else if (object instanceof NSText && ((NSText) object).delegate() == null) {
                ((NSText) object).setDelegate(owner);
            } else if (object instanceof NSWindow && ((NSWindow) object).delegate() == null) {
                ((NSWindow) object).setDelegate(owner);
            }
        }
        NSSelector awake = new NSSelector("awakeFromNib", new Class[0]);
        for (Iterator i = objects.values().iterator(); i.hasNext();) {
            Object object = i.next();
            if (awake.implementedByObject(object)) {
                awake.invoke(object, new Object[0]);
            }
        }
        return objects;
    }

    private static Object make(String className) {
        try {
            Class c = Class.forName(className.indexOf('.') == -1 ? "com.apple.cocoa.application." + className : className);
            Constructor[] constructors = c.getDeclaredConstructors();
            for (int i = 0; i < constructors.length; i++) {
                if (constructors[i].getParameterTypes().length == 0) {
                    constructors[i].setAccessible(true);
                    return constructors[i].newInstance(new Object[0]);
                }
            }
            Constructor framed = c.getDeclaredConstructor(new Class[]{NSRect.class});
            framed.setAccessible(true);
            return framed.newInstance(new Object[]{new NSRect()});
        } catch (Exception e) {
            throw new IllegalStateException("cannot make " + className + ": " + e);
        }
    }

    private static void set(Object object, String setting, String value, HashMap objects) {
        if ("columns".equals(setting)) {
            String[] ids = value.trim().split(" +");
            for (int i = 0; i < ids.length; i++) {
                ((NSTableView) object).addTableColumn(new NSTableColumn(ids[i]));
            }
            return;
        }
        String setter = "set" + Character.toUpperCase(setting.charAt(0)) + setting.substring(1);
        Method[] methods = object.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] types = methods[i].getParameterTypes();
            if (methods[i].getName().equals(setter) && types.length == 1) {
                Object arg;
                if (types[0] == int.class) {
                    arg = Integer.valueOf(value);
                } else if (types[0] == boolean.class) {
                    arg = Boolean.valueOf(value);
                } else if (types[0] == String.class) {
                    arg = value;
                } else if (types[0] == NSSelector.class) {
                    arg = new NSSelector(value.replace(":", ""), value.endsWith(":") ? new Class[]{Object.class} : new Class[0]);
                } else {
                    arg = objects.get(value);
                }
                try {
                    methods[i].invoke(object, new Object[]{arg});
                } catch (Exception e) {
                    throw new IllegalStateException("cannot set " + setting + " of " + object + ": " + e);
                }
                return;
            }
        }
        throw new IllegalStateException(object.getClass().getName() + " has no " + setter);
    }

    private static void connect(Object owner, String name, Object object) {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field outlet = c.getDeclaredField(name);
                if (outlet.getType().isInstance(object)) {
                    outlet.setAccessible(true);
                    outlet.set(owner, object);
                }
                return;
            } catch (NoSuchFieldException e) {
                // not declared here; look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot connect " + name + ": " + e);
            }
        }
    }
}
