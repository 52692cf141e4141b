package hu.pridatra.report.docxreport;

import fr.opensagres.xdocreport.core.XDocReportException;

import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.model.report.DocxReport;
import hu.pridatra.webdp.model.rule.decisiontable.model.Condition;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Interface for generating DOCX report with Xdocreport library.
 */
public interface DocxReportGenerator {

    /**
     * Generates a DOCX report.
     * @param docxReport DOCX template
     * @param params parameters for generating
     * @param executionContext execution context
     * @return created report as a byte array
     */
    byte[] generate(DocxReport docxReport, Map<String, List<Condition>> params,
                    MethodExecutionContext executionContext) throws IOException, XDocReportException;
}
