// Stand-in for the webdp platform: a data source of a report.
package hu.pridatra.webdp.model.report;

import hu.pridatra.webdp.model.common.BusinessEntityHolder;

public interface ReportDataSourceIntf extends BusinessEntityHolder<String> {

    void setId(String id);

    String getReferenceName();

    String getDisplayNameUniv();

    ReportIntf getReport();

    void setReport(ReportIntf report);

    Boolean getMainDataSource();

    void setMainDataSource(Boolean mainDataSource);

    Boolean getOverwritten();

    void setOverwritten(Boolean overwritten);

    String getJpql();

    String getImplementationMethodName();

    void setGeneratedXml(String generatedXml);
}
