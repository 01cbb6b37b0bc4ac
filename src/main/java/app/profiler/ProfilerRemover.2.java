package app.profiler;

import android.content.Context;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ProfilerRemover {
    public static String response, status, language;
    private static final String url = MainActivity.removeUrl;
    private static final String endpointUrl = url;

    public static void removeProfilers(String ownerUcid, String ownPersonalUcids,String selectedCommercialUcids, String selectedCorpucUcids,Context context) {

        language = MainActivity.detectLanguageCode();

        if (ownPersonalUcids == null) {ownPersonalUcids = "NPTR";}
        if (selectedCommercialUcids == null) {selectedCommercialUcids = "NPTR";}
        if (selectedCorpucUcids == null) {selectedCorpucUcids = "NPTR";}
        System.out.println("the values are: " + ownerUcid + "  " + ownPersonalUcids + "  " + selectedCommercialUcids+ " " + selectedCorpucUcids);

        String namespace = url;
        String methodName1 = "RemoveProfilers";

        e.a.c.g registerObject = new e.a.c.g(namespace, methodName1);
        e.a.c.g username = new e.a.c.g(namespace, methodName1);
        username.g("UCID", ownerUcid);
        username.g("PRPersonal", ownPersonalUcids);
        username.g("PRCommercial", selectedCommercialUcids);
        username.g("PRCorporate", selectedCorpucUcids);
        username.g("LANGUAGE", language);
        registerObject.g(methodName1, username);
        e.a.c.i env = new e.a.c.i(110);
        env.d(registerObject);
        System.out.println("input value from resgister webservice:  " + registerObject);
        e.a.d.a_2 transport = new e.a.d.a_2(endpointUrl);

        try {
            String soapAction = "urn:server#RemoveProfilers";
            transport.c(soapAction, env);
            Object soapResponse = env.m();
            response = (String) soapResponse;
            try {
                response = new AesCipher(ownerUcid).decrypt(response);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            System.out.println("output value from resgister webservice:  " + response);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(response));
            Document document = documentBuilder.parse(is);
            Node root = document.getFirstChild();
            Node childrensNode = root.getChildNodes().item(0);
            String action = childrensNode.getTextContent();
            System.out.println("the action values: " + action);
            Node childrensNode1 = root.getChildNodes().item(1);
            String msgStatus = childrensNode1.getTextContent();
            System.out.println("the status values: " + msgStatus);
            status = msgStatus;
            if (status.equalsIgnoreCase("OK")) {
                LoyaltyDatabase profilerDb = LoyaltyDatabase.getInstance(context);
                profilerDb.openDatabase();

                String removePersonalUcids[]=ownPersonalUcids.split("#");
                for(int i =0;i<removePersonalUcids.length;i++){
                    String whereClause="profiler_type=? AND ucid = ?";
                    profilerDb.deleteRows("personal", whereClause, new String[] { "PERSONAL",removePersonalUcids[i] });
                    File file=new File(removePersonalUcids[i]);
                    file.deleteOnExit();
                }

                String removeCommercialUcids[]=selectedCommercialUcids.split("#");
                for(int i =0;i<removeCommercialUcids.length;i++){
                    String whereCluse="ucid = ?";
                    profilerDb.deleteRows("commercial", whereCluse, new String[] {"" + removeCommercialUcids[i] });
                    System.out.println("the value is deleted from the corporate db: " + removeCommercialUcids[i]);
                    File file=new File(removeCommercialUcids[i]);
                    file.deleteOnExit();
                    System.out.println("the file path is deleted");
                }

                String removeCorpProfilerUcids[]=selectedCorpucUcids.split("#");
                for(int i =0;i<removeCorpProfilerUcids.length;i++){
                    String whereClause2="profiler_type =? AND ucid = ?";
                    profilerDb.deleteRows("corporate", whereClause2, new String[] { "CORPORATE",removeCorpProfilerUcids[i] });
                    System.out.println("the value is deleted from the corporate db: " + removeCorpProfilerUcids[i]);
                    File file=new File(removeCorpProfilerUcids[i]);
                    file.deleteOnExit();
                    System.out.println("the file path is deleted");
                }
                profilerDb.close();
            }
        } catch (Exception e) {
            System.out.println("Error in the remove webservice");
        }
    }
}
