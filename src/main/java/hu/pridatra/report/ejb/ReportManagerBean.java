/*
 * Defines a stateless EJB that stores report definitions and renders them into bytes, either
 * through JasperReports or through a DOCX generator. Every print overload fills in defaults and
 * ends in the eight-argument print. That method validates the report and builds data sources with
 * getResultSet, which runs either a reflectively located custom method or a JPQL query whose
 * placeholders are resolved from a holder entity or from conditions. It then fills and exports the
 * report, optionally stores the output as a document, and writes a rule-log entry. Two caches, one
 * for reports and one for data sources keyed by id, are shared by the lookup methods and kept
 * current by the save and delete methods. The caches are only obtained in init, so every method
 * that touches them relies on the container having run it first.
 */
package hu.pridatra.report.ejb;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import hu.pridatra.report.docxreport.CustomDocxReportGeneratorScanner;
import hu.pridatra.report.docxreport.DocxReportGenerator;
import hu.pridatra.report.docxreport.WebdpDocxReportGenerator;
import hu.pridatra.report.ejb.datasource.WebdpMapCollectionDataSource;
import hu.pridatra.report.util.CustomReportDataSourceScanner;
import hu.pridatra.report.util.ReportFileExtensionUtil;
import hu.pridatra.report.util.XmlForIReportConverterUtil;
import hu.pridatra.webdp.api.authorization.AuthorizationUtil;
import hu.pridatra.webdp.api.authorization.UserAuthorizationManager;
import hu.pridatra.webdp.api.businessentity.BusinessEntityManagerRemote;
import hu.pridatra.webdp.api.businessmethod.MethodExecutionContext;
import hu.pridatra.webdp.api.cache.WebdpCache;
import hu.pridatra.webdp.api.cache.WebdpCacheManager;
import hu.pridatra.webdp.api.document.DocumentManager;
import hu.pridatra.webdp.api.exception.ValidationException;
import hu.pridatra.webdp.api.report.ReportManager;
import hu.pridatra.webdp.api.report.ReportManagerRemote;
import hu.pridatra.webdp.api.rule.RuleLogUtils;
import hu.pridatra.webdp.api.ruleexecutor.RuleExecutor;
import hu.pridatra.webdp.api.rulelog.RuleLogManager;
import hu.pridatra.webdp.api.suggestion.SearchInfo;
import hu.pridatra.webdp.api.suggestion.SearchUtils;
import hu.pridatra.webdp.api.suggestion.Suggestion;
import hu.pridatra.webdp.api.systemproperty.SystemPropertyManager;
import hu.pridatra.webdp.api.systemproperty.SystemPropertyNotFoundException;
import hu.pridatra.webdp.api.univ.UniversalLanguageManager;
import hu.pridatra.webdp.api.user.UserManager;
import hu.pridatra.webdp.api.webdpbusinessmethod.RuleFiringContextFactory;
import hu.pridatra.webdp.ejb.core.AbstractManager;
import hu.pridatra.webdp.model.annotation.ModuleUtils;
import hu.pridatra.webdp.model.businessentity.BusinessEntityDescriptor;
import hu.pridatra.webdp.model.common.AuditedEntity;
import hu.pridatra.webdp.model.common.BusinessEntityHolder;
import hu.pridatra.webdp.model.common.DynamicItemHolder;
import hu.pridatra.webdp.model.document.DocumentEntity;
import hu.pridatra.webdp.model.report.DocxReport;
import hu.pridatra.webdp.model.report.PrintedReport;
import hu.pridatra.webdp.model.report.Report;
import hu.pridatra.webdp.model.report.ReportDataSource;
import hu.pridatra.webdp.model.report.ReportDataSourceIntf;
import hu.pridatra.webdp.model.report.ReportIntf;
import hu.pridatra.webdp.model.report.Subreport;
import hu.pridatra.webdp.model.report.SubreportIntf;
import hu.pridatra.webdp.model.rule.decisiontable.model.Condition;
import hu.pridatra.webdp.model.statemachine.DefaultStateMachine;
import hu.pridatra.webdp.model.user.User;
import hu.pridatra.webdp.util.ApplicationProperties;
import hu.pridatra.webdp.util.Assert;
import hu.pridatra.webdp.util.BaseException;
import hu.pridatra.webdp.util.BeanUtils;
import hu.pridatra.webdp.util.CollectionUtils;
import hu.pridatra.webdp.util.LocaleUtil;
import hu.pridatra.webdp.util.Pair;
import hu.pridatra.webdp.util.ReflectionUtils;
import hu.pridatra.webdp.util.ReportUtil;
import hu.pridatra.webdp.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRVirtualizationHelper;
import net.sf.jasperreports.engine.JRVirtualizer;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.fill.JRSwapFileVirtualizer;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRSwapFile;
import net.sf.jasperreports.engine.xml.JRXmlWriter;
import net.sf.jasperreports.export.PdfExporterConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation class for ReportManager
 *
 * @see ReportManager
 */
@Stateless
@Local(ReportManager.class)
@Remote(ReportManagerRemote.class)
public class ReportManagerBean extends AbstractManager implements ReportManager {

    private static final Logger logger = LoggerFactory.getLogger(ReportManagerBean.class);
    /**
     * Read once when the class is initialised. If the property is absent, the script defaults to
     * "this.print()". It is put into the PDF exporter's properties only for reports that ask for
     * it.
     */
    private static final String PDF_JAVASCRIPT_PROPERTY = ApplicationProperties.getProperty("report_property_pdf_javascript", "this.print()");
    private static final String DEFAULT_LOCALE_PROPERTY = ApplicationProperties.getProperty("default_language");
    /**
     * Falls back to the default language property when no report-specific locale is configured. It
     * is converted to a Locale for the REPORT_LOCALE parameter on every Jasper print.
     */
    private static final String REPORT_LOCALE_PROPERTY = ApplicationProperties.getProperty("report_locale", DEFAULT_LOCALE_PROPERTY);
    /**
     * When set, this URL takes precedence over any applicationUrl passed by the caller when
     * APPLICATION_URL and IMAGE_URL are built.
     */
    private static final String APPLICATION_INTERNAL_URL_PROPERTY = ApplicationProperties.getProperty("application_internal_url");

    /**
     * Delimiters of the $P{name} placeholders in data source JPQL. processParameters replaces each
     * placeholder with a positional "?" and collects the value bound to it.
     */
    private final static String PARAMETER_PREFIX = "$P{";
    private final static String PARAMETER_SUFFIX = "}";

    @EJB
    private SystemPropertyManager systemPropertyManager;

    @EJB
    private BusinessEntityManagerRemote businessEntityManager;

    @EJB
    private DocumentManager documentManager;

    @EJB
    private UniversalLanguageManager univManager;

    @EJB
    private UserManager userManager;

    @EJB
    private UserAuthorizationManager userAuthorizationManager;

    @EJB
    private RuleExecutor ruleExecutor;

    /**
     * Keyed by report id and filled lazily by getReportById and by saveReport. Entries are evicted
     * whenever the report, one of its data sources or one of its subreports is saved or deleted,
     * so the next lookup reloads a current entity.
     */
    private WebdpCache<String, ReportIntf> reportCacheById;

    /**
     * Keyed by data source id and filled by getReportDatasourceById and saveReportDataSource.
     * Entries are evicted on data source and report deletion.
     */
    private WebdpCache<String, ReportDataSourceIntf> reportDataSourceCacheById;

    @EJB
    private WebdpCacheManager cacheManager;

    @EJB
    private RuleLogManager ruleLogManager;

    @PostConstruct
    public void init() {
        // Both caches are looked up by name from the injected cache manager. This can only happen
        // after injection, which is why it sits in the PostConstruct callback rather than in a
        // field initialiser.
        this.reportCacheById = cacheManager.getCache("Report cache by id");
        this.reportDataSourceCacheById = cacheManager.getCache("Report Datasource cache by id");
    }

