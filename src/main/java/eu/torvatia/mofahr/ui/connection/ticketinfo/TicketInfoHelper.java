/*
 * Downloads an XML list of generic ticket types over HTTP and returns every itdGenericTicketType
 * element in it as a NodeList, using XPath queries.
 */
package eu.torvatia.mofahr.ui.connection.ticketinfo;

import eu.torvatia.mofahr.efaprocessor.HttpXmlReader;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TicketInfoHelper {

    /**
     * The private constructor keeps the class static-only.
     */
    private TicketInfoHelper() {
    }

    public static NodeList getGenericTicketTypes() throws URISyntaxException, XPathException, IOException {
        HttpXmlReader httpXmlReader = new HttpXmlReader();
        // Closed also when the download or an evaluation throws.
        try {
            InputSource input = httpXmlReader.getContentFrom("http://www.ticket-service.example/Aktuell/itdGenericTicketType.xml");
            XPath xpath = XPathFactory.newInstance().newXPath();
            // The input source is parsed once into a document node, and the element query then
            // runs on that node instead of on the input again.
            Node root = (Node) xpath.evaluate("/", input, XPathConstants.NODE);
            NodeList genericTicketTypes = (NodeList) xpath.evaluate("//itdGenericTicketType", root, XPathConstants.NODESET);
            return genericTicketTypes;
        } finally {
            httpXmlReader.close();
        }
    }
}
