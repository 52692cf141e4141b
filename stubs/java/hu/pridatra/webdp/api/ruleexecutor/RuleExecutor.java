// Stand-in for the webdp platform: the rule executor (this module calls none of its members).
package hu.pridatra.webdp.api.ruleexecutor;

public interface RuleExecutor {
}
