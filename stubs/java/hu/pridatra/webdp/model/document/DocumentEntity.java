// Stand-in for the webdp platform: a stored document, such as a printed report.
package hu.pridatra.webdp.model.document;

import hu.pridatra.webdp.model.businessentity.BusinessEntityDescriptor;
import hu.pridatra.webdp.model.common.AuditedEntity;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

@Entity
public class DocumentEntity extends AuditedEntity {

    private String state;

    private String entityId;

    @ManyToOne
    private BusinessEntityDescriptor businessEntityDescriptor;

    private String documentType;

    private String fileName;

    @Lob
    private byte[] unsavedFile;

    private Boolean temporaryDoc;

    private String reportId;

    private String title;

    private String language;

    public void setState(String state) {
        this.state = state;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setBusinessEntityDescriptor(BusinessEntityDescriptor businessEntityDescriptor) {
        this.businessEntityDescriptor = businessEntityDescriptor;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUnsavedFile(byte[] unsavedFile) {
        this.unsavedFile = unsavedFile;
    }

    public void setTemporaryDoc(Boolean temporaryDoc) {
        this.temporaryDoc = temporaryDoc;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
