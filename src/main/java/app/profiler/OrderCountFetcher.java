/*
 * Fetches the user's order count from a SOAP service on the calling thread, so callers must stay
 * off the main thread. fetchOrderCount builds a request from the stored own UCID and a language
 * code, decrypts the reply with that UCID as key and parses it as XML. When the root's first
 * element reads OK, each ORDER_COUNT found under ORDER_HISTORY is saved to preferences and sent as
 * a local broadcast through broadcastCount. Otherwise an error text is kept in countResult. All
 * state lives in static fields, so concurrent calls overwrite each other.
 */
package app.profiler;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OrderCountFetcher {
    static androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
    private static String countResult, status;
    private static String response;
    private static String ucid;
    static Context context;
    private static String language;
    private static org.ksoap2.serialization.SoapSerializationEnvelope envelope;
    private static String soapAction = "urn:server#GetCount";
    private static String methodName = "GetCount";
    private static String namespace, url;

    public static void fetchOrderCount(Context context) {

        OrderCountFetcher.context = context;
        System.out.println("count of orders ");

        soapAction = "urn:server#GetCount";
        methodName = "GetCount";
        // The endpoint and action are reset on every call, so a change to
        // MainActivity.orderCountUrl takes effect on the next fetch.
        url = namespace = MainActivity.orderCountUrl;

        // A failure here is only logged, and language keeps its previous value, which is null on
        // the first call.
        try {
            language = MainActivity.detectLanguageCode();
        } catch (Exception e) {
            System.out.println("Error in creating the database: " + e);
        }

        // Obtained before the request so that broadcastCount can use it inside the parsing loop.
        broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);

        try {
            ucid = MainActivity.loadOwnUcid();
            System.out.println("output value before replacing &:" + ucid);
            org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject(namespace,
                    methodName);
            org.ksoap2.serialization.SoapObject state = new org.ksoap2.serialization.SoapObject(namespace,
                    methodName);
            state.addProperty("UCID", ucid);

            state.addProperty("LANGUAGE", language);

            request.addProperty(methodName, state);

            envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            org.ksoap2.transport.HttpTransportSE sre = new org.ksoap2.transport.HttpTransportSE(url);
            sre.call(soapAction, envelope);
            Object resp = envelope.getResponse();
            response = (String) resp;
            response = new AesCipher(ucid).decrypt(response);
            // Turns the numeric entity for an apostrophe back into the character before parsing.
            response = response.replaceAll("&#039;", "'");
            System.out.println("output value before replacing &:1  ");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(response));
            Document doc = db.parse(inStream);
            Node root = doc.getFirstChild();
            // The status is the text of the root's first child node, so a whitespace text node
            // placed before the status element would be read instead.
            status = root.getFirstChild().getTextContent();
            if (status.equalsIgnoreCase("OK")) {
                try {
                    factory = DocumentBuilderFactory.newInstance();
                    // Parses the same text a second time, from bytes in the platform default
                    // charset, so it can search by tag name from the document element.
                    InputStream is = new ByteArrayInputStream(response.getBytes());
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource input = new InputSource(is);
                    Document doc1 = builder.parse(input);
                    Element rootElement = doc1.getDocumentElement();
                    NodeList nodelist_answer = rootElement
                            .getElementsByTagName("ORDER_HISTORY");

                    for (int n = 0; n < nodelist_answer.getLength(); n++) {
                        Node node = nodelist_answer.item(n);
                        NodeList list = node.getChildNodes();

                        for (int i = 0; i < list.getLength(); i++) {
                            Node currentNode = list.item(i);
                            if (currentNode.getNodeName().equalsIgnoreCase("ORDER_COUNT")) {
                                // Each matching node is saved and broadcast, so with several
                                // ORDER_COUNT entries the preferences keep the last one while
                                // listeners receive them all.
                                countResult = currentNode.getTextContent();
                                // Save the count to SharedPreferences.
                                context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE)
                                        .edit()
                                        .putString("order_count",countResult)
                                        .apply();
                                broadcastCount(countResult);
                            }
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("exception in parsing:" + ex);
                    countResult = "unknown exception";
                }
            } else if (status.equalsIgnoreCase("ERROR")) {
                // Expects the error detail as the root's second child, with the message as its
                // first child; for example, status ERROR followed by an errors element holding
                // 'Invalid UCID' gives countResult 'error#Invalid UCID'.
                Node errors = root.getChildNodes().item(1);
                Node error = errors.getChildNodes().item(0);
                countResult = "error#" + error.getTextContent();
                System.out.println(countResult);
            } else {
                System.out.println("unknown exception error:  ");
                // Any other status keeps the whole decrypted reply after the error# prefix.
                countResult = "error#" + response;
            }
        } catch (Exception ex) {
            System.out.println("Exception in parsing:" + ex);
            countResult = "unknown exception";
        } catch (NoClassDefFoundError err) {
            System.out.println("No class found Exception in parsing:" + err);
            countResult = "unknown exception";
        }
    }

    private static void broadcastCount(String count) {
        // Local receivers must register for the action pushCount; a null count still sends the
        // intent, only without the orderCount extra.
        Intent intent = new Intent("pushCount");
        if (count != null) {
            intent.putExtra("orderCount", count);
        }
        broadcaster.sendBroadcast(intent);
    }

}
