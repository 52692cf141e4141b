// Stand-in for the webdp platform: a system property's value.
package hu.pridatra.webdp.api.systemproperty;

public class SystemProperty {

    private final String value;

    public SystemProperty(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
