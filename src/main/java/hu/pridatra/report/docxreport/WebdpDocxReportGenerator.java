package hu.pridatra.report.docxreport;

import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.model.report.DocxReport;
import hu.pridatra.webdp.model.rule.decisiontable.model.Condition;
import hu.pridatra.webdp.util.Assert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Docx report generator which generates a report from a template that is given as a byte array and
 * which receives values for placeholders from the result of a webdp data source implementation
 * method mapped to a data source.
 */
public class WebdpDocxReportGenerator extends BaseDocxReportGenerator {

    private final List<Map<String, ?>> resultSet;

    /**
     * Constructor
     * @param resultSet result set of a webdp data source implementation method
     */
    public WebdpDocxReportGenerator(List<Map<String, ?>> resultSet) {
        Assert.notNull(resultSet, "resultSet must be not null!");
        Assert.isTrue(resultSet.size() == 1, "Size of resultSet must be 1!");
        this.resultSet = resultSet;
    }

    @Override
    protected Map<String, Object> createContextMap(DocxReport docxReport,
                                                   Map<String, List<Condition>> params,
                                                   MethodExecutionContext executionContext) {
            return new HashMap<String, Object>(resultSet.get(0));
    }

}
