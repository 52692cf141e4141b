// Stand-in for the webdp platform: the subreport entity of a report.
package hu.pridatra.webdp.model.report;

import hu.pridatra.webdp.model.common.AuditedEntity;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

@Entity
public class Subreport extends AuditedEntity implements SubreportIntf {

    private String referenceName;

    private String displayNameUniv;

    @ManyToOne
    private Report report;

    @Lob
    private byte[] resourceBytes;

    private Boolean overwritten = false;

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

    public void setReport(Report report) {
        this.report = report;
    }

    public byte[] getResourceBytes() {
        return resourceBytes;
    }

    public void setResourceBytes(byte[] resourceBytes) {
        this.resourceBytes = resourceBytes;
    }

    public void setOverwritten(Boolean overwritten) {
        this.overwritten = overwritten;
    }
}
