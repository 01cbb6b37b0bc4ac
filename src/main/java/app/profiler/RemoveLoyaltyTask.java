/*
 * Asks a SOAP service to remove a loyalty reward on a background thread and puts the outcome text
 * in the static result field. configure has to come first, because it is the only place that sets
 * the endpoint, namespace and language, and it also stores the two ids and the RedeemCallback.
 * doInBackground sends both ids with the language, decrypts the reply using picExtension as the
 * key, and sorts the XML status into one of three cases. onPostExecute calls onResult once and
 * then drops the listener.
 */
package app.profiler;

import android.content.Context;
import android.os.AsyncTask;

import com.pribevan.loyalty.points;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class RemoveLoyaltyTask extends AsyncTask<Void, String, Boolean> {
	public static Context appContext;
	private static String soapAction="urn:server#RemoveLoyality";
	private static String methodName="RemoveLoyality";
	private static String namespace ;
	private static String endpoint ;
	public static String picExtension;
	private static String language;
	public static String picDateStamp;
	public static String result;
	SoapSerializationEnvelope envelope;
	String response;
	String status;
	boolean finished=false;
	
	private Boolean resultFlag;  
    private com.pribevan.loyalty.RedeemCallback listener;
    private String progressText; 
	
	
	
	public RemoveLoyaltyTask (Context appContext)
	{
			// Unlike the ticket task, the passed context is stored as given, in a field shared by
			// every instance.
			this.appContext=appContext;
		
	}
	@Override  
	protected Boolean doInBackground(Void... params) {  
		
		try{
		
			SoapObject request = new SoapObject(namespace,methodName);
			SoapObject t_login = new SoapObject(namespace,methodName);
			// picExtension goes out as the personal UCID and picDateStamp as the reward id;
			// picExtension later keys the AesCipher that decrypts the reply.
			t_login.addProperty("PERSONAL_UCID", picExtension);
			t_login.addProperty("REWARD_ID",picDateStamp);
			
//		Attach current language code
			t_login.addProperty("LANGUAGE", language);
			request.addProperty(methodName, t_login);
			envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE  htse = new HttpTransportSE(endpoint);
			
			htse.call(soapAction, envelope);
			
			response = (String)envelope.getResponse();  
			response = new AesCipher(picExtension).decrypt(response);
			System.out.println("output value before replacing &:  ");
			InputSource inStream = new InputSource();
		    inStream.setCharacterStream(new StringReader(response));
		    Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream).getFirstChild();

		    //Read the status
		    status = root.getFirstChild().getTextContent();
		    
		    //If status is OK then continue reading the details
		    if(status.equalsIgnoreCase("OK")){
		    	// OK and ERROR both read the first child of the second element, and ERROR prefixes
		    	// it with error#. Any other status puts the whole decrypted reply after error#, so
		    	// a status of PENDING gives error# followed by the full XML text.
		    	result=root.getChildNodes().item(1).getChildNodes().item(0).getTextContent();
			    System.out.println(result);
		    }else if (status.equalsIgnoreCase("ERROR")){
		    	result="error#"+root.getChildNodes().item(1).getChildNodes().item(0).getTextContent();
		    	System.out.println(result);
		    }else{
		    	System.out.println("unknown exception error:  ");
		    	result="error#"+response;
		    }
		
		}
		catch (Exception ex)
		{
			System.out.println("Exception in parsing:"+ex);
			// Network, decryption and parse failures all end up here, so the specific cause
			// appears only in the log.
			result="unknown exception";
		}
		catch (NoClassDefFoundError ex )
		{
			System.out.println("No class found Exception in parsing:"+ex);
			result="unknown exception";
		}
		
		finished=true;
		return resultFlag;
		
		
			}
		@Override
		protected void onPostExecute(Boolean result) {
	        resultFlag = result;
	        if (listener != null) {
	            // onResult carries no data; the listener has to read the static result field.
	            listener.onResult();
	        }
	        listener = null; 
	    } 
		
		
		@Override
	    protected void onProgressUpdate(String... values) {
	        progressText = values[0];
	        if (listener != null) {
	            listener.onProgress(progressText);
	        }
			
	    }
		
		public void configure(com.pribevan.loyalty.RedeemCallback newListener, String picExtension,String picDateStamp, Context appContext) {
			System.out.println("pic extn: "+picExtension+", pic date stamp: "+picDateStamp);
	        soapAction="urn:server#RemoveLoyality";
			methodName="RemoveLoyality";
	        endpoint=namespace=MainActivity.loyaltyRemoveUrl;
	        this.listener = newListener;
	       	language=MainActivity.detectLanguageCode();
	       	System.out.println("the values are: "+picDateStamp+"  "+picExtension);
	        if (listener != null) {
	   // These assignments write static fields and happen only when a listener is given, so with a
	   // null listener the earlier ids stay in place.
	   this.picExtension=picExtension;
	   this.picDateStamp=picDateStamp;
	   System.out.println("the values are: "+picDateStamp+"  "+picExtension);
	   
	   if (resultFlag != null) {
		   System.out.println("the values are: "+picDateStamp+"  "+picExtension);
	   }
	        }
	    }
		
		@Override
	    protected void onCancelled() {
	        listener = null;
	    }

}
