/*
 * Exposes save, delete and XML-generation operations for report data sources, plus a UI rule that
 * stops JPQL editing. Each factory returns an anonymous WebdpOperationMethod whose doProcess looks
 * up ReportManager per call and delegates to it, passing the execution context for save and
 * delete. The class holds no fields, so there is no shared state.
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
import hu.pridatra.webdp.model.report.ReportDataSourceIntf;
import hu.pridatra.webdp.model.rule.WebdpRule;
import hu.pridatra.webdp.model.validation.ValidationResult;
import hu.pridatra.webdp.util.EJBHelper;
import hu.pridatra.webdp.util.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * BM for report data sources.
 *
 */
@SuppressWarnings("unused")
@BusinessMethodContainer(
        businessEntityClass = ReportDataSourceIntf.class
)
@UIRuleContainer(
        businessEntityClass = ReportDataSourceIntf.class
)
public class ReportDataSourceBusinessMethods implements Serializable {

    @BusinessMethodDescriptor(
            methodKey = "saveBusinessEntityMethod",
            type = BusinessMethodType.OPERATION,
            nameUniv = "wdp/50"
    )
    WebdpOperationMethod<ReportDataSourceIntf, ReportDataSourceIntf> saveReportDataSource() {

        // The constructor key must stay equal to the descriptor's methodKey.
        return new WebdpOperationMethod<ReportDataSourceIntf, ReportDataSourceIntf>("saveBusinessEntityMethod") {
            @Override
            protected ReportDataSourceIntf doProcess(ReportDataSourceIntf businessEntity) {
                ReportManager reportManager = EJBHelper.getInstance().getEjb(ReportManager.class);
                // Returns the manager's result rather than the argument.
                return reportManager.saveReportDataSource(businessEntity, getExecutionContext());
            }
        };
    }

    /**
     * Requires user confirmation before it runs; the delete returns nothing.
     */
    @BusinessMethodDescriptor(
            methodKey = "deleteBusinessEntityMethod",
            type = BusinessMethodType.OPERATION,
            nameUniv = "wdp/80",
            confirmationRequired = true,
            confirmationMessageUniv = "wdp/areYouSureDelete"
    )
    WebdpOperationMethod<Void, ReportDataSourceIntf> deleteReportDataSource() {

        return new WebdpOperationMethod<Void, ReportDataSourceIntf>("deleteBusinessEntityMethod") {
            @Override
            protected Void doProcess(ReportDataSourceIntf businessEntity) {
                ReportManager reportManager = EJBHelper.getInstance().getEjb(ReportManager.class);
                reportManager.deleteReportDataSource(businessEntity, getExecutionContext());
                return null;
            }
        };
    }

    @BusinessMethodDescriptor(
            methodKey = "create_data_source_xml_business_method",
            type = BusinessMethodType.OPERATION,
            nameUniv = "wdpreport/13501"
    )
    WebdpOperationMethod<ReportDataSourceIntf, ReportDataSourceIntf> createDataSourceXml() {
        // Input and output have the same type because the argument itself is handed back.
        return new WebdpOperationMethod<ReportDataSourceIntf, ReportDataSourceIntf>("create_data_source_xml_business_method") {

            @Override
            protected ReportDataSourceIntf doProcess(ReportDataSourceIntf dataSource) {

                // A null data source skips the manager and passes through as null.
                if ( dataSource != null ) {
                    ReportManager reportManager = EJBHelper.getInstance().getEjb(ReportManager.class);
                    // The return value of generateXml, if any, is not used.
                    reportManager.generateXml(dataSource);
                }
                // The same instance is returned whether or not generation ran.
                return dataSource;
            }
        };
    }

    @UIRule(name = "reportDataSourceJpqlEdit", univ = 1L)
    public WebdpRule<?> reportDataSourceJpqlEdit() {
        return new StaticValidationRule() {
            public List<ValidationResult> doFire(BusinessEntityHolder businessEntity,
                                                 WebdpRule.RuleFiringContext context) {

                // This list is built on every firing, even when null is returned.
                List<ValidationResult> validationResults = Lists.newArrayList(new ValidationResult("wdp/cannotEditJpql"));

                // The instanceof test also rejects a null holder, so this rule never dereferences
                // null here.
                if (businessEntity instanceof ReportDataSourceIntf) {
                    // For example, an implementation method name of "findAll" yields the single
                    // wdp/cannotEditJpql result, while a name that StringUtils.isNotEmpty rejects
                    // falls through.
                    if (StringUtils.isNotEmpty(((ReportDataSourceIntf)businessEntity).getImplementationMethodName())) {
                        return validationResults;
                    }
                }

                // Returns null, not an empty list, when no result applies.
                return null;
            }
        };
    }

}
