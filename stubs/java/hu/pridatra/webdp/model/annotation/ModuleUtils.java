// Stand-in for the webdp platform: module keys and entity classes.
package hu.pridatra.webdp.model.annotation;

import hu.pridatra.webdp.model.businessentity.BusinessEntityDescriptor;

public final class ModuleUtils {

    private ModuleUtils() {
    }

    public static Class<?> getBusinessEntityJavaClass(BusinessEntityDescriptor descriptor) {
        return descriptor.getJavaClass();
    }

    /** The module key ("wdp" and the model package's last part) and the entity name: Report -> "wdpreport/Report". */
    public static String getModulAndEntityUrlForEntity(Class<?> entityClass) {
        String packageName = entityClass.getPackage().getName();
        return "wdp" + packageName.substring(packageName.lastIndexOf('.') + 1) + "/" + entityClass.getSimpleName();
    }
}
