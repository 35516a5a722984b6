/*
 * Fetches a bean from BeanFactory; on a miss only concrete classes are created there, while
 * interfaces and abstract classes return null.
 */
package kd.ebg.aqap.common.utils;

import java.lang.reflect.Modifier;

/**
 * 取 Bean：先取 BeanFactory 容器中的实例；容器中没有且为具体类时，创建一个并放入容器（同一类只创建一次）
 */
public class SpringContextUtil {

    public static <T> T getBean(Class<T> clazz) {
        T bean = BeanFactory.getBean(clazz);
        if (bean == null && !clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers())) {
            bean = BeanFactory.initBean(clazz);
        }
        return bean;
    }
}
