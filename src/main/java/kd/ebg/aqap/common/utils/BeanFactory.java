/*
 * Small reflection-based container that finds classes annotated @Component, @Service or
 * @Configuration in the packages ReflectUtil scans, and keeps one instance per class name in a
 * static map. init first registers every scanned class and runs each @Bean method, storing its
 * result under the method's return type, then constructs every registered class still missing from
 * the map. construct and Autowired call each other: constructor parameters and @Autowired or
 * @Value fields are filled from the map, from properties, or by building the needed bean on
 * demand, and finished beans are added back to the map. getBean only reads the map, so it returns
 * null before init or for unknown types.
 */
package kd.ebg.aqap.common.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.file.PropertiesUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.util.ReflectionUtils;

public class BeanFactory {

    EBGLogger logger = EBGLogger.getInstance().getLogger(BeanFactory.class);

    /**
     * Types whose names start with this prefix are created by initBean with their no-argument
     * constructor instead of being looked up among scanned classes.
     */
    final static String PREFIX_EGF = "kd.ebg.egf";

    /**
     * Maps a class name to the single instance shared by every injection point. Both maps are
     * static, so all BeanFactory objects see the same beans.
     */
    private static Map<String, Object> container = new HashMap<String, Object>(16);

    private static Map<String, Class> classCache = new HashMap<String, Class>(16);

    private static BeanFactory instance = new BeanFactory();

    public static synchronized BeanFactory getInstance() {
        return instance;
    }

    /**
     * 初始化Bean工厂
     * 1.扫描类
     * 2.认定Bean类->递归构造
     */
    public void init() {
        //扫描所有Bean类
        Set<Class<?>> componentClassSet = ReflectUtil.getTypesAnnotatedWith(Component.class);
        // Registration runs per annotation before any construction, so @Bean results are already
        // in the container when the loop below builds the remaining classes.
        intClassCache(componentClassSet);


        Set<Class<?>> serviceClassSet = ReflectUtil.getTypesAnnotatedWith(Service.class);
        intClassCache(serviceClassSet);

        Set<Class<?>> configClassSet = ReflectUtil.getTypesAnnotatedWith(Configuration.class);
        intClassCache(configClassSet);

        // Each class is built at most once here; a class that fails is logged and the rest are
        // still built.
        for (Map.Entry<String, Class> entry : classCache.entrySet()) {
            try {
                String clazzName = entry.getKey();
                // This type is left out of the construction loop even when the container holds no
                // instance of it.
                if (clazzName.equalsIgnoreCase("org.springframework.scheduling.quartz.SchedulerFactoryBean")) {
                    //bean略过
                    continue;
                }
                if (!container.containsKey(clazzName)) {
                    container.put(clazzName, construct(entry.getValue()));
                }
            } catch (Throwable t) {
                logger.error("Bean初始化出现异常:", t);
            }
        }
    }

    /**
     * Bean方法缓存->Bean类缓存（method map）
     *
     * @param classSet 类集合
     */
    private void intClassCache(Set<Class<?>> classSet) {
        for (Class c : classSet) {
            classCache.put(c.getName(), c);
            Method[] methods = c.getDeclaredMethods();
            for (Method method : methods) {
                // Each @Bean method is invoked right away on the instance from construct, which
                // reuses the container entry once Autowired has registered the configuration
                // class.
                if (method.isAnnotationPresent(Bean.class)) {
                    Parameter[] parameters = method.getParameters();
                    // Only @Value parameters receive a value; every other parameter is passed as
                    // null. A missing property makes requireNonNull throw inside this loop,
                    // outside the try below, so the exception leaves intClassCache and init.
                    Object[] objs = new Object[parameters.length];

                    for (int i = 0; i < parameters.length; i++) {
                        if (parameters[i].isAnnotationPresent(Value.class)) {
                            Value valueAnnoation = parameters[i].getAnnotation(Value.class);
                            String value = valueAnnoation.value();
                            Object propertiedValue = Objects.requireNonNull(PropertiesUtils.getValue(value, parameters[i].getType()));
                            objs[i] = propertiedValue;
                        }
                    }

                    try {
                        // The bean is keyed by the declared return type, not the runtime class, so
                        // an interface return type lets injection by that interface find this
                        // instance. A later method with the same return type replaces it.
                        Class clz = method.getReturnType();
                        //宣明所有Bean接口由方法返回值诠释，可有多态性，无多态性则无法缓存
                        classCache.put(clz.getName(), clz);

                        //方法返回值初始化
                        Object implBean = method.invoke(construct(c), objs);

                        container.put(clz.getName(), implBean);

                    } catch (Throwable t) {
                        logger.error("Bean类缓存初始化异常", t);
                    }
                }
            }
        }
    }


