/*
 * Maps a report file extension to a fresh JasperReports exporter instance for that format, with a
 * new exporter created on every call.
 */
package hu.pridatra.report.util;

import hu.pridatra.webdp.model.report.ReportFileExtension;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;

public class ReportFileExtensionUtil {

    public static JRExporter getJasperExporter(ReportFileExtension reportFileExtension) {
        JRExporter exporter = null;
        
        // Switching on a null extension throws NullPointerException before any case is tried.
        switch (reportFileExtension) {
            case PDF:
                exporter = new JRPdfExporter();
                break;
            case DOCX:
                exporter = new JRDocxExporter();
                break;
            case XLSX:
                exporter = new JRXlsxExporter();
                break;
            // XLSM shares the XLSX exporter, so both extensions produce the same Office Open XML
            // spreadsheet output.
            case XLSM:
                exporter = new JRXlsxExporter();
                break;                
            case XLS:
                exporter = new JRXlsExporter();
                break;
            case RTF:
                exporter = new JRRtfExporter();
                break;
            case CSV:
                exporter = new JRCsvExporter();
                break;
            case HTML:
                exporter = new HtmlExporter();
                break;
            // Any extension without a case leaves the exporter null, so callers must check the
            // result before exporting.
            default:
                break;
        }        

        return exporter;
    }
}
