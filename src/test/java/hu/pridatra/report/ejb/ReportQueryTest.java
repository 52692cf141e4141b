/*
 * Checks ReportManager lookups and queries on saved reports. The cases cover the XML generated for
 * iReport from data sources; finding reports by id, name, entity type hierarchy and rights; result
 * sets built from JPQL with holder or filter parameters or from a custom method; custom method
 * listings; search suggestions; and turning a compiled template back into JRXML. Data comes from
 * the three persons TestHost stores, so the expected names follow from their ages 25, 35 and 45.
 */
package hu.pridatra.report.ejb;

import static hu.pridatra.report.TestHost.CONTEXT;
import static hu.pridatra.report.TestHost.PERSON_NAMES;
import static hu.pridatra.report.TestHost.compile;
import static hu.pridatra.report.TestHost.crud;
import static hu.pridatra.report.TestHost.dataSource;
import static hu.pridatra.report.TestHost.entityType;
import static hu.pridatra.report.TestHost.jasperReport;
import static hu.pridatra.report.TestHost.names;
import static hu.pridatra.report.TestHost.reportManager;
import static hu.pridatra.report.TestHost.services;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.pridatra.report.TestHost;
import hu.pridatra.report.testhost.Person;
import hu.pridatra.report.testhost.PersonReportDataSources;
import hu.pridatra.report.util.XmlForIReportConverterUtil;
import hu.pridatra.webdp.api.suggestion.SearchInfo;
import hu.pridatra.webdp.api.suggestion.Suggestion;
import hu.pridatra.webdp.ejb.webdpbusinessmethod.BusinessMethodInvoker;
import hu.pridatra.webdp.model.businessentity.BusinessEntityDescriptor;
import hu.pridatra.webdp.model.report.Report;
import hu.pridatra.webdp.model.report.ReportDataSource;
import hu.pridatra.webdp.model.report.ReportFileExtension;
import hu.pridatra.webdp.model.report.ReportIntf;
import hu.pridatra.webdp.model.report.Subreport;
import hu.pridatra.webdp.model.rule.decisiontable.model.Condition;
import hu.pridatra.webdp.model.rule.decisiontable.model.Operator;
import hu.pridatra.webdp.model.rule.decisiontable.model.Variable;
import hu.pridatra.webdp.util.BaseException;
import hu.pridatra.webdp.util.Pair;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class ReportQueryTest {

    @Test
    void generatesTheIReportXmlOfOneOrAllDataSources() throws Exception {
        Report report = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES + " where p.age < 30");
        // The main data source selects the 25-year-old, and this one the 45-year-old.
        ReportDataSource other = dataSource(report, "other", PERSON_NAMES + " where p.age > 40", false);

        // The single-source business method returns the data source with its XML filled.
        ReportDataSource generated = BusinessMethodInvoker.runBusinessMethod("create_data_source_xml_business_method", other, CONTEXT);
        assertEquals("Cecil", xml(generated.getGeneratedXml()).getElementsByTagName("name").item(0).getTextContent());

        report = (Report) reportManager().getReportById(report.getId());
        // The result is not used; the XML is read from the data sources held by the reloaded
        // report.
        BusinessMethodInvoker.runBusinessMethod("create_all_data_sources_xml_business_method", report, CONTEXT);
        // Sorted so the order of the data sources does not matter.
        assertEquals(List.of("Anna", "Cecil"), report.getDataSources().stream()
                .map(ds -> xml(ds.getGeneratedXml()).getElementsByTagName("name").item(0).getTextContent()).sorted().collect(Collectors.toList()));
    }

    @Test
    void escapesValuesAndLeavesNullColumnsEmptyInTheXml() throws Exception {
        // A HashMap is used because Map.of rejects null values.
        Map<String, Object> row = new HashMap<>();
        row.put("text", "<a & 'b'>");
        row.put("empty", null);

        Document document = xml(XmlForIReportConverterUtil.generateXmlFromDataSource(List.of(row, Map.of("text", "2"))));

        assertEquals(2, document.getElementsByTagName("row").getLength());
        // Special characters are escaped when written, so the parsed text equals the original.
        assertEquals("<a & 'b'>", document.getElementsByTagName("text").item(0).getTextContent());
        // A null value gives an empty element, not a missing one.
        assertEquals("", document.getElementsByTagName("empty").item(0).getTextContent());
    }

    @Test
    void findsReportsByIdNameEntityTypeAndAuthorization() throws Exception {
        Report parentReport = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES);
        BusinessEntityDescriptor parentType = parentReport.getBusinessEntityDescriptor();
        // childType is a grandchild of parentType through one middle type.
        BusinessEntityDescriptor childType = entityType(entityType(parentType));
        // Saved with no template and no data source.
        Report childReport = TestHost.report(new Report(), ReportFileExtension.CSV, null);
        childReport.setBusinessEntityDescriptor(childType);
        childReport = (Report) reportManager().saveReport(childReport, CONTEXT);

        // Two lookups by id give the same instance.
        assertSame(reportManager().getReportById(parentReport.getId()), reportManager().getReportById(parentReport.getId()));
        // The parent's report is found by name from the grandchild type.
        assertEquals(parentReport.getId(), reportManager().getReportByName(parentReport.getReferenceName(), childType.getId()).getId());
        // With the third argument true, the ancestor's report is not found.
        assertNull(reportManager().getReportByName(parentReport.getReferenceName(), childType.getId(), true));
        // Reports of a type include those of its ancestors.
        assertEquals(Set.of(childReport.getId(), parentReport.getId()), ids(reportManager().getReportsByBusinessEntityDescriptor(childType)));
        services().grantRight(9L, "wdpreport/Report/" + parentType.getId());
        // User 9 has the right only for the parent type, so only the parent report is returned,
        // though the child report belongs to the requested type.
        assertEquals(Set.of(parentReport.getId()), ids(reportManager().getAuthorizedReportsByBusinessEntityDescriptor(childType, 9L)));
        ReportDataSource dataSource = parentReport.getDataSources().iterator().next();
        assertEquals(dataSource.getJpql(), reportManager().getReportDatasourceById(dataSource.getId()).getJpql());
    }

    @Test
    void givesTheResultSetOfJpqlWithHolderOrFilterParametersOrOfACustomMethod() throws Exception {
        Report report = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES + " where p.age > $P{age} order by p.name");
        report.setNeedSelectorBeforePrint(true);
        ReportDataSource byHolder = report.getDataSources().iterator().next();
        // The holder is 30, so the 35- and 45-year-olds come back, ordered by name.
        assertEquals(List.of("Bela", "Cecil"), names(reportManager().getResultSet(byHolder, new Person("holder", 30, null))));
        byHolder.setJpql(PERSON_NAMES + " where p.name = $P{boss.boss.name}");
        Person cecil = (Person) crud().runJPQLQuery("select p from Person p where p.name = 'Cecil'", new Object[0]).get(0);
        // A dotted path follows the holder's bosses: the 45-year-old's boss's boss is the
        // 25-year-old.
        assertEquals(List.of("Anna"), names(reportManager().getResultSet(byHolder, cecil)));

        ReportDataSource byFilter = dataSource(report, "filter", PERSON_NAMES + " where p.age > #age.min and p.name in (#name)", false);
        List<Condition> filter = List.of(new Condition(new Variable("age", Operator.GREATER_THEN), 30),
                new Condition(new Variable("name", Operator.CONTAINS), "Anna, Cecil"));
        // Only the 45-year-old is older than 30 and in the name list.
        assertEquals(List.of("Cecil"), names(reportManager().getResultSet(byFilter, filter)));

        // Not saved and with no JPQL; rows come from the method named below as class/method.
        ReportDataSource custom = TestHost.newDataSource(report, "custom", null);
        custom.setImplementationMethodName(PersonReportDataSources.class.getName() + "/conditionValues");
        // With only the age condition passed, the single row's name key holds that condition's
        // value, 30.
        assertEquals(List.of(30), names(reportManager().getResultSet(custom, filter.subList(0, 1))));
    }

    @Test
    void listsTheCustomDataSourceMethodsOfAnEntityClass() {
        String key = PersonReportDataSources.class.getName() + "/conditionValues";

        Pair<String, String> info = reportManager().getCustomReportDataSourceMethodInfos(Person.class).iterator().next();

        // An entry pairs the class/method key with a display key.
        assertEquals(Arrays.asList(key, "test/conditionValues"), Arrays.asList(info.getFirst(), info.getSecond()));
        assertEquals("test/conditionValues", reportManager().getCustomReportDataSourceMethodInfo(key).getSecond());
    }

    @Test
    void suggestsReportsAndSubreportsForASearchText() throws Exception {
        Report report = jasperReport("detail.jrxml", ReportFileExtension.CSV, PERSON_NAMES);
        Subreport subreport = TestHost.subreport(report, "suggested", null);
        reportManager().getReportById(report.getId());

        // The upper-cased id still finds the report.
        assertTrue(suggest(report.getId().toUpperCase()).contains(report.getId()));
        // The subreport id gives that subreport alone.
        assertEquals(List.of(subreport.getId()), suggest(subreport.getId()));
    }

    private static List<String> suggest(String text) {
        Iterable<Suggestion> suggestions = reportManager().suggest(new SearchInfo(text));
        // Collects the ids of the Iterable in order.
        return StreamSupport.stream(suggestions.spliterator(), false).map(Suggestion::getId).collect(Collectors.toList());
    }

    @Test
    void convertsACompiledTemplateToJrxml() throws Exception {
        String jrxml = new String(reportManager().jasperToJrxml(compile("detail.jrxml")), StandardCharsets.UTF_8);

        // The JRXML keeps the template's name field.
        assertTrue(jrxml.contains("<jasperReport") && jrxml.contains("<field name=\"name\""), jrxml);
        // Bytes that are no compiled report end in a BaseException.
        assertThrows(BaseException.class, () -> reportManager().jasperToJrxml("no report".getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A set, since the order of the returned reports is not checked.
     */
    private static Set<String> ids(List<ReportIntf> reports) {
        return reports.stream().map(ReportIntf::getId).collect(Collectors.toSet());
    }

    private static Document xml(String xml) {
        try {
            // Checked parse exceptions are wrapped so the helper can run inside stream lambdas.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
