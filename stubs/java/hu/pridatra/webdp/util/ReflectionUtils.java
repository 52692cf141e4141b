// Stand-in for the webdp platform: reflective calls.
package hu.pridatra.webdp.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /** Invokes the method; a runtime exception thrown by it passes through, anything else is wrapped. */
    public static Object invokeMethod(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new BaseException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new BaseException(e);
        }
    }
}
