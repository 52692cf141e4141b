// Stand-in for the webdp platform: makes rule firing contexts.
package hu.pridatra.webdp.api.webdpbusinessmethod;

import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.model.rule.WebdpRule;

public final class RuleFiringContextFactory {

    private RuleFiringContextFactory() {
    }

    public static WebdpRule.RuleFiringContext createRuleFiringContext(MethodExecutionContext executionContext) {
        return new WebdpRule.RuleFiringContext(executionContext);
    }
}
