/*
 * Prints Jasper reports through ReportManager and checks the output bytes. The cases cover a CSV
 * with platform parameters, a further data source and a subreport; the start of every output
 * format; the errors for reports that cannot print; copies stored as a document; the cleanup of
 * the page virtualizer; and the restart of the map data source. Reports come from TestHost, each
 * under a new entity type.
 */
package hu.pridatra.report.ejb;

import static hu.pridatra.report.TestHost.CONTEXT;
import static hu.pridatra.report.TestHost.PERSON_NAMES;
import static hu.pridatra.report.TestHost.compile;
import static hu.pridatra.report.TestHost.crud;
import static hu.pridatra.report.TestHost.dataSource;
import static hu.pridatra.report.TestHost.jasperReport;
import static hu.pridatra.report.TestHost.reportManager;
import static hu.pridatra.report.TestHost.services;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.pridatra.report.TestHost;
import hu.pridatra.report.ejb.datasource.WebdpMapCollectionDataSource;
import hu.pridatra.report.testhost.Person;
import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.ejb.webdpbusinessmethod.BusinessMethodInvoker;
import hu.pridatra.webdp.model.businessentity.BusinessEntityDescriptor;
import hu.pridatra.webdp.model.document.DocumentEntity;
import hu.pridatra.webdp.model.report.PrintedReport;
import hu.pridatra.webdp.model.report.Report;
import hu.pridatra.webdp.model.report.ReportFileExtension;
import hu.pridatra.webdp.model.user.User;
import hu.pridatra.webdp.util.BaseException;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRVirtualizationHelper;
import net.sf.jasperreports.engine.design.JRDesignField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class ReportPrintTest {

    @Test
    void printsTheMainDataSourceWithTheOtherDataSourcesSubreportsAndPlatformParameters() throws Exception {
        // System properties the print reads; the date one shows up in the output.
        services().setSystemProperty("data_source_postfix", "_DATA");
        services().setSystemProperty("wdp/sysdate/sysdate", "2026-01-02");
        // User 7 is the one named by the context of the print below, and its login is expected in
        // the output.
        crud().persist(new User(7L, "jdoe", "John Doe", "jdoe@example.com"));
        // The main data source selects only the 25-year-old, and the one below only the
        // 45-year-old.
        Report report = jasperReport("main.jrxml", ReportFileExtension.CSV, PERSON_NAMES + " where p.age < 30");
        dataSource(report, "others", PERSON_NAMES + " where p.age > 40", false);
        TestHost.subreport(report, "detail", compile("detail.jrxml"));
        // Read back so the report carries the new data source and subreport.
        report = (Report) reportManager().getReportById(report.getId());

        BusinessMethodInvoker.runBusinessMethod("report_print_business_method", report, CONTEXT);
        // The print gets the application URL and a context with user 7; the user's login, the date
        // property and the URL with a trailing slash are checked below.
        String printed = csv(reportManager().print(report, null, null, "http://host/app", true, null, new MethodExecutionContext(7L, null)));

        assertTrue(printed.contains("jdoe 2026-01-02 http://host/app/"), printed);
        assertTrue(printed.contains("Cecil"), printed);
        // Rows of the main data source carry a main: prefix, and the 35-year-old matches neither
        // query.
        assertTrue(printed.contains("main:Anna") && !printed.contains("main:Bela"), printed);
    }

    @ParameterizedTest
    @EnumSource(ReportFileExtension.class)
    void exportsToEachOutputExtension(ReportFileExtension extension) throws Exception {
        // Runs once for each ReportFileExtension constant; a constant missing from the map below
        // gives null, and the startsWith check then fails.
        byte[] printed = reportManager().print(jasperReport("detail.jrxml", extension, PERSON_NAMES)).getPrintedReport();

        // ISO-8859-1 maps each byte to one char, so binary signatures compare as text.
        String start = new String(printed, 0, 8, StandardCharsets.ISO_8859_1);
        String expected = Map.of(ReportFileExtension.PDF, "%PDF", ReportFileExtension.DOCX, "PK", ReportFileExtension.XLSX, "PK",
                ReportFileExtension.XLSM, "PK", ReportFileExtension.XLS, "\u00d0\u00cf\u0011\u00e0", ReportFileExtension.RTF, "{\\rtf",
                ReportFileExtension.CSV, "Anna", ReportFileExtension.HTML, "<!DOC").get(extension);
        assertTrue(start.startsWith(expected), start);
    }

    @Test
    void refusesReportsWithoutDataSourcesTemplateOrMainDataSourceAndFailsOnABrokenTemplate() throws Exception {
        // Never saved, so it has no data sources.
        Report noDataSource = TestHost.report(new Report(), ReportFileExtension.CSV, compile("detail.jrxml"));
        assertEquals("Report datasources must be not null and not empty!", assertThrows(BaseException.class, () -> reportManager().print(noDataSource)).getMessage());

        Report noTemplate = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES);
        noTemplate.setResourceBytes(new byte[0]);
        assertEquals("Report template file must be not null and not empty!", assertThrows(BaseException.class, () -> reportManager().print(noTemplate)).getMessage());

        Report noMain = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES);
        // Only the loaded copy loses its main flag, and the print is given this copy.
        noMain.getDataSources().forEach(dataSource -> dataSource.setMainDataSource(false));
        assertEquals("wdpreport/primary_datasource_not_set", assertThrows(BaseException.class, () -> reportManager().print(noMain)).getMessage());

        Report brokenTemplate = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES);
        brokenTemplate.setResourceBytes("no report".getBytes(StandardCharsets.UTF_8));
        // Bytes that are no compiled report must also end in a BaseException; its message is not
        // checked.
        assertThrows(BaseException.class, () -> reportManager().print(brokenTemplate));
    }

    @Test
    void repeatsThePagesForEachCopyAndStoresTheOutputAsADocument() throws Exception {
        Report report = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES + " where p.name = 'Anna'");
        report.setCopies(3);
        report.setPersistToDb(true);
        // Links a document type to the report's entity type, then persists the type again to keep
        // the link.
        report.getBusinessEntityDescriptor().setReportDocumentDescriptor(crud().persist(
                new BusinessEntityDescriptor(TestHost.unique("test/Document"), DocumentEntity.class, null)));
        crud().persist(report.getBusinessEntityDescriptor());
        Person person = crud().findAll(Person.class).get(0);
        // The holder person is given the report's entity type id.
        person.setBusinessEntityDescriptorId(report.getBusinessEntityDescriptor().getId());

        PrintedReport printed = reportManager().print(report, null, null, null, false, person, CONTEXT);

        // Split with limit -1 keeps trailing empty strings, so the part count minus one counts
        // every occurrence; three copies of one row give 3.
        assertEquals(3, csv(printed).split("Anna", -1).length - 1);
        DocumentEntity document = crud().find(DocumentEntity.class, printed.getDocumentId());
        // The stored file name is the reference name, an underscore, the holder id and the
        // extension in lower case.
        assertEquals(report.getReferenceName() + "_" + person.getId() + ".csv", document.getFileName());
        assertEquals(report.getId(), document.getReportId());
    }

    @Test
    void clearsTheThreadVirtualizerOfAPrintWithPagesInMemory() throws Exception {
        // Limits pages in memory to one; the property is cleared in finally so later tests print
        // without it.
        System.setProperty("report_max_pages_in_memory", "1");
        try {
            reportManager().print(jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES));
        } finally {
            System.clearProperty("report_max_pages_in_memory");
        }
        // After the print no virtualizer remains on this thread.
        assertNull(JRVirtualizationHelper.getThreadVirtualizer());
    }

    @Test
    void mapCollectionDataSourceStartsAgainAfterItsEnd() throws Exception {
        WebdpMapCollectionDataSource source = new WebdpMapCollectionDataSource(List.of(Map.of("name", "first"), Map.of("name", "second")));

        assertTrue(source.next() && source.next());
        // After two rows next gives false once, then starts over at the first row.
        assertTrue(!source.next() && source.next());
        JRDesignField field = new JRDesignField();
        field.setName("name");
        assertEquals("first", source.getFieldValue(field));
    }

    private static String csv(PrintedReport printed) {
        // Decodes the output as UTF-8.
        return new String(printed.getPrintedReport(), StandardCharsets.UTF_8);
    }
}
