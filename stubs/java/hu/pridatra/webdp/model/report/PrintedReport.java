// Stand-in for the webdp platform: the output of a printed report.
package hu.pridatra.webdp.model.report;

import hu.pridatra.webdp.model.rule.decisiontable.model.Condition;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PrintedReport implements Serializable {

    private final ReportIntf report;

    private final Map<String, List<Condition>> parameterList;

    private byte[] printedReport;

    private String documentId;

    public PrintedReport(ReportIntf report, Map<String, List<Condition>> parameterList) {
        this.report = report;
        this.parameterList = parameterList;
    }

    public byte[] getPrintedReport() {
        return printedReport;
    }

    public void setPrintedReport(byte[] printedReport) {
        this.printedReport = printedReport;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }
}
