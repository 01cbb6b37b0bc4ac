/*
 * Fetches one bill from a SOAP web service in the background and shows it as a receipt dialog. The
 * constructor opens a blocking progress dialog, clears the static result fields and stores the
 * bill id and language code. doInBackground sends those two values, decrypts the string reply with
 * a cipher built from the bill id, parses it as XML and copies each ORDER_DATA child's text into
 * the matching static field. onPostExecute then hands those fields to ReceiptDialog or shows a
 * toast, and closes the progress dialog. Because the result fields are static, every instance
 * shares them and the newest task overwrites older values.
 */
package com.pribevan.custom.dialogbox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import app.profiler.AesCipher;
import app.profiler.MainActivity;

import com.pribevan.version.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Takes no input parameters, publishes String progress that is never sent, and yields true when
 * the bill was read and parsed.
 */
public class BillFetchTask extends AsyncTask<Void,String,Boolean> {
	SoapSerializationEnvelope envelope;
	/**
	 * Set only on failure, to "unknown exception" or to "error#" plus detail; the constructor does
	 * not clear it and onPostExecute does not display it.
	 */
	public static String errorMessage;
	/**
	 * Sent as BILLID and also passed to AesCipher to decrypt the reply, so both uses see the same
	 * value.
	 */
	public static String billId;
	/**
	 * Each of these result fields is nulled in the constructor and filled from the ORDER_DATA
	 * element of the same name. Any element absent from the reply leaves its field null when it
	 * reaches ReceiptDialog.
	 */
	public static String ucidName;
	public static String orderNo;
	public static String item;
	public static String itemQty;
	public static String address;
	public static String number;
	public static String time;
	public static String date;
	public static String status;
	/**
	 * Filled from the ID element; recordId is filled from that same element.
	 */
	public static String id;
	public static String itemAmount;
	public static String accept;
	public static String amount;
	public static String deliver;
	public static String comUcid;
	public static String businessType;
	public static String businessName;
	public static String businessAddress;
	public static String paidStatus;
	public static String discountPrice;
	public static String notes;
	public static String comment;
	public static String recordId;
	public static String distance;
	public static String deliveryPrice;
	public static String deliveryMode;
	public static String reorder;
	public static String currency;
	public static String discountType;
	public static String topping;
	public static String toppingQuantity;
	
	
	String response;
	String resultStatus;
	Context context;
	/**
	 * Comes from MainActivity.detectLanguageCode and is sent as LANGUAGE.
	 */
	public static String language;

	/**
	 * Starts true for each instance; only the failure branches of doInBackground set it to false,
	 * and that method returns it.
	 */
	private Boolean result = true;
	/**
	 * Opened in the constructor; closed in onPostExecute or onCancelled.
	 */
	ProgressDialog progressDialog;
	
	//function mask for the webservice request.
	private static String soapAction="urn:server#GetCMBill";
	private static String methodName="GetCMBill";
	/**
	 * Both are set from MainActivity.billUrl on every construction and are shared by all
	 * instances.
	 */
	private static String namespace,serviceUrl;
	/**
	 * Returns empty input for every external entity or DTD reference, so the parser reads nothing
	 * beyond the decrypted string. Both parsers in doInBackground install it.
	 */
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	
	/**
	 * ProgressDialog.show runs here, before execute, so the task must be built where a dialog can
	 * be shown. The dialog is non-cancelable, so it stays up until the task posts its result or is
	 * cancelled.
	 */
	public BillFetchTask(Context context,String order_no)
	{
		this.context=context;
		progressDialog=ProgressDialog.show(context,context.getString(R.string.loading_wait_var),context.getString(R.string.receiving_history_txt)); 
		// Called after show, this replaces the default progress layout with the app's own layout.
		progressDialog.setContentView(R.layout.progress_dialog5);
		progressDialog.setCancelable(false);
		
		
		System.out.println("pic extn: pic date stamp: "); 
		
		// The static action and method name are reassigned on every construction so each request
		// uses the GetCMBill values.
		soapAction = "urn:server#GetCMBill";
		methodName = "GetCMBill";
		namespace = MainActivity.billUrl;
		serviceUrl = MainActivity.billUrl;
		// The chained assignment nulls every result field so values from a previous bill cannot
		// reach this receipt; billId is set just after, and errorMessage is left as it was.
		ucidName=orderNo=item=itemQty=address=number=time=date=status=id=itemAmount=accept=amount=deliver=comUcid=businessType=businessName=businessAddress=paidStatus=discountPrice=notes=comment=recordId=distance=deliveryPrice=deliveryMode=reorder=currency=discountType=topping=toppingQuantity=null;
		billId=order_no;
		language=MainActivity.detectLanguageCode();
	}
	
	
	
