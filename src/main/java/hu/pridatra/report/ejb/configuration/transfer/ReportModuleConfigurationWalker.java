/*
 * Walks the report module's configuration for transfer. A call with a null entity gathers every
 * Report plus the data sources and, outside rule searches, the subreports each one references.
 * Modification checks go through the shared helper for the same three entity classes. The
 * annotation fixes the load order used when the module's entities are loaded.
 */
package hu.pridatra.report.ejb.configuration.transfer;

import hu.pridatra.webdp.api.repository.Repository;
import hu.pridatra.webdp.ejb.configuration.transfer.CallType;
import hu.pridatra.webdp.ejb.configuration.transfer.walker.ConfigModifiedSearchHelper;
import hu.pridatra.webdp.ejb.configuration.transfer.walker.EntityRelationWalker;
import hu.pridatra.webdp.ejb.core.CrudManager;
import hu.pridatra.webdp.model.configuration.transfer.ModuleSpecific;
import hu.pridatra.webdp.model.configuration.transfer.ModuleSpecificConfigurationWalker;
import hu.pridatra.webdp.model.report.DocxReport;
import hu.pridatra.webdp.model.report.Report;
import hu.pridatra.webdp.model.report.ReportDataSource;
import hu.pridatra.webdp.model.report.Subreport;
import hu.pridatra.webdp.util.EJBHelper;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Load order is Report, then DocxReport, ReportDataSource and Subreport, so reports exist before
 * the data sources and subreports that reference them are loaded.
 */
@ModuleSpecificConfigurationWalker(loadOrder = { Report.class, DocxReport.class, ReportDataSource.class, Subreport.class })
@ModuleSpecific
public class ReportModuleConfigurationWalker extends EntityRelationWalker<Object> {

    public ReportModuleConfigurationWalker() {
        super();
    }

    public ReportModuleConfigurationWalker(Repository repository) {
        super(repository);
    }

    public ReportModuleConfigurationWalker(Repository repository, CallType callType) {
        super(repository, callType);
    }

    @Override
    public Collection<Object> getRelatedEntities(Object e) {
        // A set is used so a data source or subreport reached from several reports is collected
        // once, as decided by the entities' equals.
        Collection<Object> relatedEntities = new HashSet<>();

        // Only the null root call gathers entities; any non-null argument yields an empty
        // collection.
        if (e == null) {
            // The CrudManager is looked up through EJBHelper on each root call, and all reports
            // are loaded with no filter.
            List<Report> reports = EJBHelper.getInstance().getEjb(CrudManager.class).findAll(Report.class);
            relatedEntities.addAll(reports);

            for (Report report : reports) {
                relatedEntities.addAll(report.getDataSources());

                // During a rule search subreports are left out and only reports and their data
                // sources are returned.
                if (!isRuleSearch()) {
                    relatedEntities.addAll(report.getSubreports());
                }
            }
        }

        return relatedEntities;
    }

    @Override
    public String getModule() {
        return "wdpreport";
    }

    @Override
    protected Set<Class<?>> searchForModifiedEntity(Date modificationTime, Long configVersionRevNumber) throws EntityModifiedException {
        // Checks run one by one for Report, ReportDataSource and Subreport, and the method
        // declares EntityModifiedException; after all three calls finish it returns null.
        ConfigModifiedSearchHelper.moduleSpecificEntityModified(Report.class, modificationTime, configVersionRevNumber);
        ConfigModifiedSearchHelper.moduleSpecificEntityModified(ReportDataSource.class, modificationTime, configVersionRevNumber);
        ConfigModifiedSearchHelper.moduleSpecificEntityModified(Subreport.class, modificationTime, configVersionRevNumber);

        return null;
    }

}
