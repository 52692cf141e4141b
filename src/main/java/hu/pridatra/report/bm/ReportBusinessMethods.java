/*
 * Exposes save, delete, print and data-source XML operations for report entities, plus one UI rule
 * that applies only to DOCX reports. Each annotated factory method returns an anonymous
 * WebdpOperationMethod, and its doProcess looks up the ReportManager EJB on every call and
 * delegates to it. The class keeps no fields, so nothing is shared between calls. In each
 * descriptor the methodKey matches the string passed to that operation's constructor.
 */
package hu.pridatra.report.bm;

import com.google.common.collect.Lists;

import hu.pridatra.webdp.api.report.ReportManager;
import hu.pridatra.webdp.ejb.ruleexecutor.UIRule;
import hu.pridatra.webdp.ejb.ruleexecutor.executorimpl.StaticValidationRule;
import hu.pridatra.webdp.ejb.webdpbusinessmethod.WebdpOperationMethod;
import hu.pridatra.webdp.model.annotation.BusinessMethodContainer;
import hu.pridatra.webdp.model.annotation.BusinessMethodDescriptor;
import hu.pridatra.webdp.model.annotation.UIRuleContainer;
import hu.pridatra.webdp.model.common.BusinessEntityHolder;
import hu.pridatra.webdp.model.common.BusinessMethodType;
import hu.pridatra.webdp.model.report.DocxReport;
import hu.pridatra.webdp.model.report.Report;
import hu.pridatra.webdp.model.report.ReportDataSourceIntf;
import hu.pridatra.webdp.model.report.ReportIntf;
import hu.pridatra.webdp.model.rule.WebdpRule;
import hu.pridatra.webdp.model.validation.ValidationResult;
import hu.pridatra.webdp.util.EJBHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * BM for reports.
 * 
 */
@SuppressWarnings("unused")
@BusinessMethodContainer(
        businessEntityClass = ReportIntf.class
)
@UIRuleContainer(
        businessEntityClass = ReportIntf.class
)

public class ReportBusinessMethods implements Serializable {

    /**
     * Same methodKey and nameUniv as the save operations registered for data sources and
     * subreports, told apart only by the container's businessEntityClass.
     */
    @BusinessMethodDescriptor(
            methodKey = "saveBusinessEntityMethod",
            type = BusinessMethodType.OPERATION,
            nameUniv = "wdp/50"
    )
    WebdpOperationMethod<ReportIntf, ReportIntf> saveReport() {

        // The manager is fetched inside doProcess rather than stored, so this serializable
        // container never holds an EJB reference.
        return new WebdpOperationMethod<ReportIntf, ReportIntf>("saveBusinessEntityMethod") {
            @Override
            protected ReportIntf doProcess(ReportIntf report) {
                ReportManager reportManager = EJBHelper.getInstance().getEjb(ReportManager.class);
                // The caller receives the entity the manager returns, not the argument passed in.
                return reportManager.saveReport(report, getExecutionContext());
            }
        };

    }

    /**
     * Runs only after the user confirms the wdp/areYouSureDelete message.
     */
    @BusinessMethodDescriptor(
            methodKey = "deleteBusinessEntityMethod",
            type = BusinessMethodType.OPERATION,
            nameUniv = "wdp/80",
            confirmationRequired = true,
            confirmationMessageUniv = "wdp/areYouSureDelete"
    )
    WebdpOperationMethod<Void, ReportIntf> deleteReport() {

        return new WebdpOperationMethod<Void, ReportIntf>("deleteBusinessEntityMethod") {
            @Override
            protected Void doProcess(ReportIntf report) {
                ReportManager reportManager = EJBHelper.getInstance().getEjb(ReportManager.class);
                reportManager.deleteReport(report, getExecutionContext());
                // Void result type, so null is the only possible return.
                return null;
            }
        };

    }


    /**
     * The input and output type is the concrete Report, not ReportIntf like the other operations
     * here.
     */
    @SuppressWarnings("unused")
    @BusinessMethodDescriptor(
            methodKey = "report_print_business_method",
            type = BusinessMethodType.OPERATION,
            nameUniv = "wdpreport/printReport"
    )
    WebdpOperationMethod<Report, Report> printReport() {
        return new WebdpOperationMethod<Report, Report>("report_print_business_method") {

            @Override
            protected Report doProcess(Report businessEntity) {
                // Without a transition context the URL stays null, and print still runs with that
                // null value.
                String applicationUrl = getExecutionContext().getTransitionExecutionContext() != null
                        ? getExecutionContext().getTransitionExecutionContext().getApplicationUrl() : null;
                ReportManager reportManager = EJBHelper.getInstance().getEjb(ReportManager.class);
                reportManager.print(businessEntity,
                        applicationUrl);
                // Returns the same object it received, after printing.
                return businessEntity;
            }
        };

    }

    /**
     * Shares nameUniv wdpreport/13501 with the single data source XML operation, but has its own
     * methodKey.
     */
    @BusinessMethodDescriptor(
            methodKey = "create_all_data_sources_xml_business_method",
            type = BusinessMethodType.OPERATION,
            nameUniv = "wdpreport/13501"
    )
    WebdpOperationMethod<Set<? extends ReportDataSourceIntf>, ReportIntf> createAllDataSourcesXml() {
        return new WebdpOperationMethod<Set<? extends ReportDataSourceIntf>, ReportIntf>(
                "create_all_data_sources_xml_business_method") {

            @Override
            protected Set<? extends ReportDataSourceIntf> doProcess(ReportIntf report) {

                // A null report returns null without looking up the manager.
                if (report != null) {
                    ReportManager reportManager = EJBHelper.getInstance().getEjb(ReportManager.class);
                    reportManager.generateDataSourcesXml(report);
                    // The result is the report's data sources, read after generation, not the
                    // report itself.
                    return report.getDataSources();
                }

                return null;
            }
        };
    }

    /**
     * Declared public, unlike the operation factories, which are package-private.
     */
    @UIRule(name = "reportFileDownloadConfigurationRule", univ = 1L)
    public WebdpRule<?> reportFileDownloadConfigurationRule() {
        return new StaticValidationRule() {
            public List<ValidationResult> doFire(BusinessEntityHolder businessEntity,
                                                 WebdpRule.RuleFiringContext context) {

                // Calls getClass on the holder, so the holder must not be null; this check matches
                // DocxReport and any subclass of it.
                if (DocxReport.class.isAssignableFrom(businessEntity.getClass())) {
                    // A single result carrying the wdpreport/reportFileDownloadConfigurationRule
                    // key is returned for DOCX reports.
                    return Lists.newArrayList(new ValidationResult(
                            "wdpreport/reportFileDownloadConfigurationRule"));
                } else {
                    // Other report types get null, not an empty list.
                    return null;
                }

            }
        };
    }

}
