/*
 * Sends one business rating to a SOAP endpoint on a background thread and reports the outcome
 * through a ratingBusiness.TaskCallback. The caller constructs the task, calls configure to store
 * the rating fields and endpoint, then executes it. doInBackground reads those stored values,
 * builds a SetFeedback request, decodes the reply with AesCipher keyed by the business UCID, and
 * parses it as XML into the static resultMessage. onPostExecute then notifies the callback, which
 * reads resultMessage. Because the request data is static, a second configure before the first
 * task runs replaces the values the first task sends.
 */
package app.profiler;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pribevan.profiler.commercial.ratingBusiness;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class FeedbackTask extends AsyncTask<Void, String, Boolean> {
	private static String soapAction = "urn:server#SetFeedback";
	private static String soapMethod = "SetFeedback";
	/**
	 * Both are set from MainActivity.businessFeedbackUrl in configure, and the endpoint URL
	 * doubles as the SOAP namespace.
	 */
	private static String namespace;
	private static String serviceUrl;
	private static String language;
	/**
	 * The request fields are static, so every instance shares them, and they hold whatever the
	 * last configure with a non-null callback stored.
	 */
	public static String businessUcid;
	public static String personalUcid;
	public static String feedbackDate;
	public static String businessRate;
	public static String anonymous;
	public static String businessRecommend;
	public static String businessMostLike;
	public static String businessLessLike;
	String deviceInfo;
	public static Context context;
	
	boolean finished;
	private com.pribevan.profiler.commercial.ratingBusiness.TaskCallback callback;
	private Boolean result;
	private String lastProgress;
	/**
	 * Read by the callback after completion: the server's message, a server detail prefixed with
	 * "error#", or "unknown exception".
	 */
	public static String resultMessage;
	
	SoapSerializationEnvelope envelope;

	public FeedbackTask(Context context2) {
		context = context2.getApplicationContext();
	}
	public void configure(com.pribevan.profiler.commercial.ratingBusiness.TaskCallback callback, String bUcid, String personalUcid, String feedbackDate2, String RATE, String anonymous2, String REC, String MOST, String LESS, Context context) {
		soapAction = "urn:server#SetFeedback";
		soapMethod = "SetFeedback";
		namespace = MainActivity.businessFeedbackUrl;
		serviceUrl = namespace;
		this.callback = callback;
		language = MainActivity.detectLanguageCode();
		deviceInfo = "ANDROID"+"~/"+Build.MANUFACTURER+"~/"+Build.MODEL+"~/"+Build.VERSION.RELEASE+"~/"+Build.VERSION.SDK_INT+"~/"+ Locale.getDefault().getDisplayLanguage();
		System.out.println(deviceInfo);
		// With a null callback none of the rating fields are stored, so the task would send
		// earlier or null values.
		if (this.callback != null) {
			businessUcid = bUcid;
			FeedbackTask.personalUcid = personalUcid;
			FeedbackTask.feedbackDate = feedbackDate2;
			businessRate = RATE;
			FeedbackTask.anonymous = anonymous2;
			businessRecommend = REC;
			businessMostLike = MOST;
			businessLessLike = LESS;
			
			this.callback.onMessage(this.lastProgress);
			// result is set only in onPostExecute, so this reports completion at once when
			// configure is called on a task that has already finished.
			if (result != null) {
				this.callback.onFinished();
			}
		}
	}
	@Override
	protected Boolean doInBackground(Void... voids) {
		try {
			// Define the SOAP object
			SoapObject soapRequest = new SoapObject(namespace,
					soapMethod);

			// The outer object wraps an inner one of the same name that carries the fields, which
			// gives a SetFeedback element nested inside SetFeedback.
			SoapObject soaptableRow = new SoapObject(namespace, soapMethod);
			soaptableRow.addProperty("BUSINESSUCID", businessUcid);
			soaptableRow.addProperty("PERSONALUCID", personalUcid);
			soaptableRow.addProperty("FEEDBACKDATE", feedbackDate);
			soaptableRow.addProperty("BUSINESSRATE", businessRate);
			soaptableRow.addProperty("ANONYMOUS", anonymous);
			soaptableRow.addProperty("BUSINESSRECOMMEND", businessRecommend);
			soaptableRow.addProperty("BUSINESSMOSTLIKE", businessMostLike);
			
			soaptableRow.addProperty("BUSINESSLESSLIKE", businessLessLike);
			soaptableRow.addProperty("DEVICEINFO", deviceInfo);
			soaptableRow.addProperty("LANGUAGE", language);

			soapRequest.addProperty(soapMethod, soaptableRow);

			envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			envelope.setOutputSoapObject(soapRequest);

			HttpTransportSE transport1 = new HttpTransportSE(serviceUrl);

			transport1.call(soapAction, envelope);

			String result = (String)envelope.getResponse();

			AesCipher cipher = new AesCipher(businessUcid);
			result = cipher.decrypt(result);
			System.out.println("output value from resgister webservice:  ");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(new StringReader(result)));
			Node rootNode = doc.getFirstChild();
			Node node = rootNode.getFirstChild();
			System.out.println("the value parsed : " + node.getTextContent());
			// The reply root is read by position: its first child is the status and its second is
			// a detail node. For OK the detail's first child is the message; otherwise the
			// detail's second child's text is appended after "error#".
			if(node.getTextContent().equalsIgnoreCase("OK")){
				resultMessage = rootNode.getChildNodes().item(1).getChildNodes().item(0).getTextContent();
				System.out.println(resultMessage);
			}else{
				resultMessage = "error#"+rootNode.getChildNodes().item(1).getChildNodes().item(1).getTextContent();
				System.out.println(resultMessage);
			}
		} catch (Exception e) {
			System.out.println("Exception in parsing:"+e);
			resultMessage = "unknown exception";
		} catch (NoClassDefFoundError e) {
			System.out.println("No class found Exception in parsing:"+e);
			resultMessage = "unknown exception";
		}
		// The task returns true even when it fails, so callers must inspect resultMessage rather
		// than the Boolean.
		finished = true;
		return finished;
	}
	protected void onPostExecute(Boolean result) {
		this.result = result;
		if (callback != null) {
			callback.onFinished();
		}
		callback = null;
	}
	protected void onProgressUpdate(String... progresses) {
		this.lastProgress = progresses[0];
		if (callback != null) {
			callback.onMessage(this.lastProgress);
		}
	}
	/**
	 * A cancelled task does not reach onPostExecute, so the callback is dropped without ever being
	 * told of completion.
	 */
	protected void onCancelled() {
		callback = null;
	}
}
