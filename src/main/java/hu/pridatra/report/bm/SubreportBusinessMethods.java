/*
 * Registers one save operation for subreport entities. Its doProcess looks up the ReportManager
 * EJB on each call and returns whatever saveSubreport yields for the given subreport and execution
 * context.
 */
package hu.pridatra.report.bm;

import hu.pridatra.webdp.api.report.ReportManager;
import hu.pridatra.webdp.ejb.webdpbusinessmethod.WebdpOperationMethod;
import hu.pridatra.webdp.model.annotation.BusinessMethodContainer;
import hu.pridatra.webdp.model.annotation.BusinessMethodDescriptor;
import hu.pridatra.webdp.model.common.BusinessMethodType;
import hu.pridatra.webdp.model.report.SubreportIntf;
import hu.pridatra.webdp.util.EJBHelper;

/**
 * BM definitions for a subreport.
 */
@SuppressWarnings("unused")
@BusinessMethodContainer(
        businessEntityClass = SubreportIntf.class
)
public class SubreportBusinessMethods {

    @BusinessMethodDescriptor(
            methodKey = "saveBusinessEntityMethod",
            type = BusinessMethodType.OPERATION,
            nameUniv = "wdp/50"
    )
    WebdpOperationMethod<SubreportIntf, SubreportIntf> saveSubreport() {

        // The constructor key equals the descriptor's methodKey, the same key the save operations
        // use for reports and data sources.
        return new WebdpOperationMethod<SubreportIntf, SubreportIntf>("saveBusinessEntityMethod") {
            @Override
            protected SubreportIntf doProcess(SubreportIntf businessEntity) {
                // The lookup happens per call, because this class keeps no fields.
                ReportManager reportManager = EJBHelper.getInstance().getEjb(ReportManager.class);
                return reportManager.saveSubreport(businessEntity, getExecutionContext());
            }
        };
    }

}
