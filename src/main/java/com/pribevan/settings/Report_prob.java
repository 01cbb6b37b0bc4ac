/*
 * Lets the user report a problem in an app area: they pick the area from a spinner, type a
 * description and may attach a cropped picture, and the report is handed to a CreateTicketTask. On
 * creation, loadProfileData reads the owner's details from the local personal table into fields
 * that later fill the ticket. Attaching runs a gallery pick (request 3) and then a crop (request
 * 2), which leaves the bitmap in photoBitmap and sets uploadCode to 1. Submitting checks the
 * network and the inputs, starts UploadImageTask when a picture is ready, and then has ReportTask
 * configure and run the ticket task, whose outcome onXmlParsed shows in a dialog. Cancel, back and
 * the home menu item all open first_screen and finish this activity.
 */
package com.pribevan.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.profiler.MainActivity;
import app.profiler.CreateTicketTask;
import app.profiler.LoyaltyDatabase;
import app.profiler.SyncCallback;

import com.pribevan.MainActivity.FileCache;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.myprofiler.Base64Encoder;
import com.pribevan.version.R;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.message.BasicNameValuePair;

public class Report_prob extends Activity
{
	Context appContext;
	Button uploadButton;
	LinearLayout submitLayout,cancelLayout;
	Spinner areaSpinner;
	EditText descriptionInput;
	Resources resources;
	TextView headingText,headerText,headerDescText,updateDescText,statusText,helpLink;
	String[] optionLabels;
	ReportTask reportTask;
	public ProgressDialog progressDialog;
	Typeface regularFont,boldFont;
	/**
	 * Parallel arrays filled by loadProfileData, one slot per row of the personal table, in query
	 * order.
	 */
	public String[] ucids,profilerTypes,emails,firstNames,lastNames,phoneValues;
	/**
	 * Static, so it is shared by every instance and keeps the value from the last load that found
	 * an OWN_PERSONAL row. The literal is used only until such a load happens.
	 */
	public static String ownUcid="PRIBEVAN12";
	/**
	 * Set from the OWN_PERSONAL row and stay empty strings if there is none; they are passed
	 * unchanged into the ticket.
	 */
	public String ownFullName="",ownEmail="",ownContactInfo="",ownContactDetail="";
	public boolean hasOwnProfile=false;
	/**
	 * Bitmap from the last successful crop result, null until then; submit uploads only while it
	 * is set.
	 */
	Bitmap photoBitmap=null;
	/**
	 * Image URI returned by the gallery pick; it becomes the crop's input and is null before the
	 * first pick.
	 */
	private Uri mImageCaptureUri;
	private ImageView mImageView;
	String fileName="";
	/**
	 * Becomes 1 once startCrop runs and 0 after a submit without a picture; together with
	 * photoBitmap it decides whether submit uploads.
	 */
	int uploadCode=0;
	String imgFormat="jpg";
	/**
	 * The "view" extra of the launching intent; it is tested on cancel and back and appended to
	 * the success dialog type.
	 */
	String screen;
	Intent intent;
	@SuppressLint("ClickableViewAccessibility")
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportproblem);
		appContext=this;
		RelativeLayout headerLay = (RelativeLayout)findViewById(R.id.menulist);
		
		// Tapping the header opens the options menu only on API 16 and later; on older releases
		// the header is hidden instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
		{
			headerLay.setOnClickListener(new OnClickListener() 
			{   
				public void onClick(View view)
				{
					openOptionsMenu();
				}
			});
		}
		else
		{
			headerLay.setVisibility(View.GONE);
		}
		boldFont = Typeface.createFromAsset(appContext.getAssets(),"fonts/Roboto_Bold.ttf");
		regularFont = Typeface.createFromAsset(appContext.getAssets(),"fonts/Roboto_Regular.ttf");
		// Set here, and again by startCrop if submit cleared it, as "droid_" + 8 date digits + "T" + 6 time digits + ".jpg". The
		// crop output file, the upload URL and the ticket all take this same name.
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
	    fileName="droid_"+s.format(new Date()).toString()+".jpg";
		headingText = (TextView)findViewById(R.id.heading_tv);
		headerText = (TextView)findViewById(R.id.header_text);
		headerDescText = (TextView)findViewById(R.id.header_desp1);
		updateDescText = (TextView)findViewById(R.id.updesp1);
		headingText.setTypeface(boldFont);
		headerText.setTypeface(regularFont);
		headerDescText.setTypeface(regularFont);
		updateDescText.setTypeface(regularFont);
	    intent = getIntent(); 
		screen=intent.getStringExtra("view");
		loadProfileData();
		submitLayout = (LinearLayout)findViewById(R.id.submit_layout);
		cancelLayout = (LinearLayout)findViewById(R.id.cancel_layout);
		uploadButton = (Button)findViewById(R.id.upload_but);
		statusText = (TextView)findViewById(R.id.updesp1);
		mImageView = (ImageView)findViewById(R.id.iv_photo);
		areaSpinner = (Spinner)findViewById(R.id.area_val);
		descriptionInput = (EditText)findViewById(R.id.text_val);
		resources = getResources();
		// Index 0 is the placeholder label. Submit refuses the report while it is selected, by
		// comparing the shown text with that same string resource.
		optionLabels=new String[18];
		optionLabels[0]=resources.getString(R.string.pup_header1_var);
		optionLabels[1]=resources.getString(R.string.about_pribevan_wallet);
		optionLabels[2]=resources.getString(R.string.bus_pribevan);
		optionLabels[3]=resources.getString(R.string.pup_feddback_msg);
		optionLabels[4]=resources.getString(R.string.languages);
		optionLabels[5]=resources.getString(R.string.main_menus);
		optionLabels[6]=resources.getString(R.string.rewards);
		optionLabels[7]=resources.getString(R.string.points_txt);
		optionLabels[8]=resources.getString(R.string.vouchers_txt);
		optionLabels[9]=resources.getString(R.string.promotion);
		optionLabels[10]=resources.getString(R.string.pup_header2_var);
		optionLabels[11]=resources.getString(R.string.QRCode);
		optionLabels[12]=resources.getString(R.string.QRScanner);
		optionLabels[13]=resources.getString(R.string.settings_but);
		optionLabels[14]=resources.getString(R.string.sign_up_var);
		optionLabels[15]=resources.getString(R.string.sign_in_var);
		optionLabels[16]=resources.getString(R.string.sign_out_in_var);
		optionLabels[17]=resources.getString(R.string.forgot_pass);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item,optionLabels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		areaSpinner.setAdapter(adapter);
		// Returning false leaves each event unconsumed, so the click listener below still fires;
		// this handler only lightens the background on press and restores it on release.
		submitLayout.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
				case android.view.MotionEvent.ACTION_DOWN:
					submitLayout.setBackgroundColor(Color.parseColor("#99e2ff"));
					break;
				case android.view.MotionEvent.ACTION_UP:
					submitLayout.setBackgroundColor(Color.parseColor("#02b8ff"));
					break;
				}
				return false;
					
			}
			
		});
		cancelLayout.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction())
				{
				case android.view.MotionEvent.ACTION_DOWN:
					cancelLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
					break;
				case android.view.MotionEvent.ACTION_UP:
					cancelLayout.setBackgroundColor(Color.parseColor("#c7c7c7"));
					break;
				}	
				return false;
			}

		});
		cancelLayout.setOnClickListener(new android.view.View.OnClickListener()
		{

			public void onClick(View v) {
				Intent intent;
				// Both branches open first_screen, so the value of screen does not change where
				// cancel leads.
				if(screen.equalsIgnoreCase("settings_screen"))
				{
					intent = new Intent(appContext,first_screen.class);
				}
				else
				{
					intent = new Intent(appContext,first_screen.class);	
				}
				 startActivity(intent);
				 finish();
			}
		});
		submitLayout.setOnClickListener(new android.view.View.OnClickListener()
		{

			public void onClick(View v)
			{		
				Dialog dialog=null;
				// The checks run in order: connectivity, then area, then description. The first
				// that fails sets the error dialog that is shown at the end.
				if(isNetworkAvailable())
				{
					if((areaSpinner.getSelectedItem().toString()).equalsIgnoreCase(resources.getString(R.string.pup_header1_var)))	
					{
						String pop_head=resources.getString(R.string.msg_proces_problem);
						String popMsg=resources.getString(R.string.no_area_pribevan_report);
						dialog = new MessageDialog(appContext,null,pop_head,popMsg,"error");
					}
					else if(descriptionInput.getText().toString().trim().equalsIgnoreCase("")) 
					{
						String pop_head=resources.getString(R.string.msg_proces_problem);
						String popMsg=resources.getString(R.string.no_decp_pribevan_report);
						// A description that is empty after trimming counts as missing, and any
						// whitespace left in the field is cleared.
						descriptionInput.setText("");
						dialog = new MessageDialog(appContext,null,pop_head,popMsg,"error");
					}
					else 
					{
						// An image is uploaded only after a crop was started and gave a bitmap.
						// Without one, fileName is blanked so the ticket carries no image name.
						if(uploadCode==1 && photoBitmap!=null)
						{
							// uploadPhoto runs on this UI thread, and AsyncTask runs onPreExecute
							// inside execute, so the upload dialog is already showing when
							// executeReportTask's ReportTask replaces progressDialog.
							uploadPhoto();
						}
						else
						{
							uploadCode=0;
							fileName="";
						}
						System.out.println("own details :"+ownUcid+", "
								+ownEmail+", "
								+ownFullName+", "
								+ownContactInfo+", "
								+ownContactDetail+", "
								+getLocalIp()+", "
								+areaSpinner.getSelectedItem().toString()+", "
								+descriptionInput.getText().toString()+", screenshot.jpg");
						executeReportTask();
						// Returning here skips the dialog.show below, because dialog is still null
						// on this path.
						return;
					}
				}
				else
				{
					String pop_head=appContext.getResources().getString(R.string.msg_proces_problem);;
					String popMsg=appContext.getResources().getString(R.string.body_connecting_msg) +"\n"+appContext.getResources().getString(R.string.body_connecting_msgs);
					dialog = new MessageDialog(appContext,null,pop_head,popMsg,"error");
					
				}
				// Reached only from the three error branches, each of which has set dialog.
				dialog.show();
		        dialog.setCancelable(true);
				
			}
		});
		uploadButton.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				    // Press and release both set the same round_but_blue background; returning
				    // false keeps the click working.
				    if(event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_UP)
					uploadButton.setBackgroundResource(R.drawable.round_but_blue);
				
					return false;
				
			}

		});
		uploadButton.setOnClickListener(new android.view.View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				final String[] items = new String[]{appContext.getResources().getString(R.string.feedback_comp_action)};
				// Opens a chooser for picking an image. The result arrives in onActivityResult
				// with request code 3, which stores the URI and starts the crop.
				Intent picIntent = new Intent(Intent.ACTION_PICK);
		        picIntent.setDataAndType(mImageCaptureUri, "image/*");
		        picIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		        startActivityForResult(Intent.createChooser(picIntent,items[0]), 3);
					
			}
		});
		helpLink = (TextView)findViewById(R.id.listup01as);
		helpLink.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v,MotionEvent event)
			{
				// Not consuming the touch lets the click listener below show the help dialog.
				return false;
			}
			
		});
		helpLink.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				String pop_head=appContext.getResources().getString(R.string.help_var);
				String popMsg=appContext.getResources().getString(R.string.help_pop_msg);
				Dialog dialog = new MessageDialog(appContext,null,pop_head,popMsg,"error");
		        dialog.show();
		        dialog.setCancelable(true);
			}
			
		});
	}