    /**
     * @param id The id of the required report.
     * @return The printed report.
     * @throws BaseException
     */
    public PrintedReport print(final String id) {
        // Uses the cached lookup. An unknown id yields a null report, which the full print rejects
        // with a BaseException.
        return (print(getReportById(id)));
    }

    /**
     * @param report The required report.
     * @return The printed report.
     * @throws BaseException
     */
    public PrintedReport print(final ReportIntf report) {
        // No conditions, holder entity or URL. The chain ends with printOnlyOriginalReport set to
        // true, so copies and document persistence never apply on this path.
        return (print(report, null, null, null));
    }

    @Override
    public PrintedReport print(final ReportIntf report, final String applicationUrl) {
        // Same as the single-argument form, but the caller's URL can feed APPLICATION_URL unless
        // the internal URL property overrides it.
        return (print(report, null, null, applicationUrl));
    }

    /**
     * @param report                 The required report.
     * @param parametersHolderEntity The holder entity containing the parameters
     * @return The printed report.
     * @throws BaseException
     */
    public PrintedReport print(final ReportIntf report, final BusinessEntityHolder<?> parametersHolderEntity) {
        // The null resolves to the conditions map, so this reaches the report, conditions and
        // holder form and then the four-argument form with no URL.
        return (print(report, null, parametersHolderEntity));
    }

    public PrintedReport print(final ReportIntf report, final BusinessEntityHolder<?> parametersHolderEntity, final String applicationUrl) {
        // Routes to the four-argument form with no conditions, so only holder-based placeholder
        // resolution is available to the data sources.
        return (print(report, null, parametersHolderEntity, applicationUrl));
    }

    /**
     * @param report The required report.
     * @return The printed report.
     * @throws BaseException
     */
    public PrintedReport print(final ReportIntf report, Map<String, List<Condition>> parameterList) {
        return (print(report, parameterList, null, null));
    }

    public PrintedReport print(final ReportIntf report, Map<String, List<Condition>> parameterList, final String applicationUrl) {
        return (print(report, parameterList, null, applicationUrl));
    }

    public PrintedReport print(final ReportIntf report, Map<String, List<Condition>> parameterList, final String applicationUrl, final Boolean printOnlyOriginalReport, final BusinessEntityHolder<?> documentEntity,
                               final MethodExecutionContext methodExecutionContext) {
        // Passes no holder entity, so JPQL data sources resolve their parameters only from the
        // conditions map.
        return (print(report, parameterList, null, applicationUrl, printOnlyOriginalReport, documentEntity, methodExecutionContext));
    }

    /**
     * @param report The required report.
     * @return The printed report.
     * @throws BaseException
     */
    public PrintedReport print(final ReportIntf report, Map<String, List<Condition>> parameterList, final BusinessEntityHolder<?> parametersHolderEntity) {
        // The URL is left null, so APPLICATION_URL is set only when the internal URL property is
        // configured.
        return (print(report, parameterList, parametersHolderEntity, null));
    }

    /**
     * @param report                 The required report.
     * @param parameterList          parameters for custom datasources.
     * @param parametersHolderEntity The holder entity containing the parameters
     * @param applicationUrl         The application URL
     * @return The printed report.
     * @throws BaseException
     */
    public PrintedReport print(final ReportIntf report, final Map<String, List<Condition>> parameterList, final BusinessEntityHolder<?> parametersHolderEntity,
                               final String applicationUrl) {
        // Forces printOnlyOriginalReport to true and passes no document entity or execution
        // context. This skips the copies logic and persistence, which would otherwise require a
        // non-null context.
        return print(report, parameterList, parametersHolderEntity, applicationUrl, true, null, null);
    }

    /**
     * @param report              The required report.
     * @param parameterList       parameters for custom datasources.
     * @param parametersHolderEntity The holder entity containing the parameters
     * @param applicationUrl      The application URL
     * @param printOnlyOriginalReport If true, then returns only the original report.
     * @param documentEntity      The document entity.
     * @param methodExecutionContext execution context
     * @return The printed report.
     * @throws BaseException
     */
    public PrintedReport print(final ReportIntf report, final Map<String, List<Condition>> parameterList, final BusinessEntityHolder<?> parametersHolderEntity,
                               final String applicationUrl, final Boolean printOnlyOriginalReport, final BusinessEntityHolder<?> documentEntity, final MethodExecutionContext methodExecutionContext) {
        // No extra parameters. Only the execution context's own additional report parameters, if
        // any, reach the Jasper parameter map.
        return (print(report, parameterList, parametersHolderEntity, applicationUrl, printOnlyOriginalReport, documentEntity, null, methodExecutionContext));
    }

