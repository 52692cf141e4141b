/*
 * Builds a one-time index that maps business entity classes to descriptors of report data source
 * methods. Each descriptor pairs a "containerClassName/methodName" key with the annotation's
 * univId. The private constructor scans the class loader for CustomReportDataSourceContainer
 * classes and rejects, via BaseException, any that cannot be instantiated or any annotated method
 * with the wrong signature. Afterwards, lookups only read the shared multimap: either by entity
 * class, walking up superclasses, or by method key.
 */
package hu.pridatra.report.util;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.model.annotation.CustomReportDataSource;
import hu.pridatra.webdp.model.annotation.CustomReportDataSourceContainer;
import hu.pridatra.webdp.model.common.BusinessEntityHolder;
import hu.pridatra.webdp.model.report.ReportDataSourceIntf;
import hu.pridatra.webdp.util.Assert;
import hu.pridatra.webdp.util.BaseException;
import hu.pridatra.webdp.util.CollectionUtils;
import hu.pridatra.webdp.util.EntityUtils;
import hu.pridatra.webdp.util.Pair;
import hu.pridatra.webdp.util.ScannerUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;

/**
 * Összegyűjti osztályszinten az összes {@link hu.pridatra.webdp.model.annotation.CustomReportDataSource} metódust.
 * A fenti annotációval ellátott metódusokat tartalmazó összes osztálynak
 * {@link hu.pridatra.webdp.model.annotation.CustomReportDataSourceContainer} osztály annotációval kell rendelkeznie.
 */
public final class CustomReportDataSourceScanner {

	/**
	 * Eager singleton, so the whole scan and validation run during class initialization, and any
	 * BaseException surfaces there.
	 */
	private static final CustomReportDataSourceScanner INSTANCE = new CustomReportDataSourceScanner();

	/**
	 * HashMultimap stores each distinct pair once per class. Keys are concrete model classes,
	 * because interface entity classes are resolved before insertion.
	 */
	private final Multimap<Class<?>, Pair<String, String>> customReportDataSourceMethod = HashMultimap.create();

	private CustomReportDataSourceScanner() {
		scanCustomReportDataSourceMethods();
	}

	public static CustomReportDataSourceScanner getInstance() {
		return INSTANCE;
	}

	/**
	 * Adott típusú osztály {@link CustomReportDataSource} annotációjú metódusainak összesét gyűjti ki.
	 * Ha nem talál az osztályban ilyet, az ősosztályra hívja meg rekurzívan.
	 * 
	 * @param clazz az osztály, melynek metódusait megjelenítjük
	 * @return az összes annotált metódus kliens számára könnyen értelmezhető formátumba {@link CustomReportDataSourceScanner#customReportDataSourceMethod} 
	 */
    public Collection<Pair<String, String>> getCustomReportDataSourceMethodInfos(Class<?> clazz) {

    	if (clazz == null) {
    		return Lists.newArrayList();
    	}

        // Guava returns an empty view, not null, for an absent key, so the emptiness check below
        // decides fallback. For example, if B extends A and only A has entries, a call with B
        // returns A's entries.
        Collection<Pair<String, String>> infos = customReportDataSourceMethod.get(clazz);
        Class<?> superclass = clazz.getSuperclass();

        if (CollectionUtils.isEmpty(infos) && superclass != null) {
            return getCustomReportDataSourceMethodInfos(superclass);
        } else {
            // Reached with an empty collection when the hierarchy ends without any entries, e.g.
            // at Object.
            return infos;
        }
    }

    public Pair<String, String> getCustomReportDataSourceMethodInfo(String methodKey) {
    	Assert.hasText(methodKey);

    	// Linear scan over every entry; the first match in hash iteration order wins, which
    	// matters when overloaded methods of one container share the same key.
    	for (Pair<String, String> methodInfo : customReportDataSourceMethod.values()) {
    		if (methodInfo.getFirst().equals(methodKey)) {
    			return methodInfo;
    		}
    	}

    	return null;
    }
	
	private void scanCustomReportDataSourceMethods() {
		List<Class<?>> classesWithCustomReportDataSourceContainerAnnotation = ScannerUtils
				.getClassesWithAnnotation(CustomReportDataSourceContainer.class, getClass().getClassLoader());
		
		for (Class<?> customReportDataSourceContainer: classesWithCustomReportDataSourceContainerAnnotation) {
			validateClass(customReportDataSourceContainer);
			
			CustomReportDataSourceContainer customReportDataSourceContainerAnnotation = 
					customReportDataSourceContainer.getAnnotation(CustomReportDataSourceContainer.class);
			List<Method> methodsWithCustomReportDataSourceAnnotation = 
					ScannerUtils.findMethods(customReportDataSourceContainer, CustomReportDataSource.class);
			
			for (Method method: methodsWithCustomReportDataSourceAnnotation) {
				validateMethod(method);
				
				CustomReportDataSource annotation = method.getAnnotation(CustomReportDataSource.class);
				Class<? extends BusinessEntityHolder> entityClass = customReportDataSourceContainerAnnotation
						.businessEntityClass();
				// Maps an interface to its model implementation, so lookups by the runtime entity
				// class find these entries.
				if (entityClass.isInterface()) {
					entityClass = EntityUtils.getModelImplementation(entityClass);
				}
				
				// Key example: container com.x.Foo with method bar yields "com.x.Foo/bar";
				// overloads of bar share this key.
				customReportDataSourceMethod.put(
						entityClass, 
						new Pair<String, String>(customReportDataSourceContainer.getName() + "/" + method.getName(), annotation.univId()));
			}
		}
	}

	private void validateMethod(Method method)  {
		// The return type must be List itself or a supertype such as Collection or Object, since
		// isAssignableFrom is called on the return type.
		boolean valid = Modifier.isPublic(method.getModifiers()) &&	method.getReturnType().isAssignableFrom(List.class);

		Class<?>[] parameterTypes = method.getParameterTypes();

		// Requires exactly three parameters, in order: ReportDataSourceIntf, List and
		// MethodExecutionContext, each possibly a subtype.
		if (valid && parameterTypes != null && parameterTypes.length == 3) {
		     valid = valid && ReportDataSourceIntf.class.isAssignableFrom(parameterTypes[0]);
		     valid = valid && List.class.isAssignableFrom(parameterTypes[1]);
		     valid = valid && MethodExecutionContext.class.isAssignableFrom(parameterTypes[2]);
		} else {
			valid = false;
		}

		if (!valid) {
			throw new BaseException("Method " + method.getName() + " is not valid!");
		}
	}

	private void validateClass(Class<?> customReportDataSourceContainer) {
		try {
			// Needs a usable no-argument constructor; the created instance is discarded, so this
			// only proves instantiation succeeds.
			customReportDataSourceContainer.newInstance();
		} catch (Exception e) {
			throw new BaseException("Cannot instantiate class " + customReportDataSourceContainer.getName(), e);
		}
	}
}
