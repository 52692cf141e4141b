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
        Object o = null;
        
        switch (reportFileExtension) {
            case PDF:
                o = new JRPdfExporter();
                break;
            case DOCX:
                o = new JRDocxExporter();
                break;
            case XLSX:
                o = new JRXlsxExporter();
                break;
            case XLSM:
                o = new JRXlsxExporter();
                break;                
            case XLS:
                o = new JRXlsExporter();
                break;
            case RTF:
                o = new JRRtfExporter();
                break;
            case CSV:
                o = new JRCsvExporter();
                break;
            case HTML:
                o = new HtmlExporter();
                break;
            default:
                break;
        }        

        return (JRExporter) o;
    }
}
