// Stand-in for the webdp platform: the host's way to run a business method or fire a UI rule of a module.
package hu.pridatra.webdp.ejb.webdpbusinessmethod;

import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.api.webdpbusinessmethod.RuleFiringContextFactory;
import hu.pridatra.webdp.ejb.ruleexecutor.UIRule;
import hu.pridatra.webdp.model.annotation.BusinessMethodContainer;
import hu.pridatra.webdp.model.annotation.BusinessMethodDescriptor;
import hu.pridatra.webdp.model.annotation.UIRuleContainer;
import hu.pridatra.webdp.model.common.BusinessEntityHolder;
import hu.pridatra.webdp.model.rule.WebdpRule;
import hu.pridatra.webdp.util.BaseException;
import hu.pridatra.webdp.util.ScannerUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.function.Function;
import java.util.function.Predicate;

public final class BusinessMethodInvoker {

    private BusinessMethodInvoker() {
    }

    /** Runs the business method with the key that a container registered for the entity's class. */
    @SuppressWarnings("unchecked")
    public static <R> R runBusinessMethod(String methodKey, BusinessEntityHolder<?> entity, MethodExecutionContext executionContext) {
        WebdpOperationMethod<R, Object> method = (WebdpOperationMethod<R, Object>) call(BusinessMethodContainer.class,
                c -> c.businessEntityClass(), BusinessMethodDescriptor.class, d -> methodKey.equals(d.methodKey()), entity);
        return method.execute(entity, executionContext);
    }

    /** Fires the UI rule with the name that a container registered for the entity's class. */
    @SuppressWarnings("unchecked")
    public static <T> T fireUIRule(String ruleName, BusinessEntityHolder<?> entity, MethodExecutionContext executionContext) {
        WebdpRule<T> rule = (WebdpRule<T>) call(UIRuleContainer.class, c -> c.businessEntityClass(), UIRule.class,
                r -> ruleName.equals(r.name()), entity);
        return rule.doFire(entity, RuleFiringContextFactory.createRuleFiringContext(executionContext));
    }

    /** Finds the container of the entity's class and its method that the predicate takes, and calls it. */
    private static <C extends Annotation, M extends Annotation> Object call(Class<C> containerAnnotation, Function<C, Class<?>> entityClass,
                                                                           Class<M> methodAnnotation, Predicate<M> matches, Object entity) {
        for (Class<?> container : ScannerUtils.getClassesWithAnnotation(containerAnnotation, BusinessMethodInvoker.class.getClassLoader())) {
            if (!entityClass.apply(container.getAnnotation(containerAnnotation)).isInstance(entity)) {
                continue;
            }
            for (Method method : ScannerUtils.findMethods(container, methodAnnotation)) {
                if (matches.test(method.getAnnotation(methodAnnotation))) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(container.getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        throw new BaseException(e);
                    }
                }
            }
        }
        throw new BaseException("No " + methodAnnotation.getSimpleName() + " for " + entity.getClass().getName());
    }
}
