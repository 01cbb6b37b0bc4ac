/*
 * Sends a support ticket to a SOAP service off the UI thread and leaves the outcome in the static
 * result field. configure has to run before execute, because it is the only place that sets the
 * endpoint, namespace and language, and it also stores the ticket fields and the listener.
 * doInBackground builds the request, decrypts the string reply with an AesCipher keyed on ucid,
 * and reads the status and detail from the XML. onPostExecute then calls onComplete once. The
 * request values are static, so every instance of the task shares them.
 */
package app.profiler;

import android.content.Context;
import android.os.AsyncTask;

import com.pribevan.settings.Report_prob;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CreateTicketTask extends AsyncTask<Void, String, Boolean> {
	public static Context appContext;
	private static String soapAction="urn:server#CreateTicket";
	private static String methodName="CreateTicket";
	
	private static String namespace ;
	private static String endpoint ;
	//values to send here
	public static String ucid;
	public static String email;
	public static String name;
	public static String subject;
	public static String description;
	public static String phone;
	public static String extension;
	public static String ipAddress;
	public static String fileName;
	private static String language;
	
	public static String result;
	SoapSerializationEnvelope envelope;
	boolean finished=false;
	
	private Boolean resultFlag;  
    private Report_prob.TaskListener listener;
    private String progressText; 
	
	
	
	public CreateTicketTask (Context appContext)
	{
			// The application context is kept rather than the passed one, so the static field does
			// not hold on to a shorter-lived context such as an Activity.
			this.appContext=appContext.getApplicationContext();
		
	}
	@Override  
	protected Boolean doInBackground(Void... params) {  
		
		try{
		
		
			SoapObject request = new SoapObject(namespace,methodName);
        	// The fields go into an inner object with the same name, and that object is added as a
        	// single property of the outer request, so CreateTicket is nested inside CreateTicket.
        	SoapObject t_login = new SoapObject(namespace,methodName);
			
			t_login.addProperty("UCID",ucid );
			t_login.addProperty("EMAIL",email);
			t_login.addProperty("NAME", name);
			t_login.addProperty("SUBJECT", subject);
			t_login.addProperty("DESCRIPTION", description);
			t_login.addProperty("PHONE", phone);
			t_login.addProperty("EXTENSION", extension);
			t_login.addProperty("IPADDRESS", ipAddress);
			t_login.addProperty("FILENAME", fileName);
			t_login.addProperty("LANGUAGE", language);
			request.addProperty(methodName, t_login);
			envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE  htse = new HttpTransportSE(endpoint);

			htse.call(soapAction, envelope);
			
			String response = (String)envelope.getResponse();   
			
			AesCipher cipher=new AesCipher(ucid);
			
			String decrypted = cipher.decrypt(response);
			System.out.println("output value from resgister webservice:  ");
			InputSource inStream = new InputSource();
		    inStream.setCharacterStream(new StringReader(decrypted));
		    // The code reads fixed child positions under root, so whitespace text between elements
		    // would count as a child node and shift every index below.
		    Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream).getFirstChild();
		    
		    //Read the status
		    Node action = root.getFirstChild();
		    
		    System.out.println("the value parsed : "+action.getTextContent());
		    
		    //If action is OK then continue reading the details
		    if(action.getTextContent().equalsIgnoreCase("OK")){
		    	// On OK the result is the first child of the second element; for example, status
		    	// OK followed by an element whose first child holds 42 gives 42. Any other status
		    	// reads that element's second child instead and prefixes it with error#.
		    	result=root.getChildNodes().item(1).getChildNodes().item(0).getTextContent();
			    System.out.println(result);
		    }else{
		    	result="error#"+root.getChildNodes().item(1).getChildNodes().item(1).getTextContent();
		    	System.out.println(result);
		    }
		
		
		
		}
		catch (Exception ex)
		{
			System.out.println("Exception in parsing:"+ex);
			result="unknown exception";
		}
		catch (NoClassDefFoundError ex )
		{
			// NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; both
			// catches set result to unknown exception.
			System.out.println("No class found Exception in parsing:"+ex);
			result="unknown exception";
		}
		
		finished=true;
		// finished is always true here, so callers can tell success from failure only through
		// result.
		return finished;
		
		}
		@Override
		protected void onPostExecute(Boolean result) {
	        resultFlag = result;
	        if (listener != null) {
	            listener.onComplete();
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
		
		/**
		 * The ticket fields are stored only when a listener is given. If the task has already
		 * finished, the new listener gets onComplete immediately.
		 */
		public void configure(Report_prob.TaskListener newListener,String ucid,String email,String name,String subject,String description,String phone,String extension,String ipAddress,String fileName,Context appContext) {

	        soapAction="urn:server#CreateTicket";
			methodName="CreateTicket";
	        endpoint=namespace=MainActivity.mainFeedbackUrl;
	        this.listener = newListener;
	        language=MainActivity.detectLanguageCode();
	        if (listener != null) {
	            this.ucid=ucid;
	            this.email=email;
	            this.name=name;
	            this.subject=subject;
	            this.description=description;
	            this.phone=phone;
	            this.extension=extension;
	            this.ipAddress=ipAddress;
	            this.fileName=fileName;
	            listener.onProgress(progressText);
	            if (resultFlag != null) {
	                listener.onComplete();
	            }
	        }
	    }
		
		@Override
	    protected void onCancelled() {
	        listener = null;
	    }
	
	
}
