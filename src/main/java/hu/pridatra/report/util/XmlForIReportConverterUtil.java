package hu.pridatra.report.util;

import hu.pridatra.webdp.util.BaseException;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Turns the result set of a report data source into an XML document, which iReport can use as an XML data source
 * (record path: /dataSource/row) while the report is designed.
 */
public class XmlForIReportConverterUtil {

    private static final String ROOT_ELEMENT = "dataSource";
    private static final String ROW_ELEMENT = "row";

    private XmlForIReportConverterUtil() {
    }

    /**
     * @param resultSet the rows of the data source, column name to value
     * @return the XML: one row element for each row, one element for each column, holding the value as text (empty for null)
     */
    public static String generateXmlFromDataSource(List<Map<String, ?>> resultSet) {
        StringWriter writer = new StringWriter();
        try {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeStartElement(ROOT_ELEMENT);
            for (Map<String, ?> row : resultSet) {
                xml.writeStartElement(ROW_ELEMENT);
                for (Map.Entry<String, ?> column : row.entrySet()) {
                    xml.writeStartElement(column.getKey());
                    if (column.getValue() != null) {
                        xml.writeCharacters(column.getValue().toString());
                    }
                    xml.writeEndElement();
                }
                xml.writeEndElement();
            }
            xml.writeEndElement();
            xml.writeEndDocument();
            xml.close();
        } catch (XMLStreamException e) {
            throw new BaseException(e);
        }
        return writer.toString();
    }
}
