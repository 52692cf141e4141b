// Stand-in for the webdp platform: a rule that validates an entity and gives its messages.
package hu.pridatra.webdp.ejb.ruleexecutor.executorimpl;

import hu.pridatra.webdp.model.rule.WebdpRule;
import hu.pridatra.webdp.model.validation.ValidationResult;

import java.util.List;

public abstract class StaticValidationRule extends WebdpRule<List<ValidationResult>> {
}