    /**
     * @param report              The required report.
     * @param parameterList       parameters for custom datasources.
     * @param parametersHolderEntity The holder entity containing the parameters
     * @param applicationUrl      The application URL
     * @param printOnlyOriginalReport If true, then returns only the original report.
     * @param documentEntity      The document entity.
     * @param additionalParameters The additional parameters.
     * @param methodExecutionContext execution context
     * @return The printed report.
     * @throws BaseException
     */
    @SuppressWarnings("unchecked")
    public PrintedReport print(final ReportIntf report, Map<String, List<Condition>> parameterList, final BusinessEntityHolder<?> parametersHolderEntity,
                               final String applicationUrl, final Boolean printOnlyOriginalReport, final BusinessEntityHolder<?> documentEntity,
                               final Map<String, Object> additionalParameters, final MethodExecutionContext methodExecutionContext) {

        // The instanceof test is safe before the null check, because instanceof on null is false.
        // A null report therefore still reaches the explicit check below.
        boolean isDocxReport = (report instanceof DocxReport);

        if (report == null)
            throw new BaseException("Report must be not null!");

        // DOCX reports may have no data sources, because a custom generator can supply the data.
        // Jasper reports need at least one data source, including a main one.
        if (!isDocxReport && CollectionUtils.isEmpty(report.getDataSources()))
            throw new BaseException("Report datasources must be not null and not empty!");

        // Both report kinds need template bytes: the Jasper template is filled from them, and the
        // DOCX generator receives the same report.
        if (report.getResourceBytes() == null || report.getResourceBytes().length == 0)
            throw new BaseException("Report template file must be not null and not empty!");

        if (parameterList == null) {
            // Replaced with an empty map so the per-data-source lookups by reference name below,
            // and in the DOCX path, can call get without a null check.
            parameterList = Maps.newHashMap();
        }

        logger.info("Print report " + report.getReferenceName());

        /* DOCX report generation */
        if (isDocxReport) {
            // The DOCX path returns here, so none of the Jasper parameters, the virtualizer or the
            // copies handling below applies to it.
            return generateDocxReport((DocxReport) report, parameterList, parametersHolderEntity, documentEntity, applicationUrl, printOnlyOriginalReport, methodExecutionContext);
        }
        /* JASPER report generation */
        String dataSourceParameterPostfix = null;
        try {
            // A missing property is swallowed and an empty value falls back to "_DS". With the
            // default, a non-main data source named ITEMS is passed to the template as parameter
            // ITEMS_DS.
            dataSourceParameterPostfix = systemPropertyManager.getSystemProperty("data_source_postfix").getValue();
        } catch (SystemPropertyNotFoundException spnfe) {

        }
        if (StringUtils.isEmpty(dataSourceParameterPostfix)) {
            dataSourceParameterPostfix = "_DS";
        }

        WebdpMapCollectionDataSource source = null;
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Order matters: the execution context's parameters go in first, the explicit
        // additionalParameters overwrite equal keys, and the fixed keys set afterwards overwrite
        // both.
        if (methodExecutionContext != null && !methodExecutionContext.getAdditionalReportParameters().isEmpty()) {
            parameters.putAll(methodExecutionContext.getAdditionalReportParameters());
        }
        if (CollectionUtils.isNotEmpty(additionalParameters)) {
            parameters.putAll(additionalParameters);
        }
        parameters.put("REPORT_LOCALE", LocaleUtil.langToLocale(REPORT_LOCALE_PROPERTY));

        Date sysdate = null;
        try {
            // The system date is optional: a missing property leaves it null, and WDP_SYSDATE is
            // then simply absent from the parameters.
            sysdate = systemPropertyManager.getPropertyValueAsDate("wdp", "sysdate", "sysdate");
        } catch (SystemPropertyNotFoundException spnfe) {
        }
        if (sysdate != null) {
            parameters.put("WDP_SYSDATE", sysdate);
        }

        String url = null;
        if (StringUtils.isNotEmpty(applicationUrl)) {
            url = applicationUrl;
        }
        // The internal URL property is checked after the caller's URL, so a configured internal
        // URL always wins.
        if (StringUtils.isNotEmpty(APPLICATION_INTERNAL_URL_PROPERTY)) {
            url = APPLICATION_INTERNAL_URL_PROPERTY;
        }
        if (StringUtils.isNotEmpty(url)) {
            url = url + (url.endsWith("/") ? "" : "/");
            parameters.put("APPLICATION_URL", url);
            parameters.put("IMAGE_URL", url + "icon/image?iconKey=");
        }
        if (methodExecutionContext != null && methodExecutionContext.getUserId() != null) {
            // The user is looked up only when the context carries a user id. The result is
            // dereferenced directly, so the id must belong to an existing user.
            User user = userManager.findUserById(methodExecutionContext.getUserId());
            parameters.put("USER_ID", user.getId());
            parameters.put("USER_LOGIN_NAME", user.getLoginName());
            parameters.put("USER_NAME", user.getName());
            parameters.put("USER_EMAIL", user.getEmail());
        }

        for (ReportDataSourceIntf dataSource : report.getDataSources()) {
            // Each data source runs its own query, with the conditions stored under its reference
            // name and with the shared holder entity and context.
            WebdpMapCollectionDataSource collectionDataSource = new WebdpMapCollectionDataSource(getResultSet(dataSource, parameterList.get(dataSource.getReferenceName()), parametersHolderEntity, methodExecutionContext));

            // the main data source is filled directly, the others are passed as parameters
            if (dataSource.getMainDataSource()) {
                // If several data sources are flagged as main, the one visited last in the set's
                // iteration order becomes the fill source.
                source = collectionDataSource;
            } else {
                parameters.put(dataSource.getReferenceName() + dataSourceParameterPostfix, collectionDataSource);
            }
            if (parameterList != null) {
                // Each condition is also exposed to the template as "<referenceName>.<variable
                // with operator>", so a template can print the filter values that were applied.
                List<Condition> conditions = parameterList.get(dataSource.getReferenceName());
                if (conditions != null) {
                    for (Condition condition : conditions) {
                        parameters.put(dataSource.getReferenceName() + "." + ReportUtil.getParameterNameWithOperator(condition.getVariable()), condition.getValue());
                    }
                }
            }
        }

        if (source == null) {
            // Jasper filling needs a main data source. A report whose data sources are all
            // non-main fails here, before any template work.
            throw new BaseException("wdpreport/primary_datasource_not_set", new Object[0]);
        }

        JRVirtualizer virtualizer = null;

        // setup virtualizer which avoids out of memory exception
        // first get max page settings
        String maxPagesString = ApplicationProperties.getProperty("report_max_pages_in_memory");
        // Virtualisation is enabled only when report_max_pages_in_memory is set. Pages beyond that
        // count are swapped to a file. A non-numeric value throws NumberFormatException here,
        // outside the try block, so no rule-log entry is written for it.
        if (StringUtils.isNotEmpty(maxPagesString)) {

            // if maxPagesString is not empty create swap file and set the maxPages
            Integer maxPages = Integer.parseInt(maxPagesString);
            String swapFileDirectory = ApplicationProperties.getProperty("report_swap_file_directory", "./");
            // Block size and grow count default to 2048 and 1024 when not configured, and the swap
            // directory defaults to the working directory.
            int blockSize = Integer.parseInt(ApplicationProperties.getProperty("report_swap_file_block_size", "2048"));
            int growCount = Integer.parseInt(ApplicationProperties.getProperty("report_swap_file_grow_count", "1024"));

            logger.debug("Virtualizer - pages: " + maxPages + ", " +
                    "directory: " + swapFileDirectory + ", " +
                    "file block size: " + blockSize + ", " +
                    "file grow count: " + growCount);
            JRSwapFile swapFile = new JRSwapFile(swapFileDirectory, blockSize, growCount);
            virtualizer = new JRSwapFileVirtualizer(maxPages, swapFile, true);
            // The virtualizer is bound to the current thread and also passed as
            // REPORT_VIRTUALIZER. The finally block clears the thread binding and cleans up the
            // swap file, so a pooled thread does not keep it.
            JRVirtualizationHelper.setThreadVirtualizer(virtualizer);
            parameters.put("REPORT_VIRTUALIZER", virtualizer);
            parameters.put("IS_IGNORE_PAGINATION", false);
        }

        // if there are subreports, then add them to the parameter list
        for (Subreport subreport : report.getSubreports()) {
            if (subreport.getResourceBytes() != null && subreport.getResourceBytes().length > 0) {
                // Each subreport with a template is passed as a stream under "<referenceName>_SR",
                // for example HEADER_SR. Subreports without bytes are skipped, so the template
                // sees no parameter for them.
                parameters.put(subreport.getReferenceName() + "_SR", new ByteArrayInputStream(subreport.getResourceBytes()));
            }
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(report.getResourceBytes());
        JRExporter exporter = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Created before filling so that the persisted document id and the output bytes can be
        // attached later on the same object.
        PrintedReport printedReport = new PrintedReport(report, parameterList);
        try {
            logger.debug("Start fill original report");
            // Fills the main template from the main data source. Every other data source and
            // subreport travels in the parameter map.
            JasperPrint originalJasperPrint = JasperFillManager.fillReport(bis, parameters, source);
            logger.debug("End fill original report, number of pages: " + originalJasperPrint.getPages().size());

            logger.debug("Start export original report");
            // The exporter type is chosen from the report's output extension, so the same filled
            // print can become PDF or another format.
            exporter = ReportFileExtensionUtil.getJasperExporter(report.getOutExtension());
            exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, originalJasperPrint);

            // only pdf exporting corresponds javascript scripting inside report

            if (!printOnlyOriginalReport && exporter instanceof JRPdfExporter && report.getPropertyPdfJavascript()) {
                ((JRPdfExporter) exporter).getExporterContext().getJasperReportsContext().getProperties()
                    .put(PdfExporterConfiguration.PROPERTY_PDF_JAVASCRIPT, PDF_JAVASCRIPT_PROPERTY);
            }

            exporter.exportReport();
            logger.debug("End export original report");

            byte[] binaryPrintedReport = baos.toByteArray();

            // Persistence needs printOnlyOriginalReport false and persistToDb true. It stores the
            // single-copy bytes, before any copies are added, and requires a non-null execution
            // context.
            if (!printOnlyOriginalReport && Boolean.TRUE.equals(report.getPersistToDb())) {
                logger.debug("Persist original report as document");
                DocumentEntity savedDocument = persistReportAsDocument(report, documentEntity, parameterList, binaryPrintedReport, methodExecutionContext);
                printedReport.setDocumentId(savedDocument.getId());
            }

            // check if number of copy is in the report setting
            Integer copies = (report.getCopies() != null ? report.getCopies().intValue() : 1);
            if (printOnlyOriginalReport || copies == 1) {
                // we just return with the general document exporter created system document
                // the default number is 1
                printedReport.setPrintedReport(binaryPrintedReport);
            }
            else {
                // The page list is copied before pages are added, because addPage appends to the
                // same list that getPages returns. Iterating that list while extending it would
                // fail.
                List<JRPrintPage> pages = Lists.newArrayList(originalJasperPrint.getPages());
                if (CollectionUtils.isNotEmpty(pages)) {
                    logger.debug("Add pages to copied report");
                    // for every copied report we have to add pages
                    for (int i=0; i<copies-1; i++) {
                        for (JRPrintPage page : pages) {
                            originalJasperPrint.addPage(page);
                        }
                    }

                    // and reexport due to the modification
                    logger.debug("Start export copied report");
                    // The buffer is reset so the second export replaces, rather than appends to,
                    // the bytes of the first export.
                    baos.reset();
                    exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);
                    exporter.setParameter(JRExporterParameter.JASPER_PRINT, originalJasperPrint);
                    // only pdf exporting corresponds javascript scripting inside report
                    if (exporter instanceof JRPdfExporter && report.getPropertyPdfJavascript()) {
                        ((JRPdfExporter) exporter).getExporterContext().getJasperReportsContext().getProperties()
                            .put(PdfExporterConfiguration.PROPERTY_PDF_JAVASCRIPT, PDF_JAVASCRIPT_PROPERTY);
                    }
                    exporter.exportReport();
                    logger.debug("End export copied report");
                    printedReport.setPrintedReport(baos.toByteArray());
                }
            }
            // The success entry links to the report. When no document entity is given, it records
            // the literal text null for both the entity type and the id.
            ruleLogManager.log(String.format("Report %s printed with on entity %s with id %s",
                RuleLogUtils.getRuleHtmlRef(report.getBusinessEntityDescriptorId(), report.getId(), applicationUrl),
                documentEntity == null ? "null" : documentEntity.getBusinessEntityDescriptorId(), documentEntity == null ? "null" : documentEntity.getId()));
            return printedReport;
        } catch (Exception e) {
            logger.error("", e);
            // Failures are recorded through the new-transaction logging call and then rethrown
            // wrapped in a BaseException, so callers see a single exception type.
            ruleLogManager.logInNewTransaction(String.format("Report %s printing failed with on entity %s with id %s",
                RuleLogUtils.getRuleHtmlRef(report.getBusinessEntityDescriptorId(), report.getId(), applicationUrl),
                documentEntity == null ? "null" : documentEntity.getBusinessEntityDescriptorId(), documentEntity == null ? "null" : documentEntity.getId()));
            throw new BaseException(e);
        } finally {
            // Undoes the JavaScript property on every path, including failures, so the setting
            // does not stay behind on the exporter context for later exports.
            if (exporter instanceof JRPdfExporter) {
                ((JRPdfExporter) exporter).getExporterContext().getJasperReportsContext().getProperties()
                    .remove(PdfExporterConfiguration.PROPERTY_PDF_JAVASCRIPT);
                logger.debug("PdfExporterConfiguration.PROPERTY_PDF_JAVASCRIPT - remove");
            }
            if (virtualizer != null) {
                JRVirtualizationHelper.clearThreadVirtualizer();
                virtualizer.cleanup();
                logger.debug("Virtualizer - cleanup");
            }
            try {
                // Closing byte-array streams has no effect on their contents. Any IOException is
                // only logged, so it cannot mask the result or the original exception.
                baos.close();
                bis.close();
            } catch (IOException e) {
                logger.error("", e);
            }
        }
    }

    /**
     * DOCX report generation
     *
     */
    private PrintedReport generateDocxReport(DocxReport report, Map<String, List<Condition>> parameterList, BusinessEntityHolder<?> parametersHolderEntity,
                                             BusinessEntityHolder<?> documentEntity, String applicationUrl, Boolean printOnlyOriginalReport, MethodExecutionContext methodExecutionContext) {
        try {
            DocxReportGenerator docxReportGenerator;
            // Exactly one data source means the generic generator over that source's result set.
            // Zero or several data sources require a custom generator class registered for the
            // report's business entity type.
            if (report.getDataSources() != null && report.getDataSources().size() == 1) {
                ReportDataSource dataSource = report.getDataSources().iterator().next();
                docxReportGenerator = new WebdpDocxReportGenerator(getResultSet(dataSource, parameterList.get(dataSource.getReferenceName()), parametersHolderEntity, methodExecutionContext));
            } else {
                Class<? extends DocxReportGenerator> generatorClass = CustomDocxReportGeneratorScanner.getInstance()
                        .getCustomDocxReportGenerator(report.getBusinessEntityDescriptor());
                if (generatorClass == null) {
                    // This BaseException is thrown inside the try block, so the catch block below
                    // logs it to the rule log and wraps it once more.
                    throw new BaseException("Missing generator class for " + report.getBusinessEntityDescriptor().getId() + " entity!");
                }
                // The custom generator is created through its no-argument constructor for each
                // print, so it must not depend on state from earlier calls.
                docxReportGenerator = generatorClass.newInstance();
            }
            // The generator receives the full conditions map and the context. Unlike the Jasper
            // path, no locale, URL or user parameters are prepared here.
            byte[] binaryPrintedReport = docxReportGenerator.generate(report, parameterList, methodExecutionContext);
            PrintedReport printedReport = new PrintedReport(report, parameterList);
            printedReport.setPrintedReport(binaryPrintedReport);
            // Follows the same persistence rule as the Jasper path. The copies setting is not
            // applied to DOCX output.
            if (!printOnlyOriginalReport && Boolean.TRUE.equals(report.getPersistToDb())) {
                logger.debug("Persist DOCX report as document");
                DocumentEntity savedDocument = persistReportAsDocument(report, documentEntity, parameterList, binaryPrintedReport, methodExecutionContext);
                printedReport.setDocumentId(savedDocument.getId());
            }
            ruleLogManager.log(String.format("Report %s printed with on entity %s with id %s",
                RuleLogUtils.getRuleHtmlRef(report.getBusinessEntityDescriptorId(), report.getId(), applicationUrl),
                documentEntity == null ? "null" : documentEntity.getBusinessEntityDescriptorId(), documentEntity == null ? "null" : documentEntity.getId()));
            return printedReport;
        } catch (Exception e) {
            logger.error("", e);
            ruleLogManager.logInNewTransaction(String.format("Report %s printing failed with on entity %s with id %s",
                RuleLogUtils.getRuleHtmlRef(report.getBusinessEntityDescriptorId(), report.getId(), applicationUrl),
                documentEntity == null ? "null" : documentEntity.getBusinessEntityDescriptorId(), documentEntity == null ? "null" : documentEntity.getId()));
            throw new BaseException(e);
        }
    }


    /**
     * Creates a system document from the generated report file
     *
     */
    private DocumentEntity persistReportAsDocument(ReportIntf report, BusinessEntityHolder<?> entity, Map<String, List<Condition>> parameterList, byte[] content, MethodExecutionContext methodExecutionContext) {
        Assert.notNull(report);
        Assert.notNull(content);
        Assert.notNull(methodExecutionContext);
        // The filename is built by ReportUtil using the rule executor. A deep clone of the entity
        // is passed, so the caller's instance is not the one handed to rule evaluation.
        String filename =
                ReportUtil.createFilename(report, entity != null ? (BusinessEntityHolder<?>) BeanUtils.deepCloneBean(entity) : null, parameterList, ruleExecutor,
                        RuleFiringContextFactory.createRuleFiringContext(methodExecutionContext), true);

        // The document's owner type is the entity's own descriptor when an entity is given,
        // otherwise the report's descriptor. That type selects which document descriptor is used.
        BusinessEntityDescriptor descriptor =
                entity == null ? report.getBusinessEntityDescriptor() : businessEntityManager.getBusinessEntityById(entity.getBusinessEntityDescriptorId());
        BusinessEntityDescriptor documentDescriptor =
                businessEntityManager.getReportDocumentDescriptorByEntity(descriptor.getId());
        try {
            // The document class comes from the document descriptor and is created reflectively.
            // That class must be a DocumentEntity with an accessible no-argument constructor.
            DocumentEntity documentEntity = (DocumentEntity) documentDescriptor.getJavaClass().newInstance();
            documentEntity.setBusinessEntityDescriptorId(documentDescriptor.getId());
            documentEntity.setState(DefaultStateMachine.Status.CREATED.name());
            // Stores the owning entity's id as text. It is null when there is no entity or when
            // the entity has not been saved yet.
            documentEntity.setEntityId(entity == null || entity.getId() == null ? null : entity.getId().toString());
            documentEntity.setBusinessEntityDescriptor(descriptor);
            documentEntity.setDocumentType(report.getDocumentType());
            documentEntity.setFileName(filename);
            documentEntity.setUnsavedFile(content);
            documentEntity.setTemporaryDoc(false);
            documentEntity.setReportId(report.generateId());

            // The title is resolved from the report's display-name key in the fixed "hu" language,
            // regardless of the report's own language.
            documentEntity.setTitle(univManager.getValue(report.getDisplayNameUniv(), "hu", new Object[0]));

            documentEntity.setLanguage(report.getLanguage());

            // The document manager performs the actual save, and its returned entity supplies the
            // id that print stores on the PrintedReport.
            return (DocumentEntity) documentManager.saveDocument(documentEntity, methodExecutionContext);
        } catch (InstantiationException e) {
            throw new BaseException(e);
        } catch (IllegalAccessException e) {
            throw new BaseException(e);
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * hu.pridatra.webdp.api.report.ReportManager#getReportById(java.lang.String)
     */
    public ReportIntf getReportById(final String id) {
        // Defaults to using the cache.
        return getReportById(id, true);
    }

    public ReportIntf getReportById(final String id, final boolean useCache) {
        // With useCache false, the cache is neither read nor written and no existing entry is
        // evicted.
        ReportIntf report = (useCache ? reportCacheById.get(id) : null);

        if (report == null) {
            // Misses that return null are not cached, so an unknown id queries the database on
            // every call.
            report = find(Report.class, id);

            if (report != null && useCache) {
                reportCacheById.put(report.getId(), report);
            }
        }

        return (report);
    }

    public ReportIntf getReportByName(String referenceName, String businessEntityDescriptorId) {
        return getReportByName(referenceName, businessEntityDescriptorId, false);
    }

    public ReportIntf getReportByName(String referenceName, String businessEntityDescriptorId, boolean onlyCurrentLevel) {
        Assert.hasText(referenceName);
        Assert.hasText(businessEntityDescriptorId);
        final BusinessEntityDescriptor currentDesc = businessEntityManager.getBusinessEntityById(businessEntityDescriptorId);
        // Report ids have the form "<descriptorId>/<referenceName>". If the descriptor's own id
        // has no match, the parent chain is searched. For example, "invoice/summary" is tried
        // first and then "document/summary" when invoice's parent is document.
        ReportIntf report = getReportById(businessEntityDescriptorId + "/" + referenceName);
        // The starting descriptor is dereferenced, so businessEntityDescriptorId must name an
        // existing descriptor.
        if (report == null && !onlyCurrentLevel && currentDesc.getParent() != null) {
            BusinessEntityDescriptor parentDesc = businessEntityManager.getBusinessEntityById(currentDesc.getParent().getId());
            while (parentDesc != null) {
                report = getReportById(parentDesc.getId() + "/" + referenceName);
                // Stops at the first ancestor that has the report, or at the root. In the second
                // case report stays null.
                if (report == null && parentDesc.getParent() != null) {
                    parentDesc = businessEntityManager.getBusinessEntityById(parentDesc.getParent().getId());
                } else {
                    break;
                }
            }
        }
        return (report);
    }

    public ReportDataSourceIntf getReportDatasourceById(String id) {
        // Uses the same lazy cache pattern as report lookup, but always caches what it finds.
        ReportDataSourceIntf reportDataSource = reportDataSourceCacheById.get(id);

        if (reportDataSource == null) {
            reportDataSource = find(ReportDataSource.class, id);

            if (reportDataSource != null) {
                reportDataSourceCacheById.put(reportDataSource.getId(), reportDataSource);
            }
        }

        return (reportDataSource);
    }

    @SuppressWarnings("unchecked")
    private String processParameters(final String jpql, final List<Object> parameterValues, final BusinessEntityHolder<?> parametersHolderEntity) {
        // Returns the text unchanged and leaves the list untouched when there is no JPQL or no
        // list to collect values into.
        if (StringUtils.isEmpty(jpql) || parameterValues == null) {
            return (jpql);
        }

        // The list is an output parameter. It is cleared so its order matches the "?" markers in
        // the returned query.
        parameterValues.clear();

        final StringBuilder jpqlBuilder = new StringBuilder(jpql);

        int startIndex = jpqlBuilder.indexOf(PARAMETER_PREFIX);
        int endIndex = 0;
        String parameterName = null;

        final Map<String, Object> parameters = new HashMap<String, Object>();

        // Each pass handles the first remaining placeholder. For example, "x = $P{customer.id} or
        // y = $P{customer.id}" becomes "x = ? or y = ?" with the value bound twice. Every "$P{"
        // must be closed by a "}", otherwise substring throws.
        while (startIndex != -1) {
            endIndex = jpqlBuilder.indexOf(PARAMETER_SUFFIX, startIndex);
            parameterName = jpqlBuilder.substring(startIndex + PARAMETER_PREFIX.length(), endIndex);

            Object parameterValue = parameters.get(parameterName);

            // Resolved values are memoised per name within this call, but a null result is not,
            // because get cannot tell a cached null from a miss. Such names are resolved again on
            // each occurrence.
            if (parameterValue == null) {
                try {
                    parameterValue = getParameterValue(parameterName, parametersHolderEntity);
                    parameters.put(parameterName, parameterValue);
                } catch (final Exception e) {
                    throw new BaseException(e);
                }
            }
            parameterValues.add(parameterValue);
            jpqlBuilder.replace(startIndex, endIndex + PARAMETER_SUFFIX.length(), "?");

            // The search restarts from the beginning. Replaced placeholders become "?", which
            // never matches the prefix, so the loop ends once all placeholders are consumed.
            startIndex = jpqlBuilder.indexOf(PARAMETER_PREFIX);
        }

        return (jpqlBuilder.toString());
    }

    private Object getParameterValue(final String parameterName, final BusinessEntityHolder<?> parametersHolderEntity) {
        // Returns null for an empty name or a missing holder, and the JPQL then binds null.
        if (StringUtils.isEmpty(parameterName) || parametersHolderEntity == null) {
            return (null);
        }

        // The name is a dotted getter path. For example, "customer.address.city" calls
        // getCustomer, getAddress and getCity in turn. An intermediate null stops the walk and
        // returns null.
        final String[] propertyNames = parameterName.split("\\.");
        Object value = parametersHolderEntity;

        for (int i = 0; i < propertyNames.length && value != null; i++) {
            Method method = null;

            try {
                method = value.getClass().getMethod("get" + StringUtils.firstLetterUpper(propertyNames[i]));
                value = method.invoke(value);
            } catch (final InvocationTargetException ex) {
                // When a getter after the first segment throws, the holder is reloaded with fetch
                // joins for the segments before it, and the walk restarts from the reloaded
                // entity. A failure on the first segment is rethrown.
                if (i > 0) {
                    // reload the holder with the associations up to the previous one fetched, then retry from it
                    String fetchJoins = "";
                    for (int j = 0; j < i; j++) {
                        // For a failure on the third segment of "customer.address.city", this
                        // builds " left join fetch entity.customer p0 left join fetch p0.address
                        // p1".
                        fetchJoins += " left join fetch " + (j == 0 ? "entity" : "p" + (j - 1)) + "." + propertyNames[j] + " p" + j;
                    }
                    final List<?> list = runJPQLQuery(
                            "select entity from " + parametersHolderEntity.getClass().getName() + " entity" + fetchJoins +
                                    " where entity.id = ?", new Object[] { parametersHolderEntity.getId() });
                    // Assumes the holder's id still matches a row, since the first result is taken
                    // without a check.
                    value = list.get(0);
                    // Set to -1 so that the loop's increment restarts the walk at the first
                    // segment.
                    i = -1;
                } else {
                    throw new BaseException(ex);
                }
            } catch (final NoSuchMethodException e) {
                // A missing getter on a dynamic-item holder falls back to looking up the whole
                // dotted name, not just the current segment, in its dynamic field map. An unknown
                // name fails with "Cannot find parameter".
                if (method == null && parametersHolderEntity instanceof DynamicItemHolder<?>) {
                    final DynamicItemHolder<?> dynamicItemHolder = (DynamicItemHolder<?>) parametersHolderEntity;
                    if (dynamicItemHolder.getDynamicFieldMap() != null && dynamicItemHolder.getDynamicFieldMap().containsKey(parameterName)) {
                        value = dynamicItemHolder.getDynamicFieldMap().get(parameterName);
                    } else {
                        throw new BaseException("Cannot find parameter: " + parameterName);
                    }
                } else {
                    throw new BaseException(e);
                }
            } catch (final Exception e) {
                throw new BaseException(e);
            }
        }

        return (value);
    }

    public List<Map<String, ?>> getResultSet(ReportDataSourceIntf dataSource) {
        // No conditions, holder or context, so a JPQL source runs through the condition-based
        // branch with no filters.
        return getResultSet(dataSource, null, null, null);
    }

    /**
     * {@inheritDoc}
     */
    public List<Map<String, ?>> getResultSet(ReportDataSourceIntf dataSource, final BusinessEntityHolder<?> parametersHolderEntity) {
        return (getResultSet(dataSource, null, parametersHolderEntity, null));
    }

    /**
     * {@inheritDoc}
     */
    public List<Map<String, ?>> getResultSet(ReportDataSourceIntf dataSource, List<Condition> parameterList) {
        return (getResultSet(dataSource, parameterList, null, null));
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, ?>> getResultSet(ReportDataSourceIntf dataSource, List<Condition> parameterList, final BusinessEntityHolder<?> parametersHolderEntity, MethodExecutionContext methodExecutionContext) {

        // A null data source yields an empty, mutable list instead of an error.
        if (dataSource == null) {
            return new ArrayList<Map<String, ?>>();
        }

        // A custom implementation takes priority over JPQL. The key has the form "<class
        // name>/<method name>". A new instance of the declaring class is created for each call and
        // receives the data source, its conditions and the context, but not the holder entity.
        if (StringUtils.isNotEmpty(dataSource.getImplementationMethodName())) {
            try {
                final Method customDataSourceMethod = getCustomDataSourceMethod(dataSource.getImplementationMethodName());
                final Object implementationInstance = customDataSourceMethod.getDeclaringClass().newInstance();
                return (List<Map<String, ?>>) ReflectionUtils.invokeMethod(customDataSourceMethod, implementationInstance,
                        new Object[] { dataSource, parameterList, methodExecutionContext });
            } catch (final InstantiationException e) {
                throw new BaseException(e);
            } catch (final IllegalAccessException e) {
                throw new BaseException(e);
            }
        }

        // Without a custom method or JPQL, the data source simply contributes no rows.
        if (StringUtils.isEmpty(dataSource.getJpql())) {
            return new ArrayList<Map<String, ?>>();
        }

        List<Map<String, ?>> result;

        // Holder-based $P{} placeholders are used only when the owning report needs a selector
        // before printing and a holder is supplied. Otherwise the conditions drive named
        // parameters through CustomReportParameterUtil. The data source's report must not be null.
        if (dataSource.getReport().getNeedSelectorBeforePrint() && parametersHolderEntity != null) {
            final List<Object> parameterValues = new ArrayList<Object>();
            final String jpql = processParameters(dataSource.getJpql(), parameterValues, parametersHolderEntity);
            logger.debug(jpql, " ReportDataSource jpql");
            // Values are bound positionally, in the order the placeholders appeared in the
            // original JPQL.
            result = runJPQLQuery(jpql, parameterValues.toArray());
        } else {
            final Map<String, Object> parameterValues = Maps.newHashMap();
            // The helper rewrites the query and fills parameterValues with the names it binds. The
            // result is run with a named-parameter map.
            final String jpql = CustomReportParameterUtil.processCustomFilterParameters(dataSource.getJpql(), parameterList, parameterValues);
            logger.debug(jpql, " ReportDataSource jpql");
            result = runJPQLQuery(jpql, parameterValues);
        }

        return result;
    }

    private Method getCustomDataSourceMethod(final String methodKey) {
        Method method = null;

        if (StringUtils.isNotEmpty(methodKey)) {
            // Only keys that split into exactly two parts are resolved. For example,
            // "com.example.Rows/load" looks up a public method load(ReportDataSourceIntf, List,
            // MethodExecutionContext) on that class. Any other key returns null.
            final String[] methodKeyParts = methodKey.split("/");

            if (methodKeyParts.length == 2) {
                try {
                    // Class loading and method lookup failures, such as an unknown class or a
                    // wrong signature, surface as BaseException.
                    final Class<?> methodClass = Class.forName(methodKeyParts[0]);
                    method = methodClass.getMethod(methodKeyParts[1],
                            ReportDataSourceIntf.class,
                            List.class,
                            MethodExecutionContext.class);
                } catch (final Exception e) {
                    throw new BaseException(e);
                }
            }
        }
        return method;
    }

    /**
     * @param report The required report.
     * @return The datasources of the report, which contains generated xml.
     * @throws BaseException
     */
    @Override
    public Set<? extends ReportDataSourceIntf> generateDataSourcesXml(ReportIntf report) {
        return generateDataSourcesXml(report, (BusinessEntityHolder<?>) null);
    }

    public Set<? extends ReportDataSourceIntf> generateDataSourcesXml(ReportIntf report, Map<String, List<Condition>> parameterList) {
        // Updates the report's own data source objects in place and returns the same set.
        // parameterList must not be null, since it is read for every source.
        Set<? extends ReportDataSourceIntf> dataSources = report.getDataSources();
        for (Iterator<? extends ReportDataSourceIntf> i = dataSources.iterator(); i.hasNext(); ) {
            final ReportDataSourceIntf dataSource = i.next();
            generateXml(dataSource, parameterList.get(dataSource.getReferenceName()));
        }

        return (dataSources);
    }

    public Set<? extends ReportDataSourceIntf> generateDataSourcesXml(ReportIntf report, BusinessEntityHolder<?> parametersHolderEntity) {
        // Every data source is resolved against the same holder entity.
        Set<? extends ReportDataSourceIntf> dataSources = report.getDataSources();
        for (Iterator<? extends ReportDataSourceIntf> i = dataSources.iterator(); i.hasNext(); ) {
            final ReportDataSourceIntf dataSource = i.next();
            generateXml(dataSource, parametersHolderEntity);
        }
        return (dataSources);
    }

    /**
     * @param dataSource The required datasource.
     * @return The datasource, which contains generated xml.
     * @throws BaseException
     */
    @Override
    public ReportDataSourceIntf generateXml(ReportDataSourceIntf dataSource) {
        // With no holder entity, JPQL sources use the condition-based branch with no conditions.
        return generateXml(dataSource, (BusinessEntityHolder<?>) null);
    }

    public ReportDataSourceIntf generateXml(ReportDataSourceIntf dataSource, List<Condition> parameterList) {
        // Only sets the generated XML on the object. Nothing is saved here.
        dataSource.setGeneratedXml(XmlForIReportConverterUtil.generateXmlFromDataSource(getResultSet(dataSource, parameterList)));
        return (dataSource);
    }

    public ReportDataSourceIntf generateXml(ReportDataSourceIntf dataSource, final BusinessEntityHolder<?> parametersHolderEntity) {
        dataSource.setGeneratedXml(XmlForIReportConverterUtil.generateXmlFromDataSource(getResultSet(dataSource, parametersHolderEntity)));
        return (dataSource);
    }

    public Class<? extends ReportIntf> getReportInterfaceClass() {
        return Report.class;
    }

    public Class<? extends ReportDataSourceIntf> getReportDataSourceInterfaceClass() {
        return ReportDataSource.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ReportIntf saveReport(final ReportIntf report, MethodExecutionContext executionContext) {
        // Only the concrete Report entity can be persisted, because the save and the cache work
        // with that type.
        if (!(report instanceof Report)) {
            throw new BaseException("report must be an instance of Report!");
        }

        if (report.getReportResourceUploaded() == null) {
            // Defaulting to false keeps the extension check below from unboxing null.
            report.setReportResourceUploaded(false);
        }

        // Evaluated before saving, because saving assigns the id. A new report marked as
        // overwritten has its subreports and data sources copied onto the saved report. Both sets
        // are also captured before the save.
        final boolean createSubreportsAndDataSources = (report.getId() == null && report.getOverwritten());
        final Set<Subreport> subreports = report.getSubreports();
        final Set<? extends ReportDataSourceIntf> dataSources = report.getDataSources();

        ValidationException validationException = new ValidationException();
        if (report.getBusinessEntityDescriptor() == null) {
            validationException.addValidationMessage("businessEntityDescriptor", "wdpreport/Report/type", "wdpreport/missing_businessentity", new Object[0]);
        }

        if (StringUtils.isEmpty(report.getDisplayNameUniv())) {
            validationException.addValidationMessage("displayNameUniv", "wdpreport/Report/displayNameUniv", "wdp/error_no_nameuniv", new Object[0]);
        }

        if (report.getReportResourceUploaded() && report.getOutExtension() == null) {
            validationException.addValidationMessage("outExtension", "wdpreport/Report/outExtension", "wdpreport/missing_extension", new Object[0]);
        }
        // The first round of checks is raised here, before the uniqueness query, which uses the
        // descriptor checked above.
        validationException.throwThis();

        if (StringUtils.isEmpty(report.getReferenceName())) {
            validationException.addValidationMessage("referenceName", "wdpreport/Report/referenceName", "wdp/error_no_name", new Object[0]);
        } else {
            final String id = report.getId();

            // The reference name must be unique per business entity descriptor. When updating, the
            // report's own row is excluded so it does not count against itself.
            String jpql = "select count(r) from Report r where r.businessEntityDescriptor = ? and r.referenceName = ?";
            Object[] parameters;

            if (id == null) {
                parameters = new Object[] { report.getBusinessEntityDescriptor(), report.getReferenceName() };
            } else {
                jpql += " and r.id != ?";
                parameters = new Object[] { report.getBusinessEntityDescriptor(), report.getReferenceName(), id };
            }

            long count = (Long) runJPQLQuery(jpql, parameters).get(0);

            if (count > 0) {
                validationException.addValidationMessage("referenceName", "wdpreport/Report/referenceName", "wdpreport/key_notunique", new Object[0]);
            }
        }
        validationException.throwThis();

        // A document type only applies to reports persisted as documents, so it is cleared
        // otherwise. persistToDb must not be null here.
        if (!report.getPersistToDb() && StringUtils.isNotEmpty(report.getDocumentType())) {
            report.setDocumentType(null);
        }

        final Report changedReport = save((Report) report, executionContext);
        // The saved instance returned by save replaces any cached copy under its id.
        reportCacheById.put(changedReport.getId(), changedReport);

        // subreport and datasource always overwritten
        if (createSubreportsAndDataSources) {
            // Each captured subreport gets a null id and the new report as owner, so saving
            // inserts a new row instead of moving the existing one.
            for (Subreport subreport : subreports) {
                subreport.setId(null);
                subreport.setOverwritten(true);
                subreport.setReport(changedReport);
                saveSubreport(subreport, executionContext);
            }

            for (ReportDataSourceIntf dataSource : dataSources) {
                // Data sources saved with a null id and the overwritten flag skip the
                // main-data-source check in saveReportDataSource, so they can be copied in any
                // order.
                dataSource.setId(null);
                dataSource.setOverwritten(true);
                dataSource.setReport(changedReport);
                saveReportDataSource(dataSource, executionContext);
            }
        }
        return changedReport;
    }


    @Override
    public void deleteReport(final ReportIntf report, MethodExecutionContext executionContext) {
        Assert.notNull(report);
        Assert.notNull(executionContext);

        if (!(report instanceof Report)) {
            throw new BaseException("report must be an instance of Report!");
        }

        final Report concreteReport = (Report) report;

        // remove datasources
        if (concreteReport.getDataSources() != null) {
            // Data sources are removed first, each through deleteReportDataSource, which also
            // evicts them. Subreports are removed next and the report last.
            for (ReportDataSource reportDataSource : concreteReport.getDataSources()) {
                deleteReportDataSource(reportDataSource, executionContext);
            }
        }

        // delete subreports
        if (CollectionUtils.isNotEmpty(concreteReport.getSubreports())) {
            delete(concreteReport.getSubreports(), executionContext);
        }

        // delete report
        delete(concreteReport, executionContext);

        // Eviction happens after the deletes, so a concurrent lookup in between may still read the
        // cached report.
        reportCacheById.remove(report.getId());

        for (ReportDataSourceIntf dataSource : report.getDataSources()) {
            reportDataSourceCacheById.remove(dataSource.getId());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public ReportDataSourceIntf saveReportDataSource(final ReportDataSourceIntf reportDataSource, MethodExecutionContext executionContext) {
        if (!(reportDataSource instanceof ReportDataSource)) {
            throw new BaseException("reportDataSource must be an instance of ReportDataSource!");
        }

        // Defaulting to false keeps the checks below from unboxing null.
        if (reportDataSource.getMainDataSource() == null) {
            reportDataSource.setMainDataSource(false);
        }

        ValidationException validationException = new ValidationException();
        if (reportDataSource.getReport() == null) {
            validationException.addValidationMessage("report", "wdpreport/Report/report", "wdpreport/missing_report", new Object[0]);
        }

        if (StringUtils.isEmpty(reportDataSource.getDisplayNameUniv())) {
            validationException.addValidationMessage("displayNameUniv", "wdpreport/Report/displayNameUniv", "wdp/error_no_nameuniv", new Object[0]);
        }
        validationException.throwThis();

        if (StringUtils.isEmpty(reportDataSource.getReferenceName())) {
            validationException.addValidationMessage("referenceName", "wdpreport/Report/referenceName", "wdp/error_no_name", new Object[0]);
        } else {
            final String id = reportDataSource.getId();

            // The reference name must be unique within the owning report. When updating, the data
            // source's own row is excluded.
            String jpql = "select count(r) from ReportDataSource r where r.report = ? and r.referenceName = ?";
            Object[] parameters;

            if (id == null) {
                parameters = new Object[] { reportDataSource.getReport(), reportDataSource.getReferenceName() };
            } else {
                jpql += " and r.id != ?";
                parameters = new Object[] { reportDataSource.getReport(), reportDataSource.getReferenceName(), id };
            }

            long count = (Long) runJPQLQuery(jpql, parameters).get(0);

            if (count > 0) {
                validationException.addValidationMessage("referenceName", "wdpreport/Report/referenceName", "wdpreport/key_notunique", new Object[0]);
            }
        }

        // For Jasper reports, saving a non-main data source requires another main one to exist
        // already. DOCX reports, and copies created by saveReport with a null id and the
        // overwritten flag, are exempt.
        if (!(reportDataSource.getReport() instanceof DocxReport) && !reportDataSource.getMainDataSource() && !(reportDataSource.getId() == null && reportDataSource.getOverwritten())) {
            final String id = reportDataSource.getId();

            String jpql = "select count(r) from ReportDataSource r where r.report = ? and r.mainDataSource = true";
            Object[] parameters;

            if (id == null) {
                parameters = new Object[] { reportDataSource.getReport() };
            } else {
                jpql += " and r.id != ?";
                parameters = new Object[] { reportDataSource.getReport(), id };
            }

            long count = (Long) runJPQLQuery(jpql, parameters).get(0);

            if (count == 0) {
                validationException.addValidationMessage("mainDataSource", "wdpreport/Report/mainDataSource", "wdpreport/maindatasource_missing", new Object[0]);
            }
        }
        validationException.throwThis();

        final ReportDataSource savedReportDataSource = save((ReportDataSource) reportDataSource, executionContext);

        // Saving a data source as main demotes every other main data source of the same report, so
        // after this save it is that report's only main source.
        if (savedReportDataSource.getMainDataSource()) {
            final List<ReportDataSource> mainDataSources =
                    runJPQLQuery("select r from ReportDataSource r where r.report = ? and r.mainDataSource = true and r.id != ?",
                            ReportDataSource.class,
                            new Object[] { savedReportDataSource.getReport(), savedReportDataSource.getId() });

            for (ReportDataSource mainDs : mainDataSources) {
                mainDs.setMainDataSource(false);
                save(mainDs, executionContext);
            }
        }

        reportDataSourceCacheById.put(savedReportDataSource.getId(), savedReportDataSource);

        if (savedReportDataSource.getReport() != null && savedReportDataSource.getReport().getId() != null) {
            // The owning report is evicted because its cached copy holds the old data source set.
            reportCacheById.remove(savedReportDataSource.getReport().getId());
        }

        return (savedReportDataSource);
    }

    @SuppressWarnings("unchecked")
    @Override
    public SubreportIntf saveSubreport(final SubreportIntf subreport, MethodExecutionContext executionContext) {
        if (!(subreport instanceof Subreport)) {
            throw new BaseException("subreport must be an instance of Subreport!");
        }

        ValidationException validationException = new ValidationException();
        if (subreport.getReport() == null) {
            validationException.addValidationMessage("report", "wdpreport/Report/report", "wdpreport/missing_report", new Object[0]);
        }

        if (StringUtils.isEmpty(subreport.getDisplayNameUniv())) {
            validationException.addValidationMessage("displayNameUniv", "wdpreport/Report/displayNameUniv", "wdp/error_no_nameuniv", new Object[0]);
        }
        validationException.throwThis();

        if (StringUtils.isEmpty(subreport.getReferenceName())) {
            validationException.addValidationMessage("referenceName", "wdpreport/Report/referenceName", "wdp/error_no_name", new Object[0]);
        } else {
            final String id = subreport.getId();

            // Subreport reference names must be unique within their report, the same rule as for
            // data sources.
            String jpql = "select count(r) from Subreport r where r.report = ? and r.referenceName = ?";
            Object[] parameters;

            if (id == null) {
                parameters = new Object[] { subreport.getReport(), subreport.getReferenceName() };
            } else {
                jpql += " and r.id != ?";
                parameters = new Object[] { subreport.getReport(), subreport.getReferenceName(), id };
            }

            long count = (Long) runJPQLQuery(jpql, parameters).get(0);

            if (count > 0) {
                validationException.addValidationMessage("referenceName", "wdpreport/Report/referenceName", "wdpreport/key_notunique", new Object[0]);
            }
        }
        validationException.throwThis();

        final Subreport savedSubreport = save((Subreport) subreport, executionContext);

        // Evicts the owning report so its cached subreports are reloaded, which matters because
        // print reads subreport bytes from the cached report.
        if (savedSubreport.getReport() != null && StringUtils.isNotEmpty(savedSubreport.getReport().getId())) {
            reportCacheById.remove(savedSubreport.getReport().getId());
        }

        return (savedSubreport);
    }

    public ReportIntf createReport() {
        return (new Report());
    }

    public SubreportIntf createSubreport() {
        return (new Subreport());
    }

    public ReportDataSourceIntf createReportDataSource() {
        return (new ReportDataSource());
    }

    private List<ReportIntf> findByBusinessEntityDescriptor(final BusinessEntityDescriptor descriptor) {
        // Looks only at reports attached directly to this descriptor. Ancestors are handled by the
        // caller.
        return runJPQLQuery("select r from Report r where r.businessEntityDescriptor = ?", new Object[] { descriptor });
    }

    @SuppressWarnings("unchecked")
    public List<ReportIntf> getReportsByBusinessEntityDescriptor(final BusinessEntityDescriptor descriptor) {
        Assert.notNull(descriptor, "businessEntity must be not null!");

        // Walks from the given descriptor up through its parents. The first report seen for each
        // reference name wins, so a child's "summary" hides a parent's "summary". The returned
        // order follows the hash map, not the hierarchy.
        BusinessEntityDescriptor currentDesc = businessEntityManager.getBusinessEntityById(descriptor.getId());
        final Map<String, ReportIntf> refNameMap = Maps.newHashMap();
        while (currentDesc != null) {
            for (ReportIntf reportIntf : findByBusinessEntityDescriptor(currentDesc)) {
                if (!refNameMap.containsKey(reportIntf.getReferenceName())) {
                    refNameMap.put(reportIntf.getReferenceName(), reportIntf);
                }
            }
            if (currentDesc.getParent() != null) {
                currentDesc = businessEntityManager.getBusinessEntityById(currentDesc.getParent().getId());
            } else {
                break;
            }
        }

        return new ArrayList<ReportIntf>(refNameMap.values());
    }

    @SuppressWarnings("unchecked")
    public List<ReportIntf> getAuthorizedReportsByBusinessEntityDescriptor(final BusinessEntityDescriptor descriptor, final Long userId) {
        // The report list is produced lazily through the provider and then filtered for the user
        // against the module and entity URL of the Report class.
        return AuthorizationUtil.authorizeEntities(userId, ModuleUtils.getModulAndEntityUrlForEntity(getReportInterfaceClass()),
                new AuthorizationUtil.EntityProvider<ReportIntf>() {
                    public Collection<ReportIntf> getEntities() {
                        return ReportManagerBean.this.getReportsByBusinessEntityDescriptor(descriptor);
                    }
                }, userAuthorizationManager);
    }

    @Override
    public void deleteReportDataSource(final ReportDataSourceIntf reportDs, MethodExecutionContext executionContext) {
        if (reportDs != null) {
            // A null data source is ignored. Otherwise its report must not be null, because its id
            // is needed for eviction after the delete.
            delete((AuditedEntity) reportDs, executionContext);

            reportCacheById.remove(reportDs.getReport().getId());
            reportDataSourceCacheById.remove(reportDs.getId());
        }
    }

    public Collection<Pair<String, String>> getCustomReportDataSourceMethodInfos(final Class<? extends BusinessEntityHolder<?>> clazz) {
        // Returns a new list, so callers can modify it without affecting the scanner's result.
        return new ArrayList<Pair<String, String>>(CustomReportDataSourceScanner.getInstance().getCustomReportDataSourceMethodInfos(clazz));
    }

    public Pair<String, String> getCustomReportDataSourceMethodInfo(final String methodKey) {
        return CustomReportDataSourceScanner.getInstance().getCustomReportDataSourceMethodInfo(methodKey);
    }


    public Iterable<Suggestion> suggest(final SearchInfo info) {
        final List<Subreport> subreports = Lists.newArrayList();

        // Suggestions come only from reports currently in the cache, plus their subreports.
        // Reports that have not been loaded or were evicted are not offered.
        for (ReportIntf report : reportCacheById.values()) {
            subreports.addAll(report.getSubreports());
        }

        final Iterable<Suggestion> reportSuggestions = SearchUtils.convertBusinessEntitiesToSuggestions(reportCacheById.values(), info);
        final Iterable<Suggestion> subreportSuggestions = SearchUtils.convertBusinessEntitiesToSuggestions(subreports, info);
        return Iterables.concat(reportSuggestions, subreportSuggestions);
    }

    public byte[] jasperToJrxml(final byte[] jasper) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Loads compiled .jasper bytes as a JasperReport object and writes its JRXML form as
            // UTF-8. Any load or write failure is logged and rethrown as BaseException.
            JasperReport report = (JasperReport) JRLoader.loadObject(new ByteArrayInputStream(jasper));
            JRXmlWriter.writeReport(report, outputStream, "UTF-8");
        } catch (Exception e) {
            logger.error("Failed to convert jasper to jrxml!", e);
            throw new BaseException(e);
        }
        return outputStream.toByteArray();
    }
}
