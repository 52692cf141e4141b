/*
 * Fires two UI rules through BusinessMethodInvoker on unsaved entities and checks the message key
 * each one gives, or null when the rule passes.
 */
package hu.pridatra.report.bm;

import static hu.pridatra.report.TestHost.CONTEXT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hu.pridatra.webdp.ejb.webdpbusinessmethod.BusinessMethodInvoker;
import hu.pridatra.webdp.model.common.BusinessEntityHolder;
import hu.pridatra.webdp.model.report.DocxReport;
import hu.pridatra.webdp.model.report.Report;
import hu.pridatra.webdp.model.report.ReportDataSource;
import hu.pridatra.webdp.model.validation.ValidationResult;

import java.util.List;

import org.junit.jupiter.api.Test;

class UIRuleTest {

    @Test
    void givesTheFileDownloadMessageForADocxReportOnly() {
        // The download rule answers for a DocxReport but not for a plain Report.
        assertEquals("wdpreport/reportFileDownloadConfigurationRule", fire("reportFileDownloadConfigurationRule", new DocxReport()));
        assertNull(fire("reportFileDownloadConfigurationRule", new Report()));
    }

    @Test
    void forbidsEditingTheJpqlOfADataSourceWithAnImplementationMethod() {
        ReportDataSource dataSource = new ReportDataSource();
        assertNull(fire("reportDataSourceJpqlEdit", dataSource));

        // Setting an implementation method name is enough to make the JPQL rule refuse editing.
        dataSource.setImplementationMethodName("some.Container/method");
        assertEquals("wdp/cannotEditJpql", fire("reportDataSourceJpqlEdit", dataSource));
    }

    private static String fire(String rule, BusinessEntityHolder<?> entity) {
        List<ValidationResult> results = BusinessMethodInvoker.fireUIRule(rule, entity, CONTEXT);
        // A null result list stands for no message; otherwise only the first result's key is read.
        return results == null ? null : results.get(0).getMessageUniv();
    }
}