    /**
     * Returns the container's instance when one exists. Otherwise it builds a new one but does not
     * store it; only Autowired registers scanned classes. A class with no public constructor, such
     * as an interface, yields null. Any failure is wrapped through
     * EBExceiptionUtil.preCheckException.
     */
    public Object construct(Class clazz) {
        if (container.containsKey(clazz.getName())) {
            return container.get(clazz.getName());
        }

        Object bean = null;
        try {
            Constructor<?>[] constructors = clazz.getConstructors();
            // Every public constructor is invoked in turn, in whatever order getConstructors
            // returns them, and bean keeps the instance built by the last one.
            for (Constructor constructor : constructors) {
                Parameter[] parameters = constructor.getParameters();
                Class<?>[] classTypes = constructor.getParameterTypes();
                if (classTypes.length == 0) {
                    if (!Modifier.isAbstract(clazz.getModifiers())) {
                        bean = clazz.newInstance();
                        Autowired(bean);
                    }
                    //无参
                } else {
                    // Parameter rules are checked in order. Egf-prefixed types come from initBean,
                    // registered types from the container (built on demand), and @Value parameters
                    // from properties. List parameters become fresh instances of every concrete
                    // implementation of the element interface, and anything else is passed as
                    // null.
                    Object[] objs = new Object[parameters.length];
                    for (int i = 0; i < parameters.length; i++) {
                        //启动时Bean初始化，非本框架的Bean理论上来源于第三方库，主要是egf
                        if (parameters[i].getType().getName().startsWith(PREFIX_EGF)) {
                            try {
                                objs[i] = initBean(parameters[i].getType());
                            } catch (Throwable t) {
                                throw EBExceiptionUtil.preCheckException(t);
                            }
                        }
                        //本框架的Bean类初始化
                        if (classCache.containsKey(parameters[i].getType().getName())) {
                            //该接口可以有实现类
                            //1.判断是否单例
                            if (!container.containsKey(parameters[i].getType().getName())) {
                                container.put(parameters[i].getType().getName(), construct(parameters[i].getType()));
                            }
                            objs[i] = container.get(parameters[i].getType().getName());
                        } else if (parameters[i].isAnnotationPresent(Value.class)) {
                            Value valueAnnoation = parameters[i].getAnnotation(Value.class);
                            String value = valueAnnoation.value();
                            Object propertiedValue = Objects.requireNonNull(PropertiesUtils.getValue(value, parameters[i].getType()));
                            objs[i] = propertiedValue;
                        } else if (List.class.isAssignableFrom(parameters[i].getType())) {
                            Parameter param = parameters[i];
                            // The element type must be a plain class argument, such as List<Foo>.
                            // The list holds new objects rather than container beans, and it is
                            // empty when the element type is not an interface.
                            ParameterizedType pt = (ParameterizedType) param.getParameterizedType();
                            Class clz = (Class) pt.getActualTypeArguments()[0];
                            //list初值设为1，一般来说不超过一个
                            List<Object> clzList = new ArrayList<>(1);
                            Set<Class<?>> clzImplSet = ReflectUtil.getSubTypesOf(clz);
                            if (clzImplSet != null) {
                                for (Class c : clzImplSet) {
                                    if (!Modifier.isAbstract(c.getModifiers())) {
                                        clzList.add(c.newInstance());
                                    }
                                }
                            }
                            objs[i] = clzList;
                            //构造时获取list
                        }
                    }
                    // The new bean gets field injection before construct returns it.
                    bean = constructor.newInstance(objs);
                    Autowired(bean);
                }
            }
            return bean;
        } catch (Throwable t) {
            throw EBExceiptionUtil.preCheckException("Bean instance has an initial exception", t);
        }
    }

