// Stand-in for the webdp platform: model interfaces to their model classes.
package hu.pridatra.webdp.util;

public final class EntityUtils {

    private EntityUtils() {
    }

    /** The model class of a model interface, named as the interface without its "Intf" ending: ReportIntf -> Report. */
    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T> getModelImplementation(Class<T> modelInterface) {
        try {
            return (Class<? extends T>) Class.forName(modelInterface.getName().replaceFirst("Intf$", ""), true,
                    modelInterface.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new BaseException("No model class for " + modelInterface.getName(), e);
        }
    }
}
