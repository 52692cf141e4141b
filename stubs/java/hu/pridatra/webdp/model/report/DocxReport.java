// Stand-in for the webdp platform: a report printed from a DOCX template.
package hu.pridatra.webdp.model.report;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Entity
public class DocxReport extends Report {

    @Enumerated(EnumType.STRING)
    private DocxReportTemplateEngine templateEngine;

    public DocxReportTemplateEngine getTemplateEngine() {
        return templateEngine;
    }

    public void setTemplateEngine(DocxReportTemplateEngine templateEngine) {
        this.templateEngine = templateEngine;
    }
}
