// Stand-in for the webdp platform: report helpers.
package hu.pridatra.webdp.util;

import hu.pridatra.webdp.api.ruleexecutor.RuleExecutor;
import hu.pridatra.webdp.model.common.BusinessEntityHolder;
import hu.pridatra.webdp.model.report.ReportFileExtension;
import hu.pridatra.webdp.model.report.ReportIntf;
import hu.pridatra.webdp.model.rule.WebdpRule;
import hu.pridatra.webdp.model.rule.decisiontable.model.Condition;
import hu.pridatra.webdp.model.rule.decisiontable.model.Variable;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ReportUtil {

    private ReportUtil() {
    }

    /** The report parameter name of a condition's variable: name.val, name.max or name.min for =, < and >. */
    public static String getParameterNameWithOperator(Variable variable) {
        switch (variable.getOperator()) {
            case EQUALS:
                return variable.getName() + ".val";
            case LESS_THEN:
                return variable.getName() + ".max";
            case GREATER_THEN:
                return variable.getName() + ".min";
            default:
                return variable.getName();
        }
    }

    /** The file name of a printed report: its reference name, the entity's id if there is one, and the extension. */
    public static String createFilename(ReportIntf report, BusinessEntityHolder<?> entity, Map<String, List<Condition>> parameterList,
                                        RuleExecutor ruleExecutor, WebdpRule.RuleFiringContext context, boolean withExtension) {
        String filename = report.getReferenceName();
        if (entity != null && entity.getId() != null) {
            filename += "_" + entity.getId();
        }
        ReportFileExtension extension = report.getOutExtension() == null ? ReportFileExtension.DOCX : report.getOutExtension();
        return withExtension ? filename + "." + extension.name().toLowerCase(Locale.ROOT) : filename;
    }
}
