// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the
// SoapObject set by setOutputSoapObject as <n0:METHOD xmlns:n0="NAMESPACE"><PARAM>value</PARAM>...
// (nested SoapObjects as nested elements, values XML-escaped, null as xsi:nil), and gives the
// reply's return value (the text of the first element in the method's response) from getResponse().
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        return bodyIn;
    }

    @Override
    protected void writeBody(StringBuilder xml) {
        SoapObject method = (SoapObject) bodyOut;
        xml.append("<n0:").append(method.name).append(" xmlns:n0=\"").append(escape(method.namespace)).append("\">");
        writeProperties(xml, method);
        xml.append("</n0:").append(method.name).append('>');
    }

    private static void writeProperties(StringBuilder xml, SoapObject object) {
        for (int i = 0; i < object.propertyNames.size(); i++) {
            String name = object.propertyNames.get(i);
            Object value = object.propertyValues.get(i);
            if (value == null) {
                xml.append('<').append(name).append(" xsi:nil=\"true\"/>");
                continue;
            }
            xml.append('<').append(name).append('>');
            if (value instanceof SoapObject) {
                writeProperties(xml, (SoapObject) value);
            } else {
                xml.append(escape(value.toString()));
            }
            xml.append("</").append(name).append('>');
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    protected void parseBody(Element response) {
        Element result = firstElement(response);
        // Only the text of the first element inside the response is kept, as a String, or null for
        // xsi:nil. ksoap2 itself returns a SoapObject for a structured return value and a Vector
        // when the response holds several values.
        bodyIn = result == null || "true".equals(result.getAttributeNS(XSI, "nil")) ? null : result.getTextContent();
    }
}
