package hu.pridatra.report.docxreport;

import hu.pridatra.webdp.model.annotation.CustomDocxReportGenerator;
import hu.pridatra.webdp.model.annotation.ModuleUtils;
import hu.pridatra.webdp.model.businessentity.BusinessEntityDescriptor;
import hu.pridatra.webdp.model.common.BusinessEntityHolder;
import hu.pridatra.webdp.util.Assert;
import hu.pridatra.webdp.util.BaseException;
import hu.pridatra.webdp.util.ScannerUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for getting a registered custom DOCX report generator class for a registered business
 * entity.
 */
public final class CustomDocxReportGeneratorScanner {

    private static final CustomDocxReportGeneratorScanner INSTANCE =
            new CustomDocxReportGeneratorScanner();

    private final Map<Class<?>, Class<? extends DocxReportGenerator>> customDocxReportGenerators
            = new HashMap<Class<?>, Class<? extends DocxReportGenerator>>();

    /**
     * Private constructor.
     */
    private CustomDocxReportGeneratorScanner() {
        scanCustomDocxReportGenerators();
    }

    public static CustomDocxReportGeneratorScanner getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the registered custom DOCX report generator class for the specified business
     * entity descriptor.
     * @param businessEntityDescriptor business entity descriptor
     * @return registered custom DOCX report generator or null in case of there isn't any registered
     * custom DOCX report generator for the business entity descriptor type
     */
    public Class<? extends DocxReportGenerator> getCustomDocxReportGenerator(
            BusinessEntityDescriptor businessEntityDescriptor) {
        Assert.notNull(businessEntityDescriptor, "businessEntityDescriptor must be not null!");
        return getCustomDocxReportGenerator(ModuleUtils.getBusinessEntityJavaClass(
                businessEntityDescriptor));
    }

    /**
     * Returns the registered custom DOCX report generator class for the specified business
     * entity class.
     * @param entityClass business entity
     * @return registered custom DOCX report generator or null in case of there isn't any registered
     * custom DOCX report generator for the business entity type
     */
    public Class<? extends DocxReportGenerator> getCustomDocxReportGenerator(Class<?> entityClass) {
        Assert.notNull(entityClass, "entityClass must be not null!");

        Class<?> clazz = entityClass;
        Class<? extends DocxReportGenerator> generatorClass = customDocxReportGenerators.get(clazz);
        while (generatorClass == null && clazz != null) {
            clazz = clazz.getSuperclass();
            if (clazz != null) {
                generatorClass = customDocxReportGenerators.get(clazz);
            }
        }

        return generatorClass;
    }

    /**
     * Scans the classpath for classes with custom DOCX report annotations and stores them in the
     * customDocxReportGenerators map.
     */
    private void scanCustomDocxReportGenerators() {
        List<Class<?>> classesWithCustomDocxReportGeneratorAnnotation =
                ScannerUtils.getClassesWithAnnotation(CustomDocxReportGenerator.class,
                        getClass().getClassLoader());

        for (Class<?> customDocxReportGenerator : classesWithCustomDocxReportGeneratorAnnotation) {
            validateClass(customDocxReportGenerator);
            CustomDocxReportGenerator customDocxReportGeneratorAnnotation = customDocxReportGenerator
                .getAnnotation(CustomDocxReportGenerator.class);
            Class<? extends BusinessEntityHolder> entityClass = customDocxReportGeneratorAnnotation.businessEntityClass();
            if (customDocxReportGenerators.containsKey(entityClass)) {
                throw new BaseException("A custom DOCX report generator already exists: "
                        + entityClass.getName());
            }
            customDocxReportGenerators.put(entityClass, customDocxReportGenerator.asSubclass(DocxReportGenerator.class));
        }
    }

    /**
     * Checks the specified class and throws an exception in case of it's not a valid class for
     * saving it as an custom DOCX report generator.
     * <p>A valid class respects the following conditions:</p>
     * <ul>
     *     <li>Implements the {@link DocxReportGenerator} interface.</li>
     *     <li>Has a non-argument constructor.</li>
     * </ul>
     * @param customDocxReportGeneratorClass class to check
     */
    private void validateClass(Class<?> customDocxReportGeneratorClass) {
        if (!DocxReportGenerator.class.isAssignableFrom(customDocxReportGeneratorClass)) {
            throw new BaseException(customDocxReportGeneratorClass.getName() + " must implement "
                    + DocxReportGenerator.class.getName());
        }

        try {
            customDocxReportGeneratorClass.newInstance();
        } catch (Exception e) {
            throw new BaseException("Cannot instantiate class "
                    + customDocxReportGeneratorClass.getName(), e);
        }
    }

}
