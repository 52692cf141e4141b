// Stand-in for the webdp platform: application properties, read from the system properties.
package hu.pridatra.webdp.util;

public final class ApplicationProperties {

    private ApplicationProperties() {
    }

    public static String getProperty(String key) {
        return System.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
