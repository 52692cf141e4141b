/*
 * Tests how reports, their data sources and their subreports are saved, validated and deleted. The
 * calls go either through the platform's save and delete business methods or straight through the
 * report manager, and results are read back with crud lookups. All tests share TestHost's
 * execution context and stored data. Most start from jasperReport, which stores a CSV report from
 * detail.jrxml whose one data source is named main. Validation cases compare the exact joined text
 * of the messages the save is refused with.
 */
package hu.pridatra.report.ejb;

import static hu.pridatra.report.TestHost.CONTEXT;
import static hu.pridatra.report.TestHost.PERSON_NAMES;
import static hu.pridatra.report.TestHost.crud;
import static hu.pridatra.report.TestHost.dataSource;
import static hu.pridatra.report.TestHost.jasperReport;
import static hu.pridatra.report.TestHost.newDataSource;
import static hu.pridatra.report.TestHost.reportManager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.pridatra.report.TestHost;
import hu.pridatra.webdp.api.exception.ValidationException;
import hu.pridatra.webdp.ejb.webdpbusinessmethod.BusinessMethodInvoker;
import hu.pridatra.webdp.model.common.BusinessEntityHolder;
import hu.pridatra.webdp.model.report.DocxReport;
import hu.pridatra.webdp.model.report.Report;
import hu.pridatra.webdp.model.report.ReportDataSource;
import hu.pridatra.webdp.model.report.ReportFileExtension;
import hu.pridatra.webdp.model.report.Subreport;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ReportStorageTest {

    @Test
    void savesAReportUnderItsEntityTypeAndReferenceName() {
        // A PDF report with no resource bytes, built by the shared helper.
        Report report = TestHost.report(new Report(), ReportFileExtension.PDF, null);

        Report saved = BusinessMethodInvoker.runBusinessMethod("saveBusinessEntityMethod", report, CONTEXT);

        // The id joins the descriptor id and the reference name with a slash, so descriptor
        // "person" and reference name "r1" would give "person/r1".
        assertEquals(report.getBusinessEntityDescriptor().getId() + "/" + report.getReferenceName(), saved.getId());
        // Reading it back through crud shows it was stored under that composed id.
        assertEquals(report.getReferenceName(), crud().find(Report.class, saved.getId()).getReferenceName());
    }

    @Test
    void validatesAReport() throws Exception {
        // Clearing two fields at once yields both messages, in this order, joined by ", ".
        assertInvalid(newReport(r -> {
            r.setBusinessEntityDescriptor(null);
            r.setDisplayNameUniv(null);
        }), "businessEntityDescriptor: wdpreport/missing_businessentity, displayNameUniv: wdp/error_no_nameuniv");
        // The missing extension is checked with the uploaded flag set.
        assertInvalid(newReport(r -> {
            r.setReportResourceUploaded(true);
            r.setOutExtension(null);
        }), "outExtension: wdpreport/missing_extension");
        assertInvalid(newReport(r -> r.setReferenceName(null)), "referenceName: wdp/error_no_name");
        // A stored report whose descriptor and reference name the next case copies, which makes a
        // duplicate key.
        Report saved = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES);
        assertInvalid(newReport(r -> {
            r.setBusinessEntityDescriptor(saved.getBusinessEntityDescriptor());
            r.setReferenceName(saved.getReferenceName());
        }), "referenceName: wdpreport/key_notunique");
        // Saving the stored report again with its own key must pass, so the uniqueness check
        // leaves the report itself out; a ValidationException here fails the test.
        reportManager().saveReport(saved, CONTEXT); // its own reference name is no duplicate
    }

    @Test
    void copiesTheSubreportsAndDataSourcesOfAnOverwrittenNewReport() throws Exception {
        Report original = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES);
        TestHost.subreport(original, "detail", null);
        // The copy takes the original's resource bytes and is flagged overwritten before its
        // collections are filled from the original.
        Report copy = TestHost.report(new Report(), ReportFileExtension.CSV, original.getResourceBytes());
        copy.setOverwritten(true);
        copy.getDataSources().addAll(original.getDataSources());
        // The subreports come from a fresh read of the original, since the fixture object does not
        // hold the subreport added above.
        copy.getSubreports().addAll(reportManager().getReportById(original.getId(), false).getSubreports());

        reportManager().saveReport(copy, CONTEXT);

        Report savedCopy = (Report) reportManager().getReportById(copy.getId(), false);
        // The copy keeps the data source named main and the subreport named detail.
        assertEquals("main", savedCopy.getDataSources().iterator().next().getReferenceName());
        assertEquals("detail", savedCopy.getSubreports().iterator().next().getReferenceName());
        // The original still has exactly one data source, so saving the copy did not take it away.
        assertEquals(1, reportManager().getReportById(original.getId(), false).getDataSources().size());
    }

    @Test
    void deletesAReportWithItsDataSourcesAndSubreports() throws Exception {
        Report report = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES);
        TestHost.subreport(report, "detail", null);
        // Read again so its collections hold the stored data source and subreport.
        report = (Report) reportManager().getReportById(report.getId(), false);
        // Looked up by id first, so the later null proves the data source existed before the
        // delete.
        String dataSourceId = reportManager().getReportDatasourceById(report.getDataSources().iterator().next().getId()).getId();
        String subreportId = report.getSubreports().iterator().next().getId();

        BusinessMethodInvoker.runBusinessMethod("deleteBusinessEntityMethod", report, CONTEXT);

        // Deleting the report removes its data source and subreport as well.
        assertNull(reportManager().getReportById(report.getId()));
        assertNull(reportManager().getReportDatasourceById(dataSourceId));
        assertNull(crud().find(Subreport.class, subreportId));
    }

    @Test
    void savesADataSourceAndClearsTheMainFlagOfTheOthers() throws Exception {
        Report report = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES);
        // The fixture's only data source, which is expected to lose its main flag.
        ReportDataSource formerMain = report.getDataSources().iterator().next();
        ReportDataSource newMain = newDataSource(report, "newMain", PERSON_NAMES);
        newMain.setMainDataSource(true);

        // Saving a data source flagged main goes through the same business method as a report
        // save.
        ReportDataSource saved = BusinessMethodInvoker.runBusinessMethod("saveBusinessEntityMethod", newMain, CONTEXT);

        assertTrue(crud().find(ReportDataSource.class, saved.getId()).getMainDataSource());
        // The former main data source now reads false, so one main remains.
        assertFalse(crud().find(ReportDataSource.class, formerMain.getId()).getMainDataSource());
        // The new data source was added beside the old one, not put in its place.
        assertEquals(2, reportManager().getReportById(report.getId()).getDataSources().size());
    }

    @Test
    void validatesADataSource() throws Exception {
        Report report = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES);
        // A data source with no report and an empty display name gets both messages; the empty
        // name counts as missing.
        ReportDataSource orphan = newDataSource(null, "orphan", PERSON_NAMES);
        orphan.setDisplayNameUniv("");
        assertInvalid(orphan, "report: wdpreport/missing_report, displayNameUniv: wdp/error_no_nameuniv");
        assertInvalid(newDataSource(report, null, PERSON_NAMES), "referenceName: wdp/error_no_name");
        // The name main clashes with the fixture's data source on the same report.
        assertInvalid(newDataSource(report, "main", PERSON_NAMES), "referenceName: wdpreport/key_notunique");

        // For a report saved with no data source, a new data source is refused with the
        // missing-main message.
        Report withoutMain = (Report) reportManager().saveReport(TestHost.report(new Report(), ReportFileExtension.CSV, null), CONTEXT);
        assertInvalid(newDataSource(withoutMain, "other", PERSON_NAMES), "mainDataSource: wdpreport/maindatasource_missing");
        DocxReport docxReport = (DocxReport) reportManager().saveReport(TestHost.report(new DocxReport(), ReportFileExtension.DOCX, null), CONTEXT);
        // A DOCX report accepts a data source that is not main, and its flag stays false after the
        // save.
        assertFalse(dataSource(docxReport, "other", PERSON_NAMES, false).getMainDataSource());
    }

    @Test
    void deletesADataSource() throws Exception {
        Report report = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES);
        // A second, non-main data source beside the fixture's main one.
        ReportDataSource other = dataSource(report, "other", PERSON_NAMES, false);

        BusinessMethodInvoker.runBusinessMethod("deleteBusinessEntityMethod", other, CONTEXT);

        assertNull(crud().find(ReportDataSource.class, other.getId()));
        // Only the main data source is left on the report.
        assertEquals(1, reportManager().getReportById(report.getId()).getDataSources().size());
    }

    @Test
    void savesAndValidatesASubreport() throws Exception {
        Report report = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES);
        Subreport subreport = newSubreport(report, "test/subreport");
        // The only data the helper does not set; detail is free on this report before this save.
        subreport.setReferenceName("detail");
        Subreport saved = BusinessMethodInvoker.runBusinessMethod("saveBusinessEntityMethod", subreport, CONTEXT);
        assertEquals("detail", crud().find(Subreport.class, saved.getId()).getReferenceName());

        // No report and an empty display name give both messages together.
        assertInvalid(newSubreport(null, ""), "report: wdpreport/missing_report, displayNameUniv: wdp/error_no_nameuniv");
        Subreport unnamed = newSubreport(report, "test/detail");
        // No reference name was set on this subreport.
        assertInvalid(unnamed, "referenceName: wdp/error_no_name");
        unnamed.setReferenceName("detail");
        // detail is now taken by the subreport saved above on the same report.
        assertInvalid(unnamed, "referenceName: wdpreport/key_notunique");
    }

    /**
     * Starts from a valid PDF report and applies one change, so each validation case differs from
     * a valid report only in that change.
     */
    private static Report newReport(Consumer<Report> change) {
        Report report = TestHost.report(new Report(), ReportFileExtension.PDF, null);
        change.accept(report);
        return report;
    }

    /**
     * Sets only the owning report and the display name; the reference name stays unset.
     */
    private static Subreport newSubreport(Report report, String displayNameUniv) {
        Subreport subreport = new Subreport();
        subreport.setReport(report);
        subreport.setDisplayNameUniv(displayNameUniv);
        return subreport;
    }

    /** Saves the entity with its business method and checks the validation messages it is refused with. */
    private static void assertInvalid(BusinessEntityHolder<?> entity, String messages) {
        Executable save = () -> BusinessMethodInvoker.runBusinessMethod("saveBusinessEntityMethod", entity, CONTEXT);
        // The thrown message must match exactly, field order included.
        assertEquals(messages, assertThrows(ValidationException.class, save).getMessage());
    }
}
