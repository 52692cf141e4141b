package hu.pridatra.report.docxreport;

import fr.opensagres.xdocreport.core.XDocReportException;
import fr.opensagres.xdocreport.document.IXDocReport;
import fr.opensagres.xdocreport.document.registry.XDocReportRegistry;
import fr.opensagres.xdocreport.template.TemplateEngineKind;

import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.model.report.DocxReport;
import hu.pridatra.webdp.model.report.DocxReportTemplateEngine;
import hu.pridatra.webdp.model.rule.decisiontable.model.Condition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.velocity.tools.generic.DateTool;
import org.apache.velocity.tools.generic.MathTool;
import org.apache.velocity.tools.generic.NumberTool;

/**
 * Base Docx report generator which generates a report from a template that is given as a byte array.
 * During the generation <i>numberTool</i>, <i>dateTool</i> and <i>mathTool</i> properties could
 * be accessed in the template.
 */
public abstract class BaseDocxReportGenerator implements DocxReportGenerator {

    /**
     * The context map is built before the tools are added. A tool therefore overwrites any
     * context-map entry that uses the same key.
     */
    @Override
    public byte[] generate(DocxReport docxReport, Map<String, List<Condition>> params,
                           MethodExecutionContext executionContext) throws IOException, XDocReportException {
        IXDocReport report = createReport(docxReport);
        // The map returned by subclasses must be mutable, because the tool entries are put into it
        // afterwards.
        Map<String, Object> data = createContextMap(docxReport, params, executionContext);

        Object numberTool = createNumberTool();
        Object dateTool = createDateTool();
        Object mathTool = createMathTool();

        // A null from a tool factory skips its key entirely, so any entry the context map already
        // holds under that key is kept.
        if (numberTool != null) {
            data.put(numberToolContextKey(), numberTool);
        }
        if (dateTool != null) {
            data.put(dateToolContextKey(), dateTool);
        }
        if (mathTool != null) {
            data.put(mathToolContextKey(), mathTool);
        }

        // The whole generated document is buffered in memory before it is returned.
        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        report.process(data, resultStream);
        return resultStream.toByteArray();
    }

    protected abstract Map<String, Object> createContextMap(DocxReport docxReport, Map<String, List<Condition>> params,
                           MethodExecutionContext executionContext);

    protected IXDocReport createReport(DocxReport docxReport) throws IOException, XDocReportException {
        // Only FREEMARKER selects Freemarker. Every other value, including null, falls back to
        // Velocity.
        TemplateEngineKind templateEngineKind = DocxReportTemplateEngine.FREEMARKER ==
                docxReport.getTemplateEngine() ? TemplateEngineKind.Freemarker :
                TemplateEngineKind.Velocity;

        // The template bytes are taken from the entity on every call. A report with no resource
        // bytes cannot be loaded.
        return XDocReportRegistry.getRegistry().loadReport(
                new ByteArrayInputStream(docxReport.getResourceBytes()), templateEngineKind);
    }

    /**
     * To provide support for number format helpers NumberTool is added to the context map.
     * This can be modified by subclasses to provide custom NumberTool.
     *  Only an object is returned because it doesn't have to be instance of <code>NumberTool</code>.
     *
     * @return numberTool or <code>null</code> if numerTool should not be added to the context map
     */
    protected Object createNumberTool() {
        // Subclasses may return null here to leave the number helper out of the template context.
        return new NumberTool();
    }

    /**
     * Default key of NumberTool is numberTool
     * This can be modified by subclasses to provide custom key for numberTool
     * @return context key of numberTool
     */
    protected String numberToolContextKey() {
        return "numberTool";
    }

    /**
     * To provide support for date format helpers (like .format('yyyyy')) DateTool is added to the context map.
     * This can be modified by subclasses to provide custom DateTool.
     *  Only an object is returned because it doesn't have to be instance of <code>DateTool</code>.
     *
     * @return dateTool or <code>null</code> if dateTool should not be added to the context map
     */
    protected Object createDateTool() {
        // Subclasses may return null here to leave the date helper out of the template context.
        return new DateTool();
    }

    /**
     * Default key of DateTool is dateTool
     * This can be modified by subclasses to provide custom key for dateTool
     * @return context key of dateTool
     */
    protected String dateToolContextKey() {
        return "dateTool";
    }

    /**
     * To provide support for math helpers MathTool is added to the context map.
     * This can be modified by subclasses to provide custom MathTool.
     *  Only an object is returned because it doesn't have to be instance of <code>MathTool</code>.
     *
     * @return mathTool or <code>null</code> if mathTool should not be added to the context map
     */
    protected Object createMathTool() {
        // Subclasses may return null here to leave the math helper out of the template context.
        return new MathTool();
    }

    /**
     * Default key of MathTool is mathTool
     * This can be modified by subclasses to provide custom key for mathTool
     * @return context key of mathTool
     */
    protected String mathToolContextKey() {
        return "mathTool";
    }

}
