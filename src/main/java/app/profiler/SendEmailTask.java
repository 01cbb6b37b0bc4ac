/*
 * Sends a profile to a list of email addresses through a SOAP mail service on a background thread.
 * configure sets the endpoint, namespace, language, sender id, payload and listener, and must run
 * before execute. doInBackground decrypts the reply with an AesCipher keyed on ucid and reduces it
 * to OK, error or unknown exception in the static result field. onPostExecute then calls onResult
 * on the SendCallback once.
 */
package app.profiler;

import android.content.Context;
import android.os.AsyncTask;

import com.pribevan.profiler.personal.send_mail;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SendEmailTask extends AsyncTask<Void, String, Boolean> {
	public static Context appContext;
	private static String soapAction="urn:server#SendEmail";
	private static String methodName="SendEmail";
	private static String namespace;
	private static String endpoint ;
	public static String result;
	public static String ucid;
	private static String language;
	public static String profilerToSend;
	public static String emails;
	SoapSerializationEnvelope envelope;
	String response;
	boolean finished=false;
	private Boolean resultFlag;  
    private com.pribevan.profiler.personal.SendCallback listener;
    private String progressText; 
	
	
	
	public SendEmailTask (Context appContext)
	{
			this.appContext=appContext;
		
	}
	@Override  
	protected Boolean doInBackground(Void... params) {  
		
		try{
		
		
			SoapObject request = new SoapObject(namespace,methodName);
			SoapObject t_login = new SoapObject(namespace,methodName);
			// Beyond going out as the UCID, ucid is also the key that decrypts the reply further
			// down.
			t_login.addProperty("UCID",ucid);
			t_login.addProperty("ProfilerToSend",profilerToSend);
			t_login.addProperty("Emails",emails);
			
//		Attach current language code
			t_login.addProperty("LANGUAGE", language);
			request.addProperty(methodName, t_login);
			envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE  htse = new HttpTransportSE(endpoint);

			htse.call(soapAction, envelope);
			
			response = (String)envelope.getResponse();   
			response = new AesCipher(ucid).decrypt(response);
			System.out.println("output value before replacing &:  ");
			// The decrypted reply is compared as plain text rather than parsed as XML, so ok or OK
			// gives OK and anything else gives error.
			if(response.equalsIgnoreCase("OK"))
				result="OK";
			else
				result="error";
			
		}
		catch (Exception ex)
		{
			System.out.println("Exception in parsing:"+ex);
			// Any failure from the network, the cast or decryption replaces result with this fixed
			// text.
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
		
		public void configure(com.pribevan.profiler.personal.SendCallback newListener,String ucid,String profilerToSend,String emails,Context appContext) {
	        soapAction="urn:server#SendEmail";
			methodName="SendEmail";
			 // The mail manager URL serves as both the endpoint and the namespace.
			 endpoint=namespace=MainActivity.mailManagerUrl;
			language=MainActivity.detectLanguageCode();
	        this.listener = newListener;
	        if (listener != null) {
	            this.ucid=ucid;
	            this.profilerToSend=profilerToSend;
	            this.emails=emails;
	            
	            listener.onProgress(progressText);
	            // A listener attached after the task has finished is told immediately.
	            if (resultFlag != null) {
	                listener.onResult();
	            }
	        }
	    }
		
		@Override
	    protected void onCancelled() {
	        listener = null;
	    }
	
	


}
