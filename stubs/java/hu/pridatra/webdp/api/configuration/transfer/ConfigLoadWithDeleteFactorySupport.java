// Stand-in for the webdp platform: marks a module's load-with-delete factory.
package hu.pridatra.webdp.api.configuration.transfer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigLoadWithDeleteFactorySupport {
}
