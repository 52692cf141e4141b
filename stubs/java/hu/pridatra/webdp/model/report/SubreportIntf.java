// Stand-in for the webdp platform: a subreport of a report.
package hu.pridatra.webdp.model.report;

import hu.pridatra.webdp.model.common.BusinessEntityHolder;

public interface SubreportIntf extends BusinessEntityHolder<String> {

    String getReferenceName();

    String getDisplayNameUniv();

    ReportIntf getReport();
}
