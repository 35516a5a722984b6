/*
 * Finds classes by scanning jar files on the context class loader, then filters them by annotation
 * or by implemented interface; it also offers reflective no-argument instantiation.
 * getAllClassByPath turns a package into a resource path, loads every class of each jar that
 * contains it, and caches the list per package, so repeated scans are cheap and never refreshed.
 * BeanFactory relies on getTypesAnnotatedWith for discovery and on getSubTypesOf to fill List
 * injections.
 */
package kd.ebg.aqap.common.utils;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ReflectUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReflectUtil.class);

    /**
     * Maps a package name to its loaded classes; filled once per package and never cleared.
     */
    private static Map<String, List<Class>> classCache = new HashMap<String, List<Class>>(16);

    private static String packageName = "kd.ebg.aqap";

    /**
     * Packages searched by the getTypesAnnotatedWith overload without a package; getSubTypesOf
     * uses packageName instead.
     */
    private static List<String> packageScans = Lists.newArrayList("kd.ebg.aqap.common",
            "kd.ebg.aqap.business",
            "kd.ebg.aqap.mservice",
            "kd.ebg.aqap.formplugin",
            "kd.ebg.aqap.proxy");

    /**
     * Any failure, including a missing public no-argument constructor, returns null instead of
     * throwing.
     */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            return (T) Class.forName(clazz.getName()).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T newInstance(String clazz) {
        try {
            return (T) Class.forName(clazz).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Union over all scan packages. A scan returns every class of a jar, so the same class can be
     * found through several packages, and the set removes the duplicates.
     */
    public static Set<Class<?>> getTypesAnnotatedWith(Class clazz) {
        Set<Class<?>> classSet = new HashSet<Class<?>>(16);
        for (String packageScan : packageScans) {
            classSet.addAll(getTypesAnnotatedWith(clazz, packageScan));
        }
        return classSet;
    }

    public static Set<Class<?>> getTypesAnnotatedWith(Class clazz, String packageScan) {
        Set<Class<?>> classSet = new HashSet<Class<?>>(16);
        // An empty package falls back to kd.ebg.aqap.
        if (StringUtils.isEmpty(packageScan)) {
            packageScan = packageName;
        }
        List<Class> allClass = getAllClassByPath(packageScan);
        for (Class c : allClass) {
            if (c.getAnnotation(clazz) != null) {
                classSet.add(c);
            }
        }
        return classSet;
    }

    /**
     * Any error during scanning yields null rather than an empty set, which is why callers check
     * for null.
     */
    public static Set<Class<?>> getSubTypesOf(Class clazz) {
        try {
            return getSubTypesOf(clazz, packageName);
        } catch (Throwable t) {
            return null;
        }
    }

    public static Set<Class<?>> getSubTypesOf(Class clazz, String packageScan) {
        Set<Class<?>> classSet = new HashSet<Class<?>>(16);
        // Only interfaces are handled; for a class argument the result is empty.
        if (clazz.isInterface()) {//this is only applied to interface.
            if (StringUtils.isEmpty(packageScan)) {
                packageScan = packageName;
            }
            List<Class> allClass = getAllClassByPath(packageScan);
            for (int i = 0; i < allClass.size(); i++) {
                // Abstract classes and interfaces are skipped, so the result holds only concrete
                // implementations.
                if (Modifier.isAbstract(allClass.get(i).getModifiers())) {
                    continue;
                }
                if (clazz.isAssignableFrom(allClass.get(i))) {
                    //判断class是否是该params的子类，如果相等也返回false
                    if (clazz.equals(allClass.get(i))) {
                        continue;
                    }
                    classSet.add(allClass.get(i));
                }
            }
        }
        return classSet;
    }

    /**
     * get All Classes by packageScan, Because of package has been scanned, I use a cache.
     *
     * @param packageName packageName
     * @return All Classes
     */
    private static List<Class> getAllClassByPath(String packageName) {
        if (classCache.containsKey(packageName)) {
            return classCache.get(packageName);
        }
        List<Class> allClassList = new ArrayList<Class>(16);
        // The list is cached before the scan fills it, so a scan that finds nothing or hits an
        // IOException leaves an empty list that later calls reuse.
        classCache.put(packageName, allClassList);
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // For example, "kd.ebg.aqap.common" becomes "kd/ebg/aqap/common" for getResources.
        String path = packageName.replaceAll("\\.", "\\/");
        try {
            Enumeration<URL> enumeration = classLoader.getResources(path);
            while (enumeration.hasMoreElements()) {
                URL url = enumeration.nextElement();
                String type = url.getProtocol();
                // Only jar URLs are read; classes found as plain directories on the class path are
                // not listed.
                if ("jar".equalsIgnoreCase(type)) {
                    //得到指定包下的jar包
                    try {
                        JarURLConnection jarURLConnection = (JarURLConnection) url.openConnection();
                        // The whole jar is read, not just the package's entries, so the list can
                        // hold classes from other packages in the same jar.
                        JarFile jarFile = jarURLConnection.getJarFile();
                        //获得jar包里的类名
                        allClassList.addAll(getClassNameByJar(jarFile));
                    } catch (IOException ignore) {
                    }
                }

            }
        } catch (IOException ignore) {

        }
        return allClassList;
    }

    /**
     * get the classes in jar file.
     *
     * @param JarFile JarFile()
     * @return List<Class> Class Files
     */
    public static List<Class> getClassNameByJar(JarFile JarFile) {
        List<Class> classNames = new ArrayList<Class>(16);
        Enumeration<?> entrys = JarFile.entries();
        JarEntry jarEntry;
        String entryName;
        String className;
        while (entrys.hasMoreElements()) {
            jarEntry = (JarEntry) entrys.nextElement();
            entryName = jarEntry.getName();
            if (entryName.endsWith(".class")) {
                // For example, "kd/ebg/aqap/common/utils/ReflectUtil.class" becomes
                // "kd.ebg.aqap.common.utils.ReflectUtil".
                className = entryName.replace("/", ".");
                className = className.substring(0, className.indexOf(".class"));
                try {
                    // Classes are loaded without initialization, so static initializers do not run
                    // during scanning; a class that fails to load is logged and skipped.
                    classNames.add(Class.forName(className, false, Thread.currentThread().getContextClassLoader()));
                } catch (Throwable e) {
                    logger.monitorError("find jar File error = " + JarFile.getName(), e);
                }
            }
        }
        return classNames;
    }

}
