package hu.pridatra.report.example;

import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.api.report.ReportManager;
import hu.pridatra.webdp.ejb.core.CrudManager;
import hu.pridatra.webdp.ejb.core.PlatformServicesBean;
import hu.pridatra.webdp.ejb.webdpbusinessmethod.BusinessMethodInvoker;
import hu.pridatra.webdp.model.businessentity.BusinessEntityDescriptor;
import hu.pridatra.webdp.model.report.DocxReport;
import hu.pridatra.webdp.model.report.DocxReportTemplateEngine;
import hu.pridatra.webdp.model.report.Report;
import hu.pridatra.webdp.model.report.ReportDataSource;
import hu.pridatra.webdp.model.report.ReportFileExtension;
import hu.pridatra.webdp.util.EJBHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;

import net.sf.jasperreports.engine.JasperCompileManager;

/**
 * Plays the webdp host: starts the platform stand-in, stores some employees and prints a Jasper (PDF) and a DOCX
 * report of them through the report module's business methods. The files are written to the folder given as the
 * first argument (default: target/example-output).
 */
public class ReportExample {

    private static final String EMPLOYEE_COLUMNS = "select new map(e.name as name, e.department as department, e.salary as salary) from Employee e";

    public static void main(String[] args) throws Exception {
        Path outputFolder = Files.createDirectories(Paths.get(args.length > 0 ? args[0] : "target/example-output"));
        MethodExecutionContext context = new MethodExecutionContext(null, "http://localhost:8080/webdp");

        // the platform and the host's data
        ReportManager reportManager = EJBHelper.getInstance().getEjb(ReportManager.class);
        CrudManager crudManager = EJBHelper.getInstance().getEjb(CrudManager.class);
        EJBHelper.getInstance().getEjb(PlatformServicesBean.class).setSystemProperty("wdp/sysdate/sysdate", LocalDate.now().toString());
        BusinessEntityDescriptor employeeType = crudManager.persist(new BusinessEntityDescriptor("example/Employee", Employee.class, null));
        crudManager.save(new Employee("Kovács Anna", "Sales", 420000), context);
        crudManager.save(new Employee("Nagy Péter", "Logistics", 385000), context);
        crudManager.save(new Employee("Szabó Éva", "Finance", 510000), context);

        // a Jasper report, its template compiled as the platform stores it
        Report jasperReport = new Report();
        jasperReport.setReferenceName("employeeList");
        jasperReport.setDisplayNameUniv("example/employeeList");
        jasperReport.setBusinessEntityDescriptor(employeeType);
        jasperReport.setOutExtension(ReportFileExtension.PDF);
        ByteArrayOutputStream compiled = new ByteArrayOutputStream();
        JasperCompileManager.compileReportToStream(ReportExample.class.getResourceAsStream("/example/employees.jrxml"), compiled);
        jasperReport.setResourceBytes(compiled.toByteArray());
        jasperReport = saveWithDataSource(jasperReport, EMPLOYEE_COLUMNS + " order by e.name", context);
        Path pdf = print(reportManager, jasperReport, context, outputFolder);

        // a DOCX report with a Freemarker template, filled from a data source of one row
        DocxReport docxReport = new DocxReport();
        docxReport.setReferenceName("salaryLetter");
        docxReport.setDisplayNameUniv("example/salaryLetter");
        docxReport.setBusinessEntityDescriptor(employeeType);
        docxReport.setTemplateEngine(DocxReportTemplateEngine.FREEMARKER);
        docxReport.setOutExtension(ReportFileExtension.DOCX);
        try (InputStream template = ReportExample.class.getResourceAsStream("/example/letter.docx")) {
            docxReport.setResourceBytes(template.readAllBytes());
        }
        Report savedDocxReport = saveWithDataSource(docxReport, EMPLOYEE_COLUMNS + " where e.name = 'Kovács Anna'", context);
        Path docx = print(reportManager, savedDocxReport, context, outputFolder);

        System.out.println("PDF written to " + pdf.toAbsolutePath());
        System.out.println("DOCX written to " + docx.toAbsolutePath());
    }

    /** Saves the report and its main data source with the module's business methods, as the platform's pages do. */
    private static Report saveWithDataSource(Report report, String jpql, MethodExecutionContext context) {
        Report savedReport = BusinessMethodInvoker.runBusinessMethod("saveBusinessEntityMethod", report, context);
        ReportDataSource dataSource = new ReportDataSource();
        dataSource.setReferenceName("employees");
        dataSource.setDisplayNameUniv("example/employees");
        dataSource.setReport(savedReport);
        dataSource.setMainDataSource(true);
        dataSource.setJpql(jpql);
        BusinessMethodInvoker.runBusinessMethod("saveBusinessEntityMethod", dataSource, context);
        return savedReport;
    }

    /**
     * Runs the print business method, then takes the output from ReportManager, as the platform's download does:
     * the business method gives back the report, not its output.
     */
    private static Path print(ReportManager reportManager, Report savedReport, MethodExecutionContext context, Path outputFolder) throws IOException {
        Report report = (Report) reportManager.getReportById(savedReport.getId());
        BusinessMethodInvoker.runBusinessMethod("report_print_business_method", report, context);
        byte[] output = reportManager.print(report, context.getTransitionExecutionContext().getApplicationUrl()).getPrintedReport();
        return Files.write(outputFolder.resolve(report.getReferenceName() + "." + report.getOutExtension().name().toLowerCase()), output);
    }
}
