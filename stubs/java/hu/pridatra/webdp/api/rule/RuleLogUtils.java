// Stand-in for the webdp platform: rule log formatting.
package hu.pridatra.webdp.api.rule;

public final class RuleLogUtils {

    private RuleLogUtils() {
    }

    /** An HTML link to the entity's page. */
    public static String getRuleHtmlRef(String businessEntityDescriptorId, String id, String applicationUrl) {
        return String.format("<a href=\"%s/entity?descriptor=%s&id=%s\">%s</a>",
                applicationUrl == null ? "" : applicationUrl, businessEntityDescriptorId, id, id);
    }
}
