// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (the library is not served): a small working
// replacement written from the app's calls. It frames the request body in a SOAP 1.1 envelope and
// reads the reply envelope with a DOM parser; a Fault in the reply becomes bodyIn as a SoapFault.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyOut;
    public Object bodyIn;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request document: the body written by the subclass inside a SOAP 1.1 envelope. */
    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"")
                .append(ENV).append("\" xmlns:xsi=\"").append(XSI).append("\" xmlns:xsd=\"").append(XSD)
                .append("\"><soapenv:Body>");
        writeBody(xml);
        return xml.append("</soapenv:Body></soapenv:Envelope>").toString();
    }

    /** Reads the reply document; the first element in its Body is a Fault or the method's response. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            NodeList bodies = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body");
            if (bodies.getLength() == 0) {
                throw new XmlPullParserException("The reply has no SOAP Body");
            }
            Element first = firstElement((Element) bodies.item(0));
            if (first != null && "Fault".equals(first.getLocalName())) {
                NodeList text = first.getElementsByTagNameNS("*", "faultstring");
                bodyIn = new SoapFault(text.getLength() > 0 ? text.item(0).getTextContent() : "SOAP Fault");
            } else {
                parseBody(first);
            }
        } catch (ParserConfigurationException | SAXException e) {
            throw new XmlPullParserException(e.getMessage());
        }
    }

    protected abstract void writeBody(StringBuilder xml);

    /** Reads the method's response element (null when the Body is empty). */
    protected abstract void parseBody(Element response);

    protected static Element firstElement(Element parent) {
        for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) child;
            }
        }
        return null;
    }
}
