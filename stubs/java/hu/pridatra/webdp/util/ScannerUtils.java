// Stand-in for the webdp platform: class-path scanning (with ClassGraph).
package hu.pridatra.webdp.util;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScannerUtils {

    private static final Map<ClassLoader, ScanResult> SCANS = new ConcurrentHashMap<>();

    private ScannerUtils() {
    }

    /** The classes on the class loader's class path that carry the annotation. */
    public static List<Class<?>> getClassesWithAnnotation(Class<? extends Annotation> annotation, ClassLoader classLoader) {
        ScanResult scan = SCANS.computeIfAbsent(classLoader, loader -> new ClassGraph().overrideClassLoaders(loader)
                .enableClassInfo().enableAnnotationInfo().ignoreClassVisibility().scan());
        return scan.getClassesWithAnnotation(annotation).loadClasses();
    }

    /** The methods declared by the class, whatever their visibility, that carry the annotation. */
    public static List<Method> findMethods(Class<?> clazz, Class<? extends Annotation> annotation) {
        List<Method> methods = new ArrayList<>();
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                methods.add(method);
            }
        }
        return methods;
    }
}