	@Override
	protected void onProgressUpdate(String... values) {
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		try
		{
			
		
			
    	    // Build the SOAP request
    	    SoapObject methodreq;
            System.out.println("output value before replacing &:");
         
    	    // The outer object receives a property named GetCMBill whose value is bodyin, so the
    	    // body nests GetCMBill inside GetCMBill, with BILLID and LANGUAGE in the inner one.
    	    methodreq = new SoapObject(namespace, methodName);
    	    
    	    SoapObject bodyin = new SoapObject(namespace, methodName);
    	    //set the variable values to the keys
    	   	    
    	    
    	    bodyin.addProperty("BILLID",billId); 	
    	  
   	
    	    bodyin.addProperty("LANGUAGE",language);
    	   	    	 	    
    	    methodreq.addProperty(methodName, bodyin);
    	     
    	    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
    	   
        	envelope.setOutputSoapObject(methodreq);
    	    //soapAction is the SOAP action mapped to the call
        	HttpTransportSE http = new HttpTransportSE(serviceUrl);
        	// This is a blocking network call; I/O errors and SOAP faults fall through to the
        	// outer catch.
        	http.call(soapAction, envelope); 
        	
        	// A reply that is not a String throws ClassCastException here, which ends in "unknown
        	// exception".
        	response = (String)envelope.getResponse();
        	
        	AesCipher cipher=new AesCipher(billId);
        	
        	// The raw reply is ciphertext and is only usable after decryption with a cipher built
        	// from the same billId that was sent.
        	response=cipher.decrypt(response);//start decryption here.
        		
        	 		
		  // Turns the numeric entity for an apostrophe into a literal one before parsing; the
		  // pattern has no regex metacharacters, so replaceAll matches it literally.
		  response=response.replaceAll("&#039;", "\'");
			
			Document doc=null;
			//document parsing
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
			DocumentBuilder db = dbf.newDocumentBuilder(); 
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			doc = db.parse(new InputSource(new StringReader(response)));
			
			// The status is the text of the first child node of the document's first node. For
			// "<R><S>OK</S>...</R>" this is "OK". Whitespace before the first child becomes a text
			// node and yields no match.
			Node checkoutnode=doc.getFirstChild();
			resultStatus=checkoutnode.getFirstChild().getTextContent();



			// The comparison ignores case, so "ok" is accepted as well.
			if(resultStatus.equalsIgnoreCase("OK"))
			{
			   System.out.println("output value before replacing &:1  ");
			   
			   try
			   {
		            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		            DocumentBuilder builder = factory.newDocumentBuilder();
		            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);

		            // The same string is parsed a second time, from bytes in the platform default
		            // charset; the first document is used only for the status and error branches.
		            ByteArrayInputStream xml = new ByteArrayInputStream(response.getBytes());
		            Document document = builder.parse(new InputSource(xml)); 
		           
		            Element root = document.getDocumentElement();
		            // getElementsByTagName matches ORDER_DATA at any depth, in document order.
		            // With several such elements, later passes overwrite the same fields, so the
		            // last one wins. With none, every field stays null while result stays true.
		            NodeList items2 = root.getElementsByTagName("ORDER_DATA");                   
		            for(int j = 0; j <items2.getLength(); j++){
		            	
		            NodeList cols = items2.item(j).getChildNodes();
		           
		            // Whitespace children are "#text" nodes; they match no branch and are skipped.
		            for(int k=0;k<cols.getLength();k++)
		            {
		            	Node subNode = cols.item(k);
		            		
		            	String nodename=subNode.getNodeName();
		               
		                // The checks are separate ifs rather than else-if, so one node can fill
		                // several fields; only ID does.
		                if(nodename.equalsIgnoreCase("UCID_NAME"))
		                {
		                
		                ucidName = subNode.getTextContent(); 
		                System.out.println("UCID_NAME."+ucidName); 

		                }
		                if(nodename.equalsIgnoreCase("ORDER_NO"))
		                {
		                
		                orderNo = subNode.getTextContent(); 
		                System.out.println("ORDER_NO."+orderNo); 

		                }
		                
		                if(nodename.equalsIgnoreCase("ITEM"))
		                {
		                
		                item = subNode.getTextContent(); 
		                System.out.println("ITEM."+item); 

		                }
		                
		                if(nodename.equalsIgnoreCase("ITEM_QTY"))
		                {
		                
		                itemQty = subNode.getTextContent(); 
		                System.out.println("ITEM_QTY."+itemQty); 

		                }
		                if(nodename.equalsIgnoreCase("ITEM_AMT"))
		                {
		                
		                itemAmount = subNode.getTextContent(); 
		                System.out.println("ITEM_AMT."+itemAmount); 

		                }
		                
		                if(nodename.equalsIgnoreCase("ADDRESS"))
		                {
		                
		                address = subNode.getTextContent(); 
		                System.out.println("ADDRESS."+address); 

		                }
		                
		                if(nodename.equalsIgnoreCase("NUMBER"))
		                {
		                
		                number = subNode.getTextContent(); 
		                System.out.println("NUMBER."+number); 

		                }
		                
		                if(nodename.equalsIgnoreCase("TIME"))
		                {
		                
		                time = subNode.getTextContent(); 
		                System.out.println("TIME."+time); 

		                }
		                
		                if(nodename.equalsIgnoreCase("DATE"))
		                {
		                
		                date = subNode.getTextContent(); 
		                System.out.println("date."+date); 

		                }
		                
		                if(nodename.equalsIgnoreCase("STATUS"))
		                {
		                
		                status = subNode.getTextContent(); 
		                System.out.println("STATUS."+status); 

		                }
		                
		                if(nodename.equalsIgnoreCase("ID"))
		                {
		                
		                id = subNode.getTextContent(); 
		                System.out.println("ID."+id); 

		                }
		                
		                if(nodename.equalsIgnoreCase("AMOUNT"))
		                {
		                
		                amount = subNode.getTextContent(); 
		                System.out.println("AMOUNT."+amount); 

		                }
		                
		                if(nodename.equalsIgnoreCase("ACCEPT"))
		                {
		                
		                accept = subNode.getTextContent(); 
		                System.out.println("ACCEPT."+accept); 

		                }
		                 if(nodename.equalsIgnoreCase("DELIVER"))
		                {
		                
		                deliver = subNode.getTextContent(); 
		                System.out.println("DELIVER."+deliver); 

		                }
		                
		                if(nodename.equalsIgnoreCase("COMUCID"))
		                {
		                
		                comUcid = subNode.getTextContent(); 
		                System.out.println("COMUCID."+comUcid); 

		                }
		                
		                if(nodename.equalsIgnoreCase("BUSINESS_TYPE"))
		                {
		                
		                businessType = subNode.getTextContent(); 
		                System.out.println("BUSINESS_TYPE."+businessType); 

		                }
		                
		                if(nodename.equalsIgnoreCase("BUSINESS_NAME"))
		                {
		                
		                businessName = subNode.getTextContent(); 
		                System.out.println("BUSINESS_NAME."+businessName); 

		                }
		                
		                if(nodename.equalsIgnoreCase("BUSINESS_ADDR"))
		                {
		                
		                businessAddress = subNode.getTextContent(); 
		                System.out.println("BUSINESS_ADDR."+businessAddress); 

		                }
		                
		                if(nodename.equalsIgnoreCase("PAID_STATUS"))
		                {
		                
		                paidStatus = subNode.getTextContent(); 
		                System.out.println("PAID_STATUS."+paidStatus); 

		                }
		                
		                if(nodename.equalsIgnoreCase("DISCOUNT_PRICE"))
		                {
		                
		                discountPrice = subNode.getTextContent(); 
		                System.out.println("DISCOUNT."+discountPrice); 

		                }
		                
		                if(nodename.equalsIgnoreCase("COMMENT"))
		                {
		                
		                comment = subNode.getTextContent(); 
		                System.out.println("COMMENTS."+comment); 

		                }
		                
		                if(nodename.equalsIgnoreCase("NOTES"))
		                {
		                
		                notes = subNode.getTextContent(); 
		                System.out.println("NOTES."+notes); 

		                }
		                
		                // Matches the same ID element as above, so recordId always equals id.
		                if(nodename.equalsIgnoreCase("ID"))
		                {
		                
		                recordId = subNode.getTextContent(); 
		                System.out.println("NOTES."+recordId); 

		                }
		                
		                if(nodename.equalsIgnoreCase("DISTANCE"))
		                {
		                
		                distance = subNode.getTextContent(); 
		                System.out.println("distance by km."+distance); 

		                }
		                
		                if(nodename.equalsIgnoreCase("DELIVERYPRICE"))
		                {
		                
		                deliveryPrice = subNode.getTextContent(); 
		                System.out.println("km paid."+deliveryPrice); 

		                }
		                
		                if(nodename.equalsIgnoreCase("DELIVERYMODE"))
		                {
		                
		                deliveryMode = subNode.getTextContent(); 
		                System.out.println(" Mode."+deliveryMode); 

		                }
		                
		                if(nodename.equalsIgnoreCase("REORDER"))
		                {
		                
		                reorder = subNode.getTextContent(); 
		                System.out.println(" reorder."+reorder); 

		                }
		                
		                if(nodename.equalsIgnoreCase("CURRENCY"))
		                {
		                
		                currency = subNode.getTextContent(); 
		                System.out.println(" currency."+currency); 

		                }
		                
		                if(nodename.equalsIgnoreCase("DISCOUNTTYPE"))
		                {
		                
		                discountType = subNode.getTextContent(); 
		                System.out.println(" discount."+discountType); 

		                }
		                
		                if(nodename.equalsIgnoreCase("TOPPING"))
		                {
		                
		                topping = subNode.getTextContent(); 
		                System.out.println(" discount."+topping); 

		                }
		                
		                if(nodename.equalsIgnoreCase("TOPPING_QNT"))
		                {
		                
		                toppingQuantity = subNode.getTextContent(); 
		                System.out.println(" discount."+toppingQuantity); 

		                }
		                
		            	}
		            	 
		            }
			   }
			   catch (Exception e)
			   {
				   // A failure in the second parse is caught here, so the outer catch is not
				   // reached.
				   System.out.println("exception in parsing:"+e);
				   errorMessage="unknown exception";
				   result=false;
			   }
			        
			        
			        }
			else if(resultStatus.equalsIgnoreCase("ERROR"))
			{
				
				// Expects the root's second child to be the error element and its first child to
				// hold the description. For "<R><S>ERROR</S><E><D>Bad id</D></E></R>" this gives
				// "error#Bad id". A missing node throws NullPointerException, which the outer
				// catch handles.
				Node errornode=checkoutnode.getChildNodes().item(1);
				String errorDesc=errornode.getChildNodes().item(0).getTextContent();
				errorMessage="error#"+errorDesc;
				
				System.out.println(errorMessage);
				result=false;
			}
			
			else {
				
				// Any other status puts the whole decrypted reply into the message.
				System.out.println("unknown exception error:  "+response);
				errorMessage="error#"+response;
				result=false;
			}
			
		}
		catch(NoClassDefFoundError e)
		{
			// NoClassDefFoundError is an Error rather than an Exception, so it needs its own
			// catch.
			System.out.println("No class found Exception in parsing:"+e);
			errorMessage="unknown exception";
			result=false;
			
		}
		catch (Exception e)
		{
			System.out.println("Exception in parsing:"+e);
			errorMessage="unknown exception";
			result=false;
		}
		
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		
		
