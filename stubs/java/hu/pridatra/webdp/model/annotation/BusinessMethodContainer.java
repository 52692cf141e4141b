// Stand-in for the webdp platform: marks a class that the platform registers for a business entity class.
package hu.pridatra.webdp.model.annotation;

import hu.pridatra.webdp.model.common.BusinessEntityHolder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BusinessMethodContainer {

    @SuppressWarnings("rawtypes")
    Class<? extends BusinessEntityHolder> businessEntityClass();
}
