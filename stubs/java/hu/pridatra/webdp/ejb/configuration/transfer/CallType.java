// Stand-in for the webdp platform: why a configuration walker is called.
package hu.pridatra.webdp.ejb.configuration.transfer;

public enum CallType {
    CONFIGURATION_TRANSFER, RULE_SEARCH
}
