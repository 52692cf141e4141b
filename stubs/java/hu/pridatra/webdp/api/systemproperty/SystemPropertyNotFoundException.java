// Stand-in for the webdp platform: thrown for a system property that is not set.
package hu.pridatra.webdp.api.systemproperty;

public class SystemPropertyNotFoundException extends Exception {

    public SystemPropertyNotFoundException(String name) {
        super("System property not found: " + name);
    }
}
