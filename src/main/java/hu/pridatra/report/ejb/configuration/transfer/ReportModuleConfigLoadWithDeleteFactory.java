/*
 * Registers the report module's delete-aware configuration loaders by returning one
 * class-to-loader pair for each of three report entity types: Report, ReportDataSource and
 * Subreport.
 */
package hu.pridatra.report.ejb.configuration.transfer;

import hu.pridatra.webdp.api.configuration.transfer.ConfigLoadWithDelete;
import hu.pridatra.webdp.api.configuration.transfer.ConfigLoadWithDeleteFactory;
import hu.pridatra.webdp.api.configuration.transfer.ConfigLoadWithDeleteFactorySupport;
import hu.pridatra.webdp.ejb.configuration.transfer.SimpleConfigLoadWithDelete;
import hu.pridatra.webdp.model.report.Report;
import hu.pridatra.webdp.model.report.ReportDataSource;
import hu.pridatra.webdp.model.report.Subreport;
import hu.pridatra.webdp.util.Pair;

import java.util.HashSet;
import java.util.Set;

@ConfigLoadWithDeleteFactorySupport
public final class ReportModuleConfigLoadWithDeleteFactory implements ConfigLoadWithDeleteFactory {

    @Override
    public Set<Pair<Class<?>, ConfigLoadWithDelete>> getConfigLoadWithDeleteInstances() {
        Set<Pair<Class<?>, ConfigLoadWithDelete>> impls = new HashSet<>();
        // Each entity class is paired with a SimpleConfigLoadWithDelete built for that same class,
        // so adding a new report entity needs both halves of the pair to name it.
        impls.add(new Pair<>(Report.class, new SimpleConfigLoadWithDelete(Report.class)));
        impls.add(new Pair<>(ReportDataSource.class, new SimpleConfigLoadWithDelete(ReportDataSource.class)));
        impls.add(new Pair<>(Subreport.class, new SimpleConfigLoadWithDelete(Subreport.class)));

        return impls;
    }

}