		if(result){
			
			// The 23 values are positional and must follow ReceiptDialog's parameter order; id,
			// recordId, accept, deliver, paidStatus and several other fields are not passed.
			Dialog receiptDialog=new ReceiptDialog(context,businessName,businessAddress,date,time,ucidName,number,address,orderNo,status,itemQty,item,itemAmount,amount,discountPrice,notes,comment,deliveryMode,deliveryPrice,currency,discountType,topping,toppingQuantity);
			Window window = receiptDialog.getWindow();
			// The animation is set before show so it applies to the pop-up's entrance.
			window.getAttributes().windowAnimations = R.style.Animations_PopUpMenu_Center;
			receiptDialog.show();
			receiptDialog.setCancelable(true);
		}else{
			// Failure shows a fixed resource string, whatever errorMessage says.
			Toast.makeText(context, context.getResources().getString(R.string.receipt_soon), Toast.LENGTH_LONG).show();
		}
		
		// Runs after either branch; the guard skips a dialog that is already gone.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
	}
	
	
	   @Override
	   protected void onCancelled() {
	       // onPostExecute does not run after cancellation, so the dialog is dismissed here and
	       // the reference dropped.
	       if(progressDialog!=null && progressDialog.isShowing()){
	    	   progressDialog.dismiss();
	    	   progressDialog=null;
	       }
    }

}