    public void Autowired(Object bean) {
        Field[] fields = bean.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Autowired.class)) {
                ReflectionUtils.makeAccessible(field);
                Class<?> fieldClazz = field.getType();
                if (List.class.isAssignableFrom(fieldClazz)) {
                    ParameterizedType pt = (ParameterizedType) field.getGenericType();
                    Class clz = (Class) pt.getActualTypeArguments()[0];
                    //list初值设为1，一般来说不超过一个
                    List<Object> clzList = new ArrayList<>(1);
                    Set<Class<?>> clzImplSet = ReflectUtil.getSubTypesOf(clz);
                    try {
                        if (clzImplSet != null) {
                            for (Class c : clzImplSet) {
                                clzList.add(c.newInstance());
                            }
                        }
                        field.set(bean, clzList);
                    } catch (Throwable t) {
                        throw EBExceiptionUtil.preCheckException(t);
                    }
                    //构造时获取list
                } else {
                    String clazzName = fieldClazz.getName();
                    //启动时Bean初始化，非本框架的Bean理论上来源于第三方库，主要是egf
                    if (clazzName.startsWith(PREFIX_EGF)) {
                        //单例Bean
                        try {
                            field.set(bean, initBean(fieldClazz));
                        } catch (Throwable t) {
                            throw EBExceiptionUtil.preCheckException(t);
                        }
                    }
                    //本框架的Bean类初始化
                    if (classCache.containsKey(clazzName)) {
                        //该接口可以有实现类
                        //1.判断是否单例
                        if (!container.containsKey(clazzName)) {
                            container.put(clazzName, construct(fieldClazz));
                        }
                        try {
                            field.set(bean, container.get(clazzName));
                        } catch (Throwable t) {
                            throw EBExceiptionUtil.preCheckException(t);
                        }
                    }
                }
            } else if (field.isAnnotationPresent(Value.class)) {
                Value valueAnnoation = field.getAnnotation(Value.class);
                String value = valueAnnoation.value();
                Object propertiedValue = Objects.requireNonNull(PropertiesUtils.getValue(value, field.getType()));
                ReflectionUtils.makeAccessible(field);
                try {
                    field.set(bean, propertiedValue);
                } catch (Throwable t) {
                    throw EBExceiptionUtil.preCheckException(t);
                }
            }

        }
        // Registration happens after the fields are set, so a bean becomes visible to getBean only
        // once its own injection has finished; an existing entry is never replaced.
        if (classCache.containsKey(bean.getClass().getName())) {
            if (!container.containsKey(bean.getClass().getName())) {
                container.put(bean.getClass().getName(), bean);
            }
        }
    }

    /**
     * 初始化Bean类
     * 容器中没有则实例化并放进容器，否则返回容器中的实例
     *
     * @param requiredType bean的类对象
     * @param <T>          范型(任何类对象)
     * @return bean实例
     */
    public static synchronized <T> T initBean(Class<T> requiredType) {
        T t;
        // Creates the object with its no-argument constructor and no field injection, and stores
        // it so later requests share it. A creation failure becomes a service exception.
        if (!container.containsKey(requiredType.getName())) {
            try {
                t = requiredType.newInstance();
                container.put(requiredType.getName(), t);
                return t;
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(e);
            }
        } else {
            return (T) container.get(requiredType.getName());
        }
    }


    /**
     * Reads the container only; returns null when nothing is registered under the class name, and
     * the cast is unchecked.
     */
    public static <T> T getBean(Class<T> requiredType) {
        if (container.containsKey(requiredType.getName())) {
            Object obj = container.get(requiredType.getName());
            return (T) obj;
        }
        return null;
    }

    /**
     * Same lookup by fully qualified class name. The caller's target type drives an unchecked
     * cast, so a wrong type fails only where the result is used.
     */
    public static <T> T getBean(String beanName) {
        if (container.containsKey(beanName)) {
            Object obj = container.get(beanName);
            return (T) obj;
        }
        return null;
    }

}
