// Stand-in for the webdp platform: the rule log.
package hu.pridatra.webdp.api.rulelog;

public interface RuleLogManager {

    void log(String line);

    void logInNewTransaction(String line);
}
