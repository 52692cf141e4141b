// Stand-in for the webdp platform: the order in which a module's configuration entities are loaded.
package hu.pridatra.webdp.model.configuration.transfer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModuleSpecificConfigurationWalker {

    Class<?>[] loadOrder();
}
