// Stand-in for the webdp platform: the data source entity of a report.
package hu.pridatra.webdp.model.report;

import hu.pridatra.webdp.model.common.AuditedEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

@Entity
public class ReportDataSource extends AuditedEntity implements ReportDataSourceIntf {

    private String referenceName;

    private String displayNameUniv;

    @ManyToOne
    private Report report;

    private Boolean mainDataSource = false;

    private Boolean overwritten = false;

    @Column(length = 4000)
    private String jpql;

    private String implementationMethodName;

    @Lob
    private String generatedXml;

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

    public Report getReport() {
        return report;
    }

    public void setReport(ReportIntf report) {
        this.report = (Report) report;
    }

    public Boolean getMainDataSource() {
        return mainDataSource;
    }

    public void setMainDataSource(Boolean mainDataSource) {
        this.mainDataSource = mainDataSource;
    }

    public Boolean getOverwritten() {
        return overwritten;
    }

    public void setOverwritten(Boolean overwritten) {
        this.overwritten = overwritten;
    }

    public String getJpql() {
        return jpql;
    }

    public void setJpql(String jpql) {
        this.jpql = jpql;
    }

    public String getImplementationMethodName() {
        return implementationMethodName;
    }

    public void setImplementationMethodName(String implementationMethodName) {
        this.implementationMethodName = implementationMethodName;
    }

    public String getGeneratedXml() {
        return generatedXml;
    }

    public void setGeneratedXml(String generatedXml) {
        this.generatedXml = generatedXml;
    }
}
