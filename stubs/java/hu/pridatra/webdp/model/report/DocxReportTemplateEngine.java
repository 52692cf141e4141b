// Stand-in for the webdp platform: template engines of a DOCX report.
package hu.pridatra.webdp.model.report;

public enum DocxReportTemplateEngine {
    FREEMARKER, VELOCITY
}
