/*
 * Sets up the shared data and helpers for the report tests. A static initializer stores three
 * persons aged 25, 35 and 45, each saved with the one before it as boss. Helpers look up
 * ReportManager, CrudManager and PlatformServicesBean through EJBHelper and save reports, data
 * sources and subreports with one shared context. Reference and type names take a suffix from a
 * counter, so objects saved by different tests get distinct names. jasperReport chains the steps:
 * compile the template, save the report, save its main data source, then read the report back by
 * id.
 */
package hu.pridatra.report;

import hu.pridatra.report.testhost.Person;
import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.api.report.ReportManager;
import hu.pridatra.webdp.ejb.core.CrudManager;
import hu.pridatra.webdp.ejb.core.PlatformServicesBean;
import hu.pridatra.webdp.model.businessentity.BusinessEntityDescriptor;
import hu.pridatra.webdp.model.report.Report;
import hu.pridatra.webdp.model.report.ReportDataSource;
import hu.pridatra.webdp.model.report.ReportFileExtension;
import hu.pridatra.webdp.model.report.Subreport;
import hu.pridatra.webdp.util.EJBHelper;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import net.sf.jasperreports.engine.JasperCompileManager;

/**
 * Plays the webdp host for the tests: the module's ReportManager from the container, three persons stored, each
 * the boss of the next, and reports saved with a new entity type each.
 */
public final class TestHost {

    /**
     * Context passed to every save and business method call here; both of its arguments are null.
     */
    public static final MethodExecutionContext CONTEXT = new MethodExecutionContext(null, null);

    /**
     * Gives one map per person holding only the key name, which names reads; callers append where
     * and order clauses.
     */
    public static final String PERSON_NAMES = "select new map(p.name as name) from Person p";

    private static final AtomicInteger COUNTER = new AtomicInteger();

    static {
        Person boss = null;
        for (Object[] person : new Object[][] { { "Anna", 25 }, { "Bela", 35 }, { "Cecil", 45 } }) {
            // The stored person returned by save becomes the next boss: the 25-year-old gets none,
            // the 35-year-old gets the 25-year-old, and the 45-year-old gets the 35-year-old, so
            // boss.boss of the oldest is the youngest.
            boss = crud().save(new Person((String) person[0], (Integer) person[1], boss), CONTEXT);
        }
    }

    private TestHost() {
    }

    public static ReportManager reportManager() {
        return EJBHelper.getInstance().getEjb(ReportManager.class);
    }

    public static CrudManager crud() {
        return EJBHelper.getInstance().getEjb(CrudManager.class);
    }

    public static PlatformServicesBean services() {
        return EJBHelper.getInstance().getEjb(PlatformServicesBean.class);
    }

    public static String unique(String name) {
        // Appends the next counter value, so calls give name1, name2 and so on; the atomic counter
        // keeps the values distinct across threads.
        return name + COUNTER.incrementAndGet();
    }

    /** A new entity type of persons under the parent. */
    public static BusinessEntityDescriptor entityType(BusinessEntityDescriptor parent) {
        // Each call persists a new descriptor with a unique name, so a report's type holds no
        // other test's reports; passing a parent builds a type hierarchy.
        return crud().persist(new BusinessEntityDescriptor(unique("test/Person"), Person.class, parent));
    }

    public static byte[] compile(String jrxml) throws Exception {
        ByteArrayOutputStream jasper = new ByteArrayOutputStream();
        // The resource name is taken from the classpath root.
        JasperCompileManager.compileReportToStream(TestHost.class.getResourceAsStream("/" + jrxml), jasper);
        return jasper.toByteArray();
    }

    /** A new report, not saved, of a new entity type, with the template. */
    public static Report report(Report report, ReportFileExtension extension, byte[] template) {
        // Fills the given object in place and returns it, so a DocxReport passed in keeps its own
        // type.
        report.setReferenceName(unique("report"));
        report.setDisplayNameUniv("test/report");
        report.setBusinessEntityDescriptor(entityType(null));
        report.setOutExtension(extension);
        report.setResourceBytes(template);
        return report;
    }

    /** A saved Jasper report of the template with a main data source of the JPQL, as stored. */
    public static Report jasperReport(String jrxml, ReportFileExtension extension, String jpql) throws Exception {
        // The data source is saved after the report because it refers to the saved report; reading
        // back by id gives a report that carries the new data source.
        Report report = (Report) reportManager().saveReport(report(new Report(), extension, compile(jrxml)), CONTEXT);
        dataSource(report, "main", jpql, true);
        return (Report) reportManager().getReportById(report.getId());
    }

    public static ReportDataSource dataSource(Report report, String referenceName, String jpql, boolean main) {
        ReportDataSource dataSource = newDataSource(report, referenceName, jpql);
        dataSource.setMainDataSource(main);
        return (ReportDataSource) reportManager().saveReportDataSource(dataSource, CONTEXT);
    }

    public static Subreport subreport(Report report, String referenceName, byte[] template) {
        Subreport subreport = new Subreport();
        subreport.setReport(report);
        subreport.setReferenceName(referenceName);
        subreport.setDisplayNameUniv("test/subreport");
        subreport.setResourceBytes(template);
        return (Subreport) reportManager().saveSubreport(subreport, CONTEXT);
    }

    public static ReportDataSource newDataSource(Report report, String referenceName, String jpql) {
        ReportDataSource dataSource = new ReportDataSource();
        dataSource.setReport(report);
        dataSource.setReferenceName(referenceName);
        dataSource.setDisplayNameUniv("test/dataSource");
        dataSource.setJpql(jpql);
        return dataSource;
    }

    public static List<Object> names(List<Map<String, ?>> rows) {
        return rows.stream().map(row -> row.get("name")).collect(Collectors.toList());
    }
}
