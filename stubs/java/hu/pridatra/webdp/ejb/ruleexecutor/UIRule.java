// Stand-in for the webdp platform: marks a method that gives a UI rule.
package hu.pridatra.webdp.ejb.ruleexecutor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UIRule {

    String name();

    long univ();
}