@SuppressWarnings("deprecation")
public boolean onCreateOptionsMenu(Menu menu) 
{
    super.onCreateOptionsMenu(menu);

    // Create and add the menu item.
    MenuItem itemOne = menu.add(Menu.NONE,2,Menu.NONE,appContext.getResources().getString(R.string.cont_menu_main_var));
    // Assign icon
    itemOne.setIcon(R.drawable.home_menu);

    // Returning true makes the menu, with its single home item of id 2, appear.
    return true;
}
public boolean onPrepareOptionsMenu(Menu menu) 
{
    super.onPrepareOptionsMenu(menu);
    // Returning true lets the menu display each time it is opened.
    return true;
}
@Override
public boolean onOptionsItemSelected(MenuItem item) 
{
	Intent intent;
    switch (item.getItemId()) 
    {
    // Id 2 is the home item added in onCreateOptionsMenu.
    case 2:
        intent = new Intent(appContext,first_screen.class);
        startActivity(intent);	
        finish();
        return true;
    default:
        return super.onOptionsItemSelected(item);
    }
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{
	Intent intent;
	switch (keyCode)
	{
	// Back is consumed and, like cancel, always goes to first_screen; every other key falls
	// through to the default handling.
	case KeyEvent.KEYCODE_BACK:
		if(screen.equalsIgnoreCase("settings_screen"))
		{
			intent = new Intent(appContext,first_screen.class);
		}
		else
		{
			intent = new Intent(appContext,first_screen.class);	
		}
	    startActivity(intent);
	    finish();
		return true;
	}
	return super.onKeyDown(keyCode, event);
}
/**
 * Runs from onCreate before the views are looked up. It fills the six arrays from the personal
 * table and derives the own fields from any OWN_PERSONAL row.
 */
public void loadProfileData()
{
	System.out.println("personal and corporate database");
	String query="SELECT ucid,profiler_type,personal_email1,first_name,last_name,phone_values from personal";
	LoyaltyDatabase myDbHelper=LoyaltyDatabase.getInstance(appContext);
	try 
	{
		    // A failure to prepare the database is only logged; the open and the query below still
		    // run.
		    myDbHelper.prepareDatabase();
	  	    System.out.println("database created:");
 	} 
 	catch (IOException ioe)
 	{
 		  System.out.println("Error in creating the database: "+ioe);
	}
    myDbHelper.openDatabase();
	ArrayList<ArrayList<Object>> result=(ArrayList)myDbHelper.query(query,null);
	System.out.println("size is: "+result.size());
	// All six arrays are sized to the row count, so an empty table leaves them empty and the own
	// fields unchanged.
	this.ucids=new String[result.size()];
	this.profilerTypes=new String[result.size()];
	this.emails=new String[result.size()];
	this.firstNames=new String[result.size()];
	this.lastNames=new String[result.size()];
	this.phoneValues=new String[result.size()];
	for (int i=0;i<result.size();i++)
	{
		ArrayList<Object> row =result.get(i);
		System.out.println(row.size());
		try
		{
			ucids[i] =(String)row.get(0);
			profilerTypes[i]=(String)row.get(1);
			emails[i]=(String)row.get(2);
			firstNames[i] =(String)row.get(3);
			lastNames[i] =(String)row.get(4);
			phoneValues[i] =(String)row.get(5);
			// Every OWN_PERSONAL row, matched case-insensitively, overwrites the own fields, so
			// the last such row in query order wins.
			if(profilerTypes[i].equalsIgnoreCase("OWN_PERSONAL"))
			{
				hasOwnProfile =true;
				ownUcid=ucids[i];
				this.ownEmail=emails[i];
				this.ownFullName=firstNames[i]+" "+lastNames[i];
				String values=phoneValues[i];
				System.out.println("sfsd"+values);
				// Only the first "~/" segment is used, split on "~##/". For example,
				// "x~##/y~/z~##/w" gives the segment "x~##/y", so ownContactDetail is "x" and
				// ownContactInfo is "y".
				String str[] = values.split("~/");
				for(int j=0;j<str.length;j++)
				{
					if(j ==0)
					{
						System.out.println("sfsd1"+str[j]);
						String s[]=str[j].split("~##/");
						// If the segment has no "~##/", reading s[1] throws. The catch below logs
						// it, the contact fields keep their previous values, and the fields
						// already set for this row remain.
						ownContactInfo=s[1];
						ownContactDetail=s[0];						
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any failure in a row, such as a null profiler_type, is logged, and the loop moves on
			// to the next row.
			System.out.println("error "+e);
		}
	}
	myDbHelper.close();
}
public File getPhotoFile(Context context)
{
	File extStore ;
	File dir ;
	String state = Environment.getExternalStorageState();
	// Uses the app's external cache when shared storage is mounted, otherwise the internal cache
	// directory.
	if (!Environment.MEDIA_MOUNTED.equals(state))
		extStore= context.getCacheDir();
	else
		extStore= context.getExternalCacheDir();
	
	dir =extStore;
	// fileName already ends in .jpg, so this file's name ends in .jpg.jpg. startCrop and the crop
	// result both call this and so reach the same file while fileName is unchanged.
	File newFile = new File(dir, fileName+".jpg");
	// Creates the file empty if it is absent. A failure is ignored, and the File is returned
	// either way.
	try { newFile.createNewFile(); }catch(IOException e) {}        
	return  newFile;
}
public void uploadPhoto()
{
	// Carries the same double .jpg suffix as the crop file. The URL is passed to FileCache, and
	// the file FileCache returns for it is deleted if it exists before the upload starts.
	String path=MainActivity.baseUrl+"/reportProblemUpload/"+this.fileName+".jpg";
	FileCache fc=new FileCache(appContext);
	File f = fc.getFile(path);
	if(f.exists())
	{
		f.delete();
	}
	new UploadImageTask().execute();  
}
/**
 * Posts the cropped bitmap to the server in the background while showing its own non-cancelable
 * progress dialog.
 */
class UploadImageTask extends AsyncTask<Void,Void,String> 
{
    /**
     * Built when the task is constructed, with fileName appended unencoded as the fname value, so
     * the upload uses the same name that the ticket receives.
     */
    private String uploadUrl =MainActivity.baseUrl+"/reportProblemUpload/bug_report_upload_image_Android.php?fname="+fileName;
    /** This upload's own dialog: the ticket's ReportTask puts its dialog in progressDialog next. */
    private ProgressDialog uploadDialog;
    protected void onPreExecute() 
    {
			// ProgressDialog.show is static, so calling it through the field works whatever the
			// field holds; the new dialog is stored back into progressDialog.
			progressDialog = progressDialog.show(appContext,
			resources.getString(R.string.loading_wait_var),
			resources.getString(R.string.msg_obtaining));
		    progressDialog.setContentView(R.layout.progress_dialog6);
		    progressDialog.setCancelable(false);
		    uploadDialog = progressDialog;
	}
    protected String  doInBackground(Void...params) 
    {
    	HttpURLConnection connection = null;
        OutputStream outputStream = null;
        try 
        {
            URL url = new URL(uploadUrl);
            connection= (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.connect();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap is encoded as lossless PNG, where the quality of 100 has no effect, and
            // then Base64-encoded as text, even though fileName ends in .jpg.
            photoBitmap.compress(CompressFormat.PNG, 100, stream);
            byte[] bitmapByte = stream.toByteArray();
            String encodedBmp=Base64Encoder.encode(bitmapByte);
            List<NameValuePair> formParams = new ArrayList<NameValuePair>();
            formParams.add(new BasicNameValuePair("image", encodedBmp));
            // The request body is a single url-encoded form field named image.
            outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(encodeForm(formParams));
            writer.flush();
            writer.close();
            outputStream.close();
            // Reading the response completes the exchange; only its first line is logged, at error
            // level, whatever it says.
            InputStream inputStream = connection.getInputStream();
            Scanner scanner = new Scanner(inputStream);
            Log.e("ImageUploader", "Error uploading image: " + scanner.nextLine());   
            scanner.close();
           
        } catch (IOException e) {
            Log.e("ImageUploader", "Error uploading image", e);
        } finally {
            if (outputStream != null) { try { outputStream.close(); } catch (IOException e) {} }
            if (connection != null) connection.disconnect();
        }
        // The result is always null, so onPostExecute only dismisses the dialog.
        return null;
    }
    protected void onPostExecute(final String result) 
    {
    	// Dismisses the reference kept in onPreExecute rather than progressDialog, which by now
    	// holds the ticket dialog.
    	uploadDialog.dismiss();
   	  
    }
    /**
     * Joins the pairs as name=value with "&", URL-encoding both parts in UTF-8. For example,
     * ("image", "a+b") becomes "image=a%2Bb".
     */
    private String encodeForm(List<NameValuePair> params) throws UnsupportedEncodingException
    {
        StringBuilder encoded = new StringBuilder();
        boolean first = true;
        for (NameValuePair param: params) 
        {
            if (first) { first = false; } else { encoded.append("&"); }
            encoded.append(URLEncoder.encode(param.getName(), "UTF-8"));
            encoded.append("=");
            encoded.append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return encoded.toString();
    }
}
public String formatIpv4(int number)
{
    StringBuilder builder = new StringBuilder();

    // lowest byte first, as WifiInfo stores the address
    for (int i = 0; i < 4; i++)
    {
        // The & 0xFF keeps each byte in 0..255, even when number is negative and the shift carries
        // the sign down.
        int quartet = (number >> (i * 8)) & 0xFF;
        builder.append(quartet).append(".");
    }

    return builder.deleteCharAt(builder.length() - 1).toString();
}
/**
 * Returns the device's IPv4 address as text for the ticket; it is called once for logging and
 * again in execute2.
 */
private String getLocalIp()
{
	  WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(WIFI_SERVICE);
	  WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	  int ipAddress = wifiInfo.getIpAddress();
	  String ipAddString="";
	  Log.e("IP in Mask Integer",""+ipAddress);
	  Log.e("IP Address",""+formatIpv4(wifiInfo.getIpAddress()));
	  // A value of 0 means Wi-Fi reports no address, so every interface is scanned instead. The
	  // last non-loopback IPv4 address seen is kept, and the result stays empty if there is none
	  // or listing fails.
	  if(ipAddress==0)
	  {
	        try
	        {
	            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
	            while (enumNetworkInterfaces.hasMoreElements())
	            {
	                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
	                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
	                while (enumInetAddress.hasMoreElements())
	                {
	                    InetAddress inetAddress = enumInetAddress.nextElement();
	                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
	                    {
	                        ipAddString=inetAddress.getHostAddress();
	                    }
	                }
	            }
	        }
	        catch (SocketException e)
	        {
	            Log.d("ip address", e.toString());
	        }
	  }
	  else
	  {
		  ipAddString=formatIpv4(wifiInfo.getIpAddress());
	  }
    return ipAddString;
}
public boolean isNetworkAvailable() 
{
    // No active network counts as unavailable; otherwise that network's connected state decides.
    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    if(activeNetworkInfo != null)
    {
    	return activeNetworkInfo.isConnected();
    }
    else
    {
        return false;
    }
 }
private void startCrop()
{  
	// A submit without a picture blanks fileName, so a new timestamped name is made here before
	// the crop file and the later upload use it.
	if(fileName.equals(""))
		fileName="droid_"+new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date())+".jpg";
	// Marks that a picture may be attached; submit also needs photoBitmap to be set before it
	// uploads.
	uploadCode=1;
	imgFormat="jpg";
	// Asks a crop activity for a square result of 200 by 200, returned inline as data and also
	// written to the getPhotoFile file. The result comes back with request code 2.
	Intent cropIntent = new Intent("com.android.camera.action.CROP");
	cropIntent.setDataAndType(mImageCaptureUri,"image/*");
	// Cropping
	cropIntent.putExtra("crop", "true");
    // Aspect X n Y
    cropIntent.putExtra("aspectX", 1); 
    cropIntent.putExtra("aspectY", 1);
    // output Bit map's X & Y
    cropIntent.putExtra("outputX", 200); 
    cropIntent.putExtra("outputY", 200);
    cropIntent.putExtra("scale", true); 
    cropIntent.putExtra("return-data", true);
    cropIntent.putExtra("output", Uri.fromFile(getPhotoFile(appContext)));
    startActivityForResult(cropIntent, 2);
}
protected void onActivityResult(int aRequestCode,int aResultCode,Intent aData)
{
	switch (aRequestCode)
	{
	// cropped screenshot result
	case 2:
		// A cancelled crop or pick leaves the state unchanged.
		if (RESULT_OK != aResultCode)
		{
			return;
		}
		Bitmap mBitmap=null;
		// When the result carries a URI, the bitmap is decoded from its path. BitmapFactory
		// returns null if it cannot decode, which leaves photoBitmap null and so stops submit from
		// uploading.
		Uri mExtra=aData.getData();
		if(mExtra!=null)
		{
			mBitmap = BitmapFactory.decodeFile(mExtra.getPath());
			photoBitmap=mBitmap;
			mImageView.setImageBitmap(photoBitmap);
		}
		else
		{
			// Without a URI, the inline "data" extra is used, and the status text is updated as
			// well.
			Bundle extras = aData.getExtras();
			if (extras != null) 
			{
			    statusText.setText(resources.getString(R.string.screenStupd));
				mBitmap = (Bitmap) extras.getParcelable("data");
				photoBitmap=mBitmap;
				mImageView.setImageBitmap(photoBitmap);
			}
		}
		// getPhotoFile recreates the crop file empty if needed, and it is deleted now that the
		// bitmap is held in memory.
		File f = getPhotoFile(appContext);
		if (f.exists()) f.delete();	
		break;
	case 3:
		if (RESULT_OK != aResultCode)
		{
			return;
		}
		// The picked image's URI is kept as the crop input and reused as the data of the next pick
		// intent.
		mImageCaptureUri =aData.getData();
		startCrop();
		break;
	}
}
protected void executeReportTask() 
{
	System.out.println("Task called...");
    // The constructor shows the ticket's progress dialog at once, before any ticket work starts.
    reportTask=new ReportTask(this,null);
	// A retained CreateTicketTask, if any, is adopted and configured with nulls, but execute2
	// replaces it with a new task straight away.
	reportTask.startWith(getLastNonConfigurationInstance());
	reportTask.execute2(new CreateTicketTask(appContext));
}
/**
 * Callbacks that ReportTask offers to the ticket task: progress messages and completion.
 */
public interface TaskListener
{
	public void onProgress(String message);
	public void onComplete();
}
 /**
  * Owns the progress dialog for one ticket submission and passes the form and owner details to a
  * CreateTicketTask. When onComplete is called, it forwards the finished task to onXmlParsed.
  */
 public class ReportTask implements TaskListener
 {
	 	private final SyncCallback listener;
 	    private CreateTicketTask xmlTask;
 	    public ReportTask(Context context, SyncCallback listener)
 	    {
 	        super();
 	        this.listener=listener;
 	        Context context2= appContext;
			// The dialog is non-cancelable, uses the feedbackbar_screen layout and is kept in the
			// shared progressDialog that onProgress and onComplete use.
			progressDialog = ProgressDialog.show(context2,
			    		    		      context2.getResources().getString(R.string.loading_wait_var),
			    		    		      appContext.getResources().getString(R.string.msg_obtaining));
			    progressDialog.setContentView(R.layout.feedbackbar_screen);
			    progressDialog.setCancelable(false);
 	        
 	    }
	 	@Override
		public void onComplete()
		{
	 		// Dismisses the dialog before the result is shown, and clears xmlTask only after
	 		// onXmlParsed has read it.
	 		progressDialog.dismiss();
	 	    System.out.println("status from xml parser:"+CreateTicketTask.result);
	 	    onXmlParsed(xmlTask);
			xmlTask = null;
		}
	 	public void onProgress(String message)
	 	{
	 		// Shows the dialog again if it was dismissed, so each progress message is visible.
	 		if (!progressDialog.isShowing()) progressDialog.show();
	 		progressDialog.setMessage(message);
	 	}
	 	public void startWith(Object tasks)
	 	{
	 		// Only a CreateTicketTask is taken; any other object, including null, is ignored.
	 		if(tasks instanceof CreateTicketTask)
	 		{
	 			xmlTask = (CreateTicketTask)tasks;
	 			xmlTask.configure(null,null,null,null,null,
	 				      null,null,null,null,null,null);
	 		}
	 	}
	 	public void execute2( CreateTicketTask xmlTask2)
	 	{
	 		xmlTask = xmlTask2;
	 		System.out.println("own details :"+ownUcid+", "
								+ownEmail+", "
								+ownFullName+", "
								+ownContactInfo+", "
								+ownContactDetail+", "
								+getLocalIp()+", "
								+areaSpinner.getSelectedItem().toString()+", "
								+descriptionInput.getText().toString()+", "
								+fileName);
	 		 	// Passes this as the listener, along with the owner details, the selected area,
	 		 	// the description, the current local IP and fileName, which is empty when no
	 		 	// picture was attached.
	 		 	xmlTask.configure(this,ownUcid,ownEmail,ownFullName,
	 				areaSpinner.getSelectedItem().toString(),descriptionInput.getText().toString(),ownContactInfo,
	 				ownContactDetail,getLocalIp(),fileName,appContext);
				xmlTask.execute();
        }
	 }
/**
 * Shows the ticket outcome in a dialog. The outcome is read from the static
 * CreateTicketTask.result, not from the task's own return value.
 */
public void onXmlParsed(CreateTicketTask xmlTask1)
{
	System.out.println("status from xml parser:"+CreateTicketTask.result);
	Dialog dialog=null;
    // A cancelled task shows no dialog; the progress dialog was already dismissed in onComplete.
    if (!xmlTask1.isCancelled())
    {
    	    try
    	    {
    	    	// get() waits for the task's Boolean, whose value is not used; any exception it
    	    	// throws is only printed.
    	    	Boolean status = xmlTask1.get();
    	    	 System.out.println("status from xml parser:"+CreateTicketTask.result);
            }
    	    catch (Exception ie1)
    	    {
    	    	ie1.printStackTrace();
            }
            try
            {
            	statusText.setText(resources.getString(R.string.fb_report_screenarea));
            	// A result starting with "error", or equal to "unknown exception", counts as a
            	// failure. Any other text is shown as success, with dialog type "pribevanFeedBack#"
            	// plus the calling screen.
            	if((CreateTicketTask.result).startsWith("error")||(CreateTicketTask.result).equalsIgnoreCase("unknown exception"))
            	{
            		String pop_head = appContext.getResources().getString(R.string.msg_proces_problem);;
            		// The returned text itself is the dialog message in both branches.
            		String popMsg =CreateTicketTask.result;
            		dialog = new MessageDialog(appContext,null,pop_head,popMsg,"error");
            		   		
            	}
            	else
            	{
            		String pop_head = appContext.getResources().getString(R.string.fb_report_pribevan);;
            		String popMsg =CreateTicketTask.result;
            		dialog = new MessageDialog(appContext,null,pop_head,popMsg,"pribevanFeedBack#"+screen);
            		
                }
                dialog.show();
            	dialog.setCancelable(true);		
            }
            catch(Exception e)
            {
            	// Any exception while building or showing the dialog, including one from a null
            	// result, shows the generic unknown-error dialog instead.
            	String pop_head = appContext.getResources().getString(R.string.msg_proces_problem);;
            	String popMsg =appContext.getResources().getString(R.string.unkown);
            	dialog = new MessageDialog(appContext,null,pop_head,popMsg,"error");	
            	dialog.show();
		        dialog.setCancelable(true);	
            }
     }
}
}
