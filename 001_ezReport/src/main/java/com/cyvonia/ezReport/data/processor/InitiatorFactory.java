/*
 * Instantiates plug-in classes by name, either data initiators or SQL replacers, and checks that
 * each object implements the expected interface. A single static class loader, swappable through
 * resetClassLoader, decides where classes are loaded from. When none is set, Class.forName is
 * used.
 */
package com.cyvonia.ezReport.data.processor;

public final class InitiatorFactory {
    private static ClassLoader clsLoader = null;

    private InitiatorFactory() {
    }

    /**
     * 切换ClassLoader，返回原对象。
     */
    public static ClassLoader resetClassLoader(ClassLoader ld) {
        // Returning the previous loader lets a caller restore it afterwards; passing null reverts
        // to Class.forName.
        ClassLoader tmpLd = clsLoader;
        clsLoader = ld;
        return tmpLd;
    }

    public static BuildinDataInitiator createDataInitiator(String className) throws ClassNotFoundException, ClassCastException, InstantiationException, IllegalAccessException {
        Object obj = create(className);

        if (obj instanceof BuildinDataInitiator) {
            return (BuildinDataInitiator)obj;
        } else {
            throw new ClassCastException("类[" + className + "]没有实现[" + BuildinDataInitiator.class.getName() + "接口");
        }
    }

    public static Object create(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class cls;
        ClassLoader myLd = clsLoader;

        if (myLd == null) {
            cls = Class.forName(className);
        } else {
            cls = myLd.loadClass(className);
        }

        // Requires an accessible no-argument constructor, and any exception that constructor
        // throws propagates from newInstance.
        return cls.newInstance();
    }

    public static SQLReplacer createSQLReplacer(String className) throws ClassNotFoundException, ClassCastException, InstantiationException, IllegalAccessException {
        Object obj = create(className);
        if (obj instanceof SQLReplacer) {
            return (SQLReplacer)obj;
        } else {
            throw new ClassCastException("类[" + className + "]没有实现[" + SQLReplacer.class.getName() + "接口");
        }
    }
}
