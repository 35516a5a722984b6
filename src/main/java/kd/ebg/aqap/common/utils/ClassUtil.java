/*
 * Loads and initializes a class by name, preferring the thread's context class loader.
 */
package kd.ebg.aqap.common.utils;

import kd.bos.dataentity.resource.ResManager;

public class ClassUtil {

    /**
     * 以线程上下文类加载器加载类；类不存在时抛出 IllegalArgumentException
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> loadClass(String className) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            // Falls back to ClassUtil's own loader when the thread has none; the cast is
            // unchecked, so a wrong T shows up only where the class is used.
            return (Class<T>) Class.forName(className, true, loader != null ? loader : ClassUtil.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("类不存在：%s", "ClassUtil_0", "ebg-aqap-common"), className), e);
        }
    }
}
