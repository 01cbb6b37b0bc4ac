/*
 * Performs a swap request against a SOAP service as one static, blocking call, with no task
 * wrapper. submit packs the source and target ids, the sharing choices, the location, a fresh date
 * stamp and the language into a nested SwapEikards request. It then decrypts the reply with an
 * AesCipher keyed on the source id and parses the XML. The outcome is left in the static status
 * and response fields for callers to read afterwards.
 */
package app.profiler;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SwapEikardsCall {
	/**
	 * The URL is read once, when the class is first loaded. Later changes to MainActivity.swapUrl are
	 * not seen here.
	 */
	private static final String baseUrl =MainActivity.swapUrl;
	private static final String endpointUrl = baseUrl;
	public static String status;
	public static String language;
	public static String dateStamp;
	public static String response;
	
    /**
     * The whole round trip runs on the calling thread. status ends up holding the text of the
     * root's second child, or null after any failure.
     */
    public static void submit(String SOURCE_PERSONAL, String SOURCE_TO_SWAP, String TARGET_PERSONAL_UCID, String TARGET_CORPORATE_UCID, String SHARE_PERSONAL,
    		String SHARE_CORPORATE,String GEO_LOCATION_lat,String GEO_LOCATION_lon, Context context) {

    	language=MainActivity.detectLanguageCode();
    	dateStamp=MainActivity.getCurrentDateTime();
        System.out.println("the values are: "+SOURCE_PERSONAL+"  "+SOURCE_TO_SWAP+"  "+TARGET_PERSONAL_UCID+" "+TARGET_CORPORATE_UCID+" "
        +SHARE_PERSONAL+" "+SHARE_CORPORATE);
    // baseUrl is also the endpoint, so the namespace and the URL are the same string.
    String namespace=baseUrl;
    String methodName="SwapEikards";
	SoapObject Request = new SoapObject(namespace,methodName);
	SoapObject t_register = new SoapObject(namespace,methodName);
	
//		Adding values
		t_register.addProperty("Source_personal", SOURCE_PERSONAL);
		t_register.addProperty("Source_to_swap", SOURCE_TO_SWAP);
		t_register.addProperty("Target_Personal_UCID", TARGET_PERSONAL_UCID);
    	t_register.addProperty("Target_Corporate_UCID", TARGET_CORPORATE_UCID);
    	t_register.addProperty("SHARE_Personal", SHARE_PERSONAL);
		t_register.addProperty("SHARE_Corporate", SHARE_CORPORATE);
		t_register.addProperty("Geo_Location_lat", GEO_LOCATION_lat);
		t_register.addProperty("Geo_Location_lon", GEO_LOCATION_lon);
		// The date stamp is read from MainActivity.getCurrentDateTime on each call, not passed in.
		t_register.addProperty("Date_Stamp", dateStamp);
//		Attach current language code
		t_register.addProperty("LANGUAGE",language );
		Request.addProperty(methodName, t_register);
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
	    envelope.setOutputSoapObject(Request);
	    System.out.println("input value from resgister webservice:  "+Request);
	    HttpTransportSE soap=new HttpTransportSE(endpointUrl);
	    
	    try{
	    	soap.call("urn:server#SwapEikards", envelope);
			
			response = (String)envelope.getResponse(); 
			
			
			System.out.println("output value from encrypt:  "+response);
			try{
			// A failed decrypt is only logged, so response keeps the raw reply and parsing goes
			// ahead on it; if that text is not well-formed XML, the outer catch handles it.
			response = new AesCipher(SOURCE_PERSONAL).decrypt(response);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			System.out.println("output value from resgister webservice:  ");
			
	    	InputSource inStream = new InputSource();
		    inStream.setCharacterStream(new StringReader(response));
		    Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream).getFirstChild();
		    
		    //Read the result
		    String swap = root.getChildNodes().item(0).getTextContent();
		    System.out.println("the action values: "+swap);
		    
		    //Read the status
		    String swapstatus=status = root.getChildNodes().item(1).getTextContent();
		    System.out.println("the status values: "+swapstatus);
		    if (swapstatus.equalsIgnoreCase("OK")){
		    }
	    	
	    	        	            
	    }catch(Exception e){
	    	System.out.println("Error in the remove webservice");
	    	e.printStackTrace();
	    	// Clearing status lets a caller tell a failed call apart from one that returned any
	    	// status.
	    	status = null;
	    }
	    
	    

	    
    }
}
