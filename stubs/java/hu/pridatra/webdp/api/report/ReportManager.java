// Stand-in for the webdp platform: the report module's API, as ReportManagerBean implements it.
package hu.pridatra.webdp.api.report;

import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.api.suggestion.SearchInfo;
import hu.pridatra.webdp.api.suggestion.Suggestion;
import hu.pridatra.webdp.model.businessentity.BusinessEntityDescriptor;
import hu.pridatra.webdp.model.common.BusinessEntityHolder;
import hu.pridatra.webdp.model.report.PrintedReport;
import hu.pridatra.webdp.model.report.ReportDataSourceIntf;
import hu.pridatra.webdp.model.report.ReportIntf;
import hu.pridatra.webdp.model.report.SubreportIntf;
import hu.pridatra.webdp.model.rule.decisiontable.model.Condition;
import hu.pridatra.webdp.util.Pair;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ReportManager {

    PrintedReport print(String id);

    PrintedReport print(ReportIntf report);

    PrintedReport print(ReportIntf report, String applicationUrl);

    PrintedReport print(ReportIntf report, BusinessEntityHolder<?> parametersHolderEntity);

    PrintedReport print(ReportIntf report, BusinessEntityHolder<?> parametersHolderEntity, String applicationUrl);

    PrintedReport print(ReportIntf report, Map<String, List<Condition>> parameterList);

    PrintedReport print(ReportIntf report, Map<String, List<Condition>> parameterList, String applicationUrl);

    PrintedReport print(ReportIntf report, Map<String, List<Condition>> parameterList, String applicationUrl, Boolean printOnlyOriginalReport, BusinessEntityHolder<?> documentEntity, MethodExecutionContext methodExecutionContext);

    PrintedReport print(ReportIntf report, Map<String, List<Condition>> parameterList, BusinessEntityHolder<?> parametersHolderEntity);

    PrintedReport print(ReportIntf report, Map<String, List<Condition>> parameterList, BusinessEntityHolder<?> parametersHolderEntity, String applicationUrl);

    PrintedReport print(ReportIntf report, Map<String, List<Condition>> parameterList, BusinessEntityHolder<?> parametersHolderEntity, String applicationUrl, Boolean printOnlyOriginalReport, BusinessEntityHolder<?> documentEntity, MethodExecutionContext methodExecutionContext);

    PrintedReport print(ReportIntf report, Map<String, List<Condition>> parameterList, BusinessEntityHolder<?> parametersHolderEntity, String applicationUrl, Boolean printOnlyOriginalReport, BusinessEntityHolder<?> documentEntity, Map<String, Object> additionalParameters, MethodExecutionContext methodExecutionContext);

    ReportIntf getReportById(String id);

    ReportIntf getReportById(String id, boolean useCache);

    ReportIntf getReportByName(String referenceName, String businessEntityDescriptorId);

    ReportIntf getReportByName(String referenceName, String businessEntityDescriptorId, boolean onlyCurrentLevel);

    ReportDataSourceIntf getReportDatasourceById(String id);

    List<Map<String, ?>> getResultSet(ReportDataSourceIntf dataSource);

    List<Map<String, ?>> getResultSet(ReportDataSourceIntf dataSource, BusinessEntityHolder<?> parametersHolderEntity);

    List<Map<String, ?>> getResultSet(ReportDataSourceIntf dataSource, List<Condition> parameterList);

    List<Map<String, ?>> getResultSet(ReportDataSourceIntf dataSource, List<Condition> parameterList, BusinessEntityHolder<?> parametersHolderEntity, MethodExecutionContext methodExecutionContext);

    Set<? extends ReportDataSourceIntf> generateDataSourcesXml(ReportIntf report);

    Set<? extends ReportDataSourceIntf> generateDataSourcesXml(ReportIntf report, Map<String, List<Condition>> parameterList);

    Set<? extends ReportDataSourceIntf> generateDataSourcesXml(ReportIntf report, BusinessEntityHolder<?> parametersHolderEntity);

    ReportDataSourceIntf generateXml(ReportDataSourceIntf dataSource);

    ReportDataSourceIntf generateXml(ReportDataSourceIntf dataSource, List<Condition> parameterList);

    ReportDataSourceIntf generateXml(ReportDataSourceIntf dataSource, BusinessEntityHolder<?> parametersHolderEntity);

    Class<? extends ReportIntf> getReportInterfaceClass();

    Class<? extends ReportDataSourceIntf> getReportDataSourceInterfaceClass();

    ReportIntf saveReport(ReportIntf report, MethodExecutionContext executionContext);

    void deleteReport(ReportIntf report, MethodExecutionContext executionContext);

    ReportDataSourceIntf saveReportDataSource(ReportDataSourceIntf reportDataSource, MethodExecutionContext executionContext);

    SubreportIntf saveSubreport(SubreportIntf subreport, MethodExecutionContext executionContext);

    ReportIntf createReport();

    SubreportIntf createSubreport();

    ReportDataSourceIntf createReportDataSource();

    List<ReportIntf> getReportsByBusinessEntityDescriptor(BusinessEntityDescriptor descriptor);

    List<ReportIntf> getAuthorizedReportsByBusinessEntityDescriptor(BusinessEntityDescriptor descriptor, Long userId);

    void deleteReportDataSource(ReportDataSourceIntf reportDs, MethodExecutionContext executionContext);

    Collection<Pair<String, String>> getCustomReportDataSourceMethodInfos(Class<? extends BusinessEntityHolder<?>> clazz);

    Pair<String, String> getCustomReportDataSourceMethodInfo(String methodKey);

    Iterable<Suggestion> suggest(SearchInfo info);

    byte[] jasperToJrxml(byte[] jasper);
}
