/*
 * Gives Person reports a custom data source, declared under the univ id test/conditionValues, that
 * turns the print's conditions into rows.
 */
package hu.pridatra.report.testhost;

import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.model.annotation.CustomReportDataSource;
import hu.pridatra.webdp.model.annotation.CustomReportDataSourceContainer;
import hu.pridatra.webdp.model.report.ReportDataSourceIntf;
import hu.pridatra.webdp.model.rule.decisiontable.model.Condition;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A host application's custom report data source: a row for each condition, named by its value.
 */
@CustomReportDataSourceContainer(businessEntityClass = Person.class)
public class PersonReportDataSources {

    @CustomReportDataSource(univId = "test/conditionValues")
    public List<Map<String, ?>> conditionValues(ReportDataSourceIntf dataSource, List<Condition> conditions, MethodExecutionContext context) {
        // One row per condition, a single-key map from "name" to the condition's value. No
        // conditions give an empty list, and a null value makes Map.of throw NullPointerException.
        return conditions.stream().map(c -> Map.of("name", c.getValue())).collect(Collectors.toList());
    }
}
