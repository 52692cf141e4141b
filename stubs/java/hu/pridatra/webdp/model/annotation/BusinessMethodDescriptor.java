// Stand-in for the webdp platform: marks a method that gives a business method.
package hu.pridatra.webdp.model.annotation;

import hu.pridatra.webdp.model.common.BusinessMethodType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BusinessMethodDescriptor {

    String methodKey();

    BusinessMethodType type();

    String nameUniv();

    boolean confirmationRequired() default false;

    String confirmationMessageUniv() default "";
}
