// Stand-in for the webdp platform: the EJB container. It makes one instance of each @Stateless bean,
// fills its @EJB fields and calls its @PostConstruct method.
package hu.pridatra.webdp.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;

public final class EJBHelper {

    private static final EJBHelper INSTANCE = new EJBHelper();

    private final Map<Class<?>, Object> beans = new ConcurrentHashMap<>();

    private EJBHelper() {
    }

    public static EJBHelper getInstance() {
        return INSTANCE;
    }

    /** The bean whose @Local or @Remote names the type, or that implements it. */
    public synchronized <T> T getEjb(Class<T> type) {
        List<Class<?>> beanClasses = ScannerUtils.getClassesWithAnnotation(Stateless.class, EJBHelper.class.getClassLoader());
        for (Class<?> beanClass : beanClasses) {
            if (names(beanClass.getAnnotation(Local.class) == null ? null : beanClass.getAnnotation(Local.class).value(), type)
                    || names(beanClass.getAnnotation(Remote.class) == null ? null : beanClass.getAnnotation(Remote.class).value(), type)
                    || type.isAssignableFrom(beanClass)) {
                return type.cast(getBean(beanClass));
            }
        }
        throw new BaseException("No bean for " + type.getName());
    }

    private static boolean names(Class<?>[] interfaces, Class<?> type) {
        return interfaces != null && Arrays.asList(interfaces).contains(type);
    }

    private Object getBean(Class<?> beanClass) {
        Object bean = beans.get(beanClass);
        if (bean != null) {
            return bean;
        }
        try {
            bean = beanClass.getDeclaredConstructor().newInstance();
            beans.put(beanClass, bean);
            for (Class<?> c = beanClass; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(EJB.class)) {
                        field.setAccessible(true);
                        // The field is filled by its declared type alone; @EJB's beanName,
                        // beanInterface and lookup are ignored here, whereas a real container
                        // honours them.
                        field.set(bean, getEjb(field.getType()));
                    }
                }
            }
            // Only public methods, including inherited ones, are checked, so a private or
            // protected @PostConstruct method is never called here; a real container calls it
            // whatever its access.
            for (Method method : beanClass.getMethods()) {
                if (method.isAnnotationPresent(PostConstruct.class)) {
                    method.invoke(bean);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            beans.remove(beanClass);
            throw new BaseException("Cannot create bean " + beanClass.getName(), e);
        }
    }
}
