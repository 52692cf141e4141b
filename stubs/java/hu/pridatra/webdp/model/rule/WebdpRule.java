// Stand-in for the webdp platform: a rule the platform fires on an entity.
package hu.pridatra.webdp.model.rule;

import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.model.common.BusinessEntityHolder;

public abstract class WebdpRule<T> {

    @SuppressWarnings("rawtypes")
    public abstract T doFire(BusinessEntityHolder businessEntity, RuleFiringContext context);

    /** What a rule is fired in: the execution context of the business method. */
    public static class RuleFiringContext {

        private final MethodExecutionContext executionContext;

        public RuleFiringContext(MethodExecutionContext executionContext) {
            this.executionContext = executionContext;
        }
    }
}
