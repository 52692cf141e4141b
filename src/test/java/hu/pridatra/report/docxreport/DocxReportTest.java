/*
 * Saves DOCX reports with FreeMarker or Velocity templates from the classpath, prints them through
 * ReportManager and checks the text in word/document.xml of the output. The cases cover a template
 * filled from a single-row data source, a report with no data source, and a data source with
 * several rows.
 */
package hu.pridatra.report.docxreport;

import static hu.pridatra.report.TestHost.CONTEXT;
import static hu.pridatra.report.TestHost.PERSON_NAMES;
import static hu.pridatra.report.TestHost.dataSource;
import static hu.pridatra.report.TestHost.reportManager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.pridatra.report.TestHost;
import hu.pridatra.webdp.model.report.DocxReport;
import hu.pridatra.webdp.model.report.DocxReportTemplateEngine;
import hu.pridatra.webdp.model.report.ReportFileExtension;
import hu.pridatra.webdp.model.rule.decisiontable.model.Condition;
import hu.pridatra.webdp.util.BaseException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Year;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

class DocxReportTest {

    @Test
    void fillsTheTemplateFromTheSingleRowOfItsDataSource() throws Exception {
        DocxReport report = savedDocxReport(DocxReportTemplateEngine.FREEMARKER, "/template.docx");
        dataSource(report, "person", "select new map(p.name as name, p.age as age) from Person p where p.name = 'Bela'", false);

        String text = print(report, null);

        // The template writes the age, the age plus one, the age padded to five digits and the
        // current year, here 35, 36 and 00035.
        assertTrue(text.contains("Bela is 35, next year 36, 00035 " + Year.now()), text);
    }

    @Test
    void leavesAReportWithoutASingleDataSourceToTheGeneratorOfItsEntityType() throws Exception {
        DocxReport report = savedDocxReport(DocxReportTemplateEngine.VELOCITY, "/velocity.docx");

        // With no data source the print still gives text; the two parameter keys each map to an
        // empty condition list.
        String text = print(report, Map.of("a", List.<Condition>of(), "b", List.<Condition>of()));

        // The output holds the report's reference name, which no data source row supplies.
        assertTrue(text.contains(report.getReferenceName() + " is 2, next year 3"), text);
    }

    @Test
    void refusesADataSourceThatGivesOtherThanOneRow() throws Exception {
        DocxReport report = savedDocxReport(DocxReportTemplateEngine.FREEMARKER, "/template.docx");
        // PERSON_NAMES gives all three persons, so the row count is not one.
        dataSource(report, "persons", PERSON_NAMES, false);

        BaseException e = assertThrows(BaseException.class, () -> print(report, null));
        // The message sits on the cause, not on the BaseException itself.
        assertEquals("Size of resultSet must be 1!", e.getCause().getMessage());
    }

    private static DocxReport savedDocxReport(DocxReportTemplateEngine engine, String template) throws Exception {
        DocxReport report = new DocxReport();
        report.setTemplateEngine(engine);
        report.setPersistToDb(true); // the short print gives only the original, stored as no document
        try (InputStream bytes = DocxReportTest.class.getResourceAsStream(template)) {
            TestHost.report(report, ReportFileExtension.DOCX, bytes.readAllBytes());
        }
        return (DocxReport) reportManager().saveReport(report, CONTEXT);
    }

    private static String print(DocxReport report, Map<String, List<Condition>> parameters) throws Exception {
        // The report is read back by id before printing rather than printing the saved instance.
        byte[] docx = reportManager().print(reportManager().getReportById(report.getId()), parameters).getPrintedReport();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(docx))) {
            // Skips ZIP entries until the document body; that entry must exist, because
            // getNextEntry returns null at the end of the archive.
            while (!zip.getNextEntry().getName().equals("word/document.xml")) {
            }
            // readAllBytes stops at the end of the current entry, so only document.xml is
            // returned.
            return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
