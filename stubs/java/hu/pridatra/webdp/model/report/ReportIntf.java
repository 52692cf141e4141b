// Stand-in for the webdp platform: a report definition.
package hu.pridatra.webdp.model.report;

import hu.pridatra.webdp.model.businessentity.BusinessEntityDescriptor;
import hu.pridatra.webdp.model.common.BusinessEntityHolder;

import java.util.Set;

public interface ReportIntf extends BusinessEntityHolder<String> {

    String generateId();

    String getReferenceName();

    String getDisplayNameUniv();

    BusinessEntityDescriptor getBusinessEntityDescriptor();

    byte[] getResourceBytes();

    ReportFileExtension getOutExtension();

    Boolean getPropertyPdfJavascript();

    Boolean getPersistToDb();

    Integer getCopies();

    String getDocumentType();

    void setDocumentType(String documentType);

    String getLanguage();

    Boolean getReportResourceUploaded();

    void setReportResourceUploaded(Boolean reportResourceUploaded);

    Boolean getOverwritten();

    Boolean getNeedSelectorBeforePrint();

    Set<? extends ReportDataSourceIntf> getDataSources();

    Set<Subreport> getSubreports();
}
