/*
 * Checks the report module's configuration transfer pieces. The walker should collect every stored
 * report with its data sources and subreports, but leave subreports out when built for a rule
 * search. It should also tell whether anything changed after a given moment. The load-with-delete
 * factory should give one handler for each of the three report entity classes.
 */
package hu.pridatra.report.ejb.configuration.transfer;

import static hu.pridatra.report.TestHost.PERSON_NAMES;
import static hu.pridatra.report.TestHost.jasperReport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.pridatra.report.TestHost;
import hu.pridatra.webdp.api.configuration.transfer.ConfigLoadWithDelete;
import hu.pridatra.webdp.ejb.configuration.transfer.CallType;
import hu.pridatra.webdp.ejb.configuration.transfer.SimpleConfigLoadWithDelete;
import hu.pridatra.webdp.model.common.AuditedEntity;
import hu.pridatra.webdp.model.report.Report;
import hu.pridatra.webdp.model.report.ReportDataSource;
import hu.pridatra.webdp.model.report.ReportFileExtension;
import hu.pridatra.webdp.model.report.Subreport;
import hu.pridatra.webdp.util.Pair;

import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ConfigurationTransferTest {

    @Test
    void walksAllReportsWithTheirDataSourcesAndSubreportsButNoSubreportsOnARuleSearch() throws Exception {
        // One millisecond back, so a save in the current millisecond still counts as after this
        // moment.
        Date beforeSave = new Date(System.currentTimeMillis() - 1);
        Report report = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES);
        Subreport subreport = TestHost.subreport(report, "detail", null);

        Set<String> transferred = ids(new ReportModuleConfigurationWalker().getRelatedEntities(null));
        // Built with the RULE_SEARCH call type, this walker is expected to skip subreports.
        Set<String> searched = ids(new ReportModuleConfigurationWalker(null, CallType.RULE_SEARCH).getRelatedEntities(null));

        String dataSourceId = report.getDataSources().iterator().next().getId();
        // containsAll lets other stored entities be present in the result.
        assertTrue(transferred.containsAll(Set.of(report.getId(), dataSourceId, subreport.getId())));
        assertTrue(searched.containsAll(Set.of(report.getId(), dataSourceId)) && !searched.contains(subreport.getId()));
        assertTrue(new ReportModuleConfigurationWalker().isModifiedSince(beforeSave, null));
        // A moment a minute ahead, after which nothing has been modified.
        assertFalse(new ReportModuleConfigurationWalker().isModifiedSince(new Date(System.currentTimeMillis() + 60000), null));
    }

    @Test
    void givesTheLoadWithDeleteHandlersOfTheReportEntities() {
        Set<Pair<Class<?>, ConfigLoadWithDelete>> handlers = new ReportModuleConfigLoadWithDeleteFactory().getConfigLoadWithDeleteInstances();

        // Exactly the three report entity classes, with no duplicates and no others.
        assertEquals(Set.of(Report.class, ReportDataSource.class, Subreport.class), handlers.stream().map(Pair::getFirst).collect(Collectors.toSet()));
        assertTrue(handlers.stream().allMatch(handler -> handler.getSecond() instanceof SimpleConfigLoadWithDelete));
    }

    /**
     * Every walked entity is cast to AuditedEntity; anything else throws ClassCastException.
     */
    private static Set<String> ids(Collection<Object> entities) {
        return entities.stream().map(entity -> ((AuditedEntity) entity).getId()).collect(Collectors.toSet());
    }
}
