// Stand-in for the webdp platform: system properties.
package hu.pridatra.webdp.api.systemproperty;

import java.util.Date;

public interface SystemPropertyManager {

    SystemProperty getSystemProperty(String name) throws SystemPropertyNotFoundException;

    Date getPropertyValueAsDate(String module, String group, String name) throws SystemPropertyNotFoundException;
}
