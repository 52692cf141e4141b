package hu.pridatra.report.testhost;

import hu.pridatra.report.docxreport.BaseDocxReportGenerator;
import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.model.annotation.CustomDocxReportGenerator;
import hu.pridatra.webdp.model.report.DocxReport;
import hu.pridatra.webdp.model.rule.decisiontable.model.Condition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A host application's DOCX generator for persons: the name is the report's reference name, the age the count of parameters.
 */
@CustomDocxReportGenerator(businessEntityClass = Person.class)
public class PersonDocxReportGenerator extends BaseDocxReportGenerator {

    @Override
    protected Map<String, Object> createContextMap(DocxReport docxReport, Map<String, List<Condition>> params, MethodExecutionContext executionContext) {
        // Map.of throws on a null reference name, and the map it returns cannot be changed, hence
        // the copy into a HashMap. Two parameters give an age of 2.
        return new HashMap<>(Map.of("name", docxReport.getReferenceName(), "age", params.size()));
    }
}
