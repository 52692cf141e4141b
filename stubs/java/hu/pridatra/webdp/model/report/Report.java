// Stand-in for the webdp platform: the report entity; its id is its descriptor's id and its reference name.
package hu.pridatra.webdp.model.report;

import hu.pridatra.webdp.model.businessentity.BusinessEntityDescriptor;
import hu.pridatra.webdp.model.common.AuditedEntity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class Report extends AuditedEntity implements ReportIntf {

    private String referenceName;

    private String displayNameUniv;

    @ManyToOne
    private BusinessEntityDescriptor businessEntityDescriptor;

    @Lob
    private byte[] resourceBytes;

    @Enumerated(EnumType.STRING)
    private ReportFileExtension outExtension;

    private Boolean propertyPdfJavascript = false;

    private Boolean persistToDb = false;

    private Integer copies;

    private String documentType;

    private String language;

    private Boolean reportResourceUploaded = false;

    private Boolean overwritten = false;

    private Boolean needSelectorBeforePrint = false;

    @OneToMany(mappedBy = "report", fetch = FetchType.EAGER)
    private Set<ReportDataSource> dataSources = new HashSet<>();

    @OneToMany(mappedBy = "report", fetch = FetchType.EAGER)
    private Set<Subreport> subreports = new HashSet<>();

    @Override
    public String generateId() {
        setId(businessEntityDescriptor.getId() + "/" + referenceName);
        return getId();
    }

    public String getReferenceName() {
        return referenceName;
    }

    public void setReferenceName(String referenceName) {
        this.referenceName = referenceName;
    }

    public String getDisplayNameUniv() {
        return displayNameUniv;
    }

    public void setDisplayNameUniv(String displayNameUniv) {
        this.displayNameUniv = displayNameUniv;
    }

    public BusinessEntityDescriptor getBusinessEntityDescriptor() {
        return businessEntityDescriptor;
    }

    public void setBusinessEntityDescriptor(BusinessEntityDescriptor businessEntityDescriptor) {
        this.businessEntityDescriptor = businessEntityDescriptor;
    }

    public byte[] getResourceBytes() {
        return resourceBytes;
    }

    public void setResourceBytes(byte[] resourceBytes) {
        this.resourceBytes = resourceBytes;
    }

    public ReportFileExtension getOutExtension() {
        return outExtension;
    }

    public void setOutExtension(ReportFileExtension outExtension) {
        this.outExtension = outExtension;
    }

    public Boolean getPropertyPdfJavascript() {
        return propertyPdfJavascript;
    }

    public Boolean getPersistToDb() {
        return persistToDb;
    }

    public void setPersistToDb(Boolean persistToDb) {
        this.persistToDb = persistToDb;
    }

    public Integer getCopies() {
        return copies;
    }

    public void setCopies(Integer copies) {
        this.copies = copies;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getLanguage() {
        return language;
    }

    public Boolean getReportResourceUploaded() {
        return reportResourceUploaded;
    }

    public void setReportResourceUploaded(Boolean reportResourceUploaded) {
        this.reportResourceUploaded = reportResourceUploaded;
    }

    public Boolean getOverwritten() {
        return overwritten;
    }

    public void setOverwritten(Boolean overwritten) {
        this.overwritten = overwritten;
    }

    public Boolean getNeedSelectorBeforePrint() {
        return needSelectorBeforePrint;
    }

    public void setNeedSelectorBeforePrint(Boolean needSelectorBeforePrint) {
        this.needSelectorBeforePrint = needSelectorBeforePrint;
    }

    public Set<ReportDataSource> getDataSources() {
        return dataSources;
    }

    public Set<Subreport> getSubreports() {
        return subreports;
    }
}
