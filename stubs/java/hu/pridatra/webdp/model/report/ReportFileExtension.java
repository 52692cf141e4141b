// Stand-in for the webdp platform: output formats of a report.
package hu.pridatra.webdp.model.report;

public enum ReportFileExtension {
    PDF, DOCX, XLSX, XLSM, XLS, RTF, CSV, HTML
}
