/*
 * Shows a help screen as an expandable list of headings and questions fetched from a SOAP service.
 * onCreate starts the MyList task, which sends the device language, decrypts the reply, parses its
 * XML into three static lists and then calls setupList on the UI thread. setupList splits those
 * lists per heading into per-group lists, builds the adapter's group and child maps, and installs
 * click handling. There, answers starting with http are treated as video links: their YouTube id
 * is extracted and passed to the player activity. The static lists are shared by every instance
 * and are emptied before each fetch.
 */
package com.pribevan.MainActivity;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import app.profiler.AesCipher;
import app.profiler.MainActivity;

import com.pribevan.profiler.personal.youtubeplayers;
import com.pribevan.version.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserException;

public class help_videos extends ExpandableListActivity{
	Context context;
	ProgressDialog pDialog;
	SoapSerializationEnvelope envelope;
	String response_xml;
	Typeface regular,bold;
	String response_status="";
	private static String namespace = "urn:server#HelpView";
	private static String servicename = "HelpView";
	/**
	 * URL is read from MainActivity when this class is initialised. It serves as the SoapObject
	 * namespace and, through SOAP_ACTION, as the transport endpoint, while namespace is passed to
	 * call as the SOAP action.
	 */
	private static String URL = MainActivity.helpUrl;
	private static String SOAP_ACTION = URL;
	DocumentBuilderFactory dbFactory=null;
	DocumentBuilder dBuilder=null;
	Document doc=null;	
	String status;	
	LinearLayout close_but;	
	String language;
	/**
	 * Set on each child click: 1 when the clicked answer begins with http, 0 when it does not. A
	 * video is only started when it is 1.
	 */
	int videoFlag=0;
	int count=0;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static Activity in1;
	
	  /**
	   * Per-group lists for the first five headings, filled by collectChildLists. The _sub lists
	   * hold question titles with the heading index removed, and the matching lists below hold the
	   * answers. They are added in the same order as the adapter's children, so a child position
	   * indexes both.
	   */
	  List<String> listdailyBR1_sub = new ArrayList<String>();
	  List<String> listdailyBR2_sub = new ArrayList<String>();
	  List<String> listdailyBR3_sub = new ArrayList<String>();
	  List<String> listdailyBR4_sub = new ArrayList<String>();
	  List<String> listdailyBR5_sub = new ArrayList<String>();
	  
	  List<String> listdailyBR1 = new ArrayList<String>();
	  List<String> listdailyBR2 = new ArrayList<String>();
	  List<String> listdailyBR3 = new ArrayList<String>();
	  List<String> listdailyBR4 = new ArrayList<String>();
	  List<String> listdailyBR5 = new ArrayList<String>();

	/*Online Help XML Parsing*/
	public static ArrayList<String> questionHeadings=new ArrayList<String>();
	/**
	 * Each entry is the heading's index followed by the title text; for example, index 2 and title
	 * Reset give 2Reset. buildChildData and collectChildLists assign questions to groups by this
	 * prefix.
	 */
	public static ArrayList<String> questions=new ArrayList<String>();
	
	/**
	 * Parallel to questions: the answer at index j belongs to the question at index j. This holds
	 * only while each HELP_QUESTION carries exactly one title and one content element.
	 */
	public static ArrayList<String> questionanswer=new ArrayList<String>();	
	
	String sub_dialog[][];
		String sub_dialog_value2D[][];
		
		/**
		 * Runs the fetch off the UI thread. onPreExecute shows a non-cancelable progress dialog
		 * and empties the lists, doInBackground fills the static lists, and onPostExecute
		 * dismisses the dialog and builds the list from them.
		 */
		private class MyList extends AsyncTask<String, Void, Void> {
	    	@Override
	    	protected Void doInBackground(String... params) {
	    	    try
	    	    {

	    	    		SoapObject help=new SoapObject(URL, servicename);
	    	    		/*help packet soap request*/
	    	    		SoapObject help1=new SoapObject(URL, servicename);
	    	    		// The outer request object carries an inner element, named after the
	    	    		// service, that holds the LANGUAGE property.
	    	    		help1.addProperty("LANGUAGE", language);
	    	    		help.addProperty(servicename, help1);
	    	    		
	    	    		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.setOutputSoapObject(help);
	    	    				
				HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ACTION);
			    androidHttpTransport.call(namespace, envelope);
				// The reply is cast to one encrypted string. A network, cast, decryption or
				// parsing failure is caught below and only printed, leaving the lists empty or
				// partly filled for setupList.
				response_xml = (String)envelope.getResponse();				
				
				String key = "CHANGEME";
    				AesCipher cipher = new AesCipher(key);				
				response_xml = cipher.decrypt(response_xml);
				// Replaces the numeric character reference for an apostrophe with the plain
				// character before the text is parsed as XML.
				response_xml=response_xml.replaceAll("&#039;", "'");
				System.out.println("output value:  ");
				
				dbFactory = DocumentBuilderFactory.newInstance();
			    dBuilder = dbFactory.newDocumentBuilder();			    
			    doc = dBuilder.parse(new InputSource(new StringReader(response_xml)));
			    
			    //parsing status..
			    Node check_ele=doc.getFirstChild();
			    // The status is the text of the first child of the root's first node. Help content
			    // is read only when it equals OK, ignoring case.
			    status=check_ele.getFirstChild().getTextContent();
			    
			    /*ok--help XML parsing*/
			    if(status.equalsIgnoreCase("OK"))
			    {
			    	// Walks HELP elements, then their HELP_HEADING children. j counts every child
			    	// node of the HELP element, and it becomes the group prefix on each title.
			    	// Titles therefore land under the right heading only when the j-th child node
			    	// is the j-th heading, that is, when no other nodes sit between headings.
			    	NodeList nodes = doc.getDocumentElement().getElementsByTagName("HELP");
			    for (int i=0; i<nodes.getLength(); i++) {
			    	NodeList child = nodes.item(i).getChildNodes();
			    	for(int j=0; j < child.getLength(); j++) {
			    		Node helpChild = child.item(j);
						String helpChildName = helpChild.getNodeName();
						if(helpChildName.equalsIgnoreCase("HELP_HEADING"))
					       {
					    	   NodeList child1 =helpChild.getChildNodes();
					    	   for(int k=0;k<child1.getLength();k++)
					    	   {
					    		   Node headingChild=child1.item(k);
					    		   String headingChildName=headingChild.getNodeName();					    		  
					    		   if(headingChildName.equalsIgnoreCase("HELP_HEADING_TITLE"))
					    		   {
					    			   System.out.println("get the start value"+j);
					    			   questionHeadings.add((headingChild.getTextContent()));
					    		   }
					    		   if(headingChildName.equalsIgnoreCase("HELP_QUESTION"))
					    		   {
					    			    NodeList child2 = headingChild.getChildNodes();
					    				for(int m=0; m < child2.getLength(); m++) {
					    		    		Node questionChild = child2.item(m);
					    					String questionChildName = questionChild.getNodeName();
					    					if(questionChildName.equalsIgnoreCase("HELP_TITLE"))
					    					{	
					    						System.out.println("get the start value"+j);
					    						// title is prefixed with its heading's index
					    						questions.add(j+questionChild.getTextContent());
					    					}
					    					if(questionChildName.equalsIgnoreCase("HELP_CONTENT"))
					    					{
					    						questionanswer.add((questionChild.getTextContent()));
					    					}
					    		    	}
					    		   }
					    	   }
					       }
			    	}
			     }			     
			    
				
				
			    }//ok
	    	    }
	    	    catch (IOException e) {
	    	     e.printStackTrace();
	    	    } catch (XmlPullParserException e) {
	    	     e.printStackTrace();
	    	    } catch (Exception e) {
	    	     e.printStackTrace();
	    	    }
				return null;
	    	}
	    	@Override
	    	protected void onPostExecute(Void result) {
	    	    // Runs on the UI thread after doInBackground, whether or not the fetch succeeded,
	    	    // so setupList sees the lists in their final state.
	    	    pDialog.dismiss();
	    	    setupList();
	    	}
	    	@Override
	    	protected void onProgressUpdate(Void... values)
	    	{
	    	    super.onProgressUpdate(values);
	    	}
	    	@Override
	    	protected void onPreExecute() {
	    	    pDialog = ProgressDialog.show(context, "",
	    		
	    		context.getResources().getString(R.string.blue_installing_var));
	    		pDialog.setContentView(R.layout.progressbar_screen);
	    		pDialog.setCancelable(false);
	    		// The static lists outlive the activity, so they are emptied here before each
	    		// fetch. Without this, a second visit would append a second copy of every heading
	    		// and question.
	    		questionHeadings.clear();
				questions.clear();
				questionanswer.clear();				
				listdailyBR1_sub.clear();
				listdailyBR2_sub.clear();
				listdailyBR3_sub.clear();
				listdailyBR4_sub.clear();
				 listdailyBR5_sub.clear();
				 listdailyBR1.clear();
				 listdailyBR2.clear();
				 listdailyBR3.clear();
				 listdailyBR4.clear();
				 listdailyBR5.clear();
			}
	    	}
		
		/**
		 * For each heading index i, gathers every question whose title starts with the digits of i
		 * and strips those digits from the title. For example, 0Login under heading 0 becomes
		 * Login. Each child map gets a heading, an icon and a value text, in the same order
		 * collectChildLists uses.
		 */
		private List<ArrayList<HashMap<String, Object>>> buildChildData()
		{
			sub_dialog=new String[7][100];
			sub_dialog_value2D=new String[7][100];
		
		List<ArrayList<HashMap<String, Object>>> childData = new ArrayList<ArrayList<HashMap<String, Object>>>();
		
		HashMap<String, Object> returnedChild2;
		ArrayList<HashMap<String, Object>> children=null;

			for(int i=0; i<questionHeadings.size(); i++)
			{				
				children = new ArrayList<HashMap<String, Object>>();				
				for(int j=0; j<questions.size(); j++)
				{
					if(questions.get(j).startsWith(Integer.toString(i)))
					{
						returnedChild2 = new HashMap<String, Object>();		
						returnedChild2.put("sub_heading",questions.get(j).replace(Integer.toString(i), ""));
												// Answers that are links, and empty answers, get the
												// video icon and no text. Other answers get the dot
												// icon and show their text.
												if(questionanswer.get(j).startsWith("http")||questionanswer.get(j).equalsIgnoreCase("")){
							
							returnedChild2.put("img_val",getResources().getDrawable(R.drawable.video_icon));
							returnedChild2.put("sub_value","");
						}
						else{
							
						returnedChild2.put("img_val",getResources().getDrawable(R.drawable.dot_img));
					returnedChild2.put("sub_value", questionanswer.get(j));
					}
				children.add(returnedChild2);	
					}
				}
			childData.add(children);				
		}
	return childData;	
	}
	
	/**
	 * Builds one group map per heading, in fetch order, under the key titleName, which the adapter
	 * binds to the childname view of help_group.
	 */
	private List<HashMap<String, String>> buildGroupData()
	{
	List<HashMap<String, String>> groupData = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> returnedGroup;
	for(int i=0; i<questionHeadings.size(); i++)
	{
	returnedGroup = new HashMap<String, String>();
	System.out.println("all headers to print "+questionHeadings.get(i));
	returnedGroup.put("titleName",       questionHeadings.get(i));	
	groupData.add(returnedGroup);;
	}
	return groupData;
	}
	
	public static String extractYoutubeId(String url)
	{
	    String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
	    Pattern compiledPattern = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
	    String videoId = "";
	    
	    if(url!=null && url.trim().length() > 0 && url.startsWith("http"))
	    {
	        Matcher matcher = compiledPattern.matcher(url);

	        if(matcher.matches())
	        {
	        videoId = matcher.group(7);

	            if(videoId!=null && videoId.length() == 11)
	            {
	                return videoId;
	            }
	        }
	    }
	    return "";
	}
	
	  /**
	   * Scales by screen density and rounds to the nearest pixel by adding 0.5 before truncating;
	   * for example, 35 dp at density 1.5 gives 52.5 + 0.5 = 53.
	   */
	  public int dpToPx(float dp) {
          return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
}
	
	/**
	 * Must run after the fetch has filled the static lists. It first fills the per-group lists
	 * used by the click handler, then places the group indicator between 35 dp and 5 dp from the
	 * right edge, then builds the adapter and installs the listeners.
	 */
	public void setupList()
	{
		final ExpandableListView elv = (ExpandableListView)findViewById(android.R.id.list);
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            final int childRes = R.layout.help_child;	            
				collectChildLists();
				 DisplayMetrics display = new DisplayMetrics();
			       getWindowManager().getDefaultDisplay().getMetrics(display);
			         int width = display.widthPixels;
			         // Setting both Indicator Bounds and Child Indicator Bounds 
			         if (android.os.Build.VERSION.SDK_INT < 18 ) {
			       // setIndicatorBoundsRelative exists from API 18 on, so older versions get
			       // absolute bounds instead.
			       elv.setIndicatorBounds(width-dpToPx(35),width-dpToPx(5));
			         } else {
			        elv.setIndicatorBoundsRelative(width-dpToPx(35),width-dpToPx(5));
			         }
			 	        // Group rows bind titleName to childname through the from/to arrays. Child
			 	        // rows pass empty arrays and are bound by hand in getChildView from the
			 	        // maps built by buildChildData.
			 	        @SuppressWarnings("deprecation")
						SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(this, buildGroupData(), R.layout.help_group,
			 				               new String[] { "titleName" }, new int[] { R.id.childname }, 
			 				                buildChildData(),
			 				                0 , null, new int[] { } )
			 				                        {
													@Override
											        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
											        	// When convertView is null, the superclass obtains a
											        	// row from newChildView below; the fields are then
											        	// set from this child's map.
											        	View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
													((ImageView)v.findViewById(R.id.child_img)).setImageDrawable((Drawable)((Map<String, Object>)getChild(groupPosition, childPosition)).get( "img_val"));
											        ((TextView)v.findViewById(R.id.childname)).setTypeface(regular);
											             ((TextView)v.findViewById(R.id.childname)).setText((String)((Map<String, Object>)getChild(groupPosition, childPosition)).get( "sub_heading"));
											             // The title view is hidden for an empty heading and
											             // made visible again otherwise, because a recycled
											             // row may still carry the previous row's visibility.
											             if(((String)((Map<String, Object>)getChild(groupPosition, childPosition)).get("sub_heading")).equalsIgnoreCase("") || (String)((Map<String, Object>)getChild(groupPosition, childPosition)).get("sub_heading")==null)
											     		{
											     			v.findViewById(R.id.childname).setVisibility(View.GONE);
											     			
											     		}
											     		else
											     		{
																v.findViewById(R.id.childname).setVisibility(View.VISIBLE);
											     			
											     		}
																System.out.println("~~  alexxxx."+((String)((Map<String, Object>)getChild(groupPosition, childPosition)).get(
																"sub_heading")));
											             ((TextView)v.findViewById(R.id.rgb)).setTypeface(regular);
											             ((TextView)v.findViewById(R.id.rgb)).setText((String)((Map<String, Object>)getChild(groupPosition, childPosition)).get( "sub_value"));											           
											             ((ImageView)v.findViewById(R.id.line)).setImageDrawable((Drawable)((Map<String, Object>)getChild(groupPosition, childPosition)).get( "img_val1"));
											             System.out.println("fdjkgfdg"+((TextView)v.findViewById(R.id.rgb)).getText().toString());
											             // Empty answer text, which every video entry has,
											             // hides the text view, so video rows show only their
											             // icon and title.
											             if(((TextView)v.findViewById(R.id.rgb)).getText().toString().equalsIgnoreCase(""))
											             {
											            	 v.findViewById(R.id.rgb).setVisibility(View.GONE);
											             }
											             else
											             {
											            	 v.findViewById(R.id.rgb).setVisibility(View.VISIBLE);
											             }
											             return v;
											              }
											             @Override
											public View newChildView(boolean isLastChild, ViewGroup parent) {
												
													// Inflates help_child without attaching it to the
													// parent; the list attaches the row itself.
													return inflater.inflate(childRes, null, false);	
												
											             }
			 				                        };
			 				        setListAdapter(adapter);
			 				      // Opens the first group at start, but only when at least one
			 				      // heading was loaded.
			 				      if (!questionHeadings.isEmpty()) elv.expandGroup(0);
			 				    elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			 					    // previousItem starts at 0, matching the group expanded above.
			 					    // Expanding a different group collapses the previous one, so
			 					    // only one group is open at a time.
			 					    int previousItem = 0;
	          
			 					    @Override    
			 					@SuppressWarnings("deprecation")
			 					public void onGroupExpand(int groupPosition) {
			 			        	 
			 			             if(groupPosition != previousItem )
			 			                elv.collapseGroup(previousItem);
			 			                previousItem = groupPosition;
			 				        	   	 				        	  			 				        			 				       
			 			        }
			 			        });
			 				    elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
									
									@Override
									public boolean onChildClick(ExpandableListView parent, View v,
											int groupPosition, int childPosition, long id) {
										String youtubeID="";
										// Only groups 0 to 4 have per-group lists, and
										// childPosition indexes them because they follow the
										// adapter's child order. A click in a later group leaves
										// youtubeID empty, so no player starts.
										if(groupPosition==0)
										{
											System.out.println("testing0 "+listdailyBR1.get(childPosition));
											if(!(listdailyBR1.get(childPosition).startsWith("http")))
											{
												videoFlag=0;
											}
											else
											{
												youtubeID=extractYoutubeId(listdailyBR1.get(childPosition));
												videoFlag=1;
											}
										}
										else if(groupPosition==1)
										{
											System.out.println("testing1 "+listdailyBR2.get(childPosition));
											if(!(listdailyBR2.get(childPosition).startsWith("http")))
											{
												videoFlag=0;
											}
											else
											{
												youtubeID=extractYoutubeId(listdailyBR2.get(childPosition));
												videoFlag=1;
											}
										}
										else if(groupPosition==2)
										{
											System.out.println("testing2 "+listdailyBR3.get(childPosition));
											if(!(listdailyBR3.get(childPosition).startsWith("http")))
											{
													videoFlag=0;
											}
											else
											{
												youtubeID=extractYoutubeId(listdailyBR3.get(childPosition));
												videoFlag=1;
											}
										}
										else if(groupPosition==3)
										{
											System.out.println("testing3 "+listdailyBR4.get(childPosition));
											if(!(listdailyBR4.get(childPosition).startsWith("http")))
											{
												videoFlag=0;
											}
											else
											{
												youtubeID=extractYoutubeId(listdailyBR4.get(childPosition));
												videoFlag=1;
											}
										}
										else if(groupPosition==4)
										{
											System.out.println("testing4 "+listdailyBR5.get(childPosition));
											if(!(listdailyBR5.get(childPosition).startsWith("http")))
											{
												videoFlag=0;
											}
											else
											{
												youtubeID=extractYoutubeId(listdailyBR5.get(childPosition));
												videoFlag=1;
											}
										}
										if(videoFlag==0)
										{
											System.out.println("nothing inside to view");	
										}
										else
										{
											// A link that extractYoutubeId cannot parse yields an
											// empty id, so nothing is started.
											if(!(youtubeID.equalsIgnoreCase("")))
											{
												Intent play=new Intent(help_videos.this,youtubeplayers.class);
												/*PLAYING YOUTUBE VIDEO*/
												youtubeID=youtubeID.replace("v=", "");
												System.out.println("youtube id "+youtubeID);
												play.putExtra("V",youtubeID);
												startActivity(play);
											}
										}
										// Returning false leaves the click unconsumed, so the
										// list's own child-click handling still runs.
										return false;
									}
								});			 			   
}
	
	/**
	 * Uses the same prefix matching as buildChildData, but only for heading indexes 0 to 4, so
	 * child positions in those groups line up with these lists. It appends rather than replaces,
	 * which relies on onPreExecute having emptied the lists before the fetch.
	 */
	public void collectChildLists(){
		for(int i=0; i<questionHeadings.size(); i++)
		{
			for(int j=0; j<questions.size(); j++)
			{
				if(questions.get(j).startsWith(Integer.toString(i)))
				{					
					if(i==0)
					{
						listdailyBR1_sub.add((questions.get(j).replace(Integer.toString(i), "")));
						listdailyBR1.add(questionanswer.get(j));
					}
					 if(i==1)
					{
						 listdailyBR2_sub.add((questions.get(j).replace(Integer.toString(i), "")));
							listdailyBR2.add(questionanswer.get(j));
					}
					 if(i==2)
					{
						 listdailyBR3_sub.add((questions.get(j).replace(Integer.toString(i), "")));
							listdailyBR3.add(questionanswer.get(j));
					}
					 if(i==3)
					{
						 listdailyBR4_sub.add((questions.get(j).replace(Integer.toString(i), "")));
							listdailyBR4.add(questionanswer.get(j));
					}
					 if(i==4)
					{
						 listdailyBR5_sub.add((questions.get(j).replace(Integer.toString(i), "")));
						listdailyBR5.add(questionanswer.get(j));
					}
					 }
				 }
				 }
				 }
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.help);
	         in1=this;
	         context = this;
			// Must be set before the task starts, because doInBackground sends it as the LANGUAGE
			// property.
			language=MainActivity.detectLanguageCode();
			regular = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Roboto_Regular.ttf");		
			bold = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Roboto_Bold.ttf");		
			 ((TextView)findViewById(R.id.profiler_txt)).setTypeface(bold);		
			close_but=(LinearLayout)findViewById(R.id.close_but);
			
			RelativeLayout menulist=(RelativeLayout)findViewById(R.id.menulist);
			// The button that opens the options menu is wired only from API 16; on earlier
			// versions it is hidden.
			if(Build.VERSION.SDK_INT >= 16)
			{
			menulist.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			});
			}
			else
			{
				menulist.setVisibility(View.GONE);
			}
			// Started only after context, language and fonts are set, since onPreExecute runs
			// right away and uses context.
			new MyList().execute(new String[] {});

		close_but.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Changes the background on press and release for visual feedback. Returning false
				// lets the click listener below still receive the tap.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					close_but.setBackgroundColor(Color.parseColor("#f1f1f1"));
					break;
				case MotionEvent.ACTION_UP:
					close_but.setBackgroundColor(Color.parseColor("#c7c7c7"));
					break;
				}
				return false;
			}
		});
		    
			close_but.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Closing goes to first_screen and finishes this activity, as Back and the
					// menu item do.
					startActivityForResult(new Intent(getApplicationContext(), first_screen.class), 1);
					finish();
				}
			});		
	    }
	 
	 public boolean onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
			return true;
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			// Item id 3 is the value onOptionsItemSelected matches to return to first_screen.
			MenuItem item4 = menu.add(0,3,0,context.getResources().getString(R.string.cont_menu_main_var));			
			item4.setIcon(R.drawable.home_menu);			
			return true;
		}
		
		/**
		 * Back is consumed: instead of the default back navigation, it opens first_screen and
		 * finishes this activity.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				
				Intent backpage = new Intent(help_videos.this,first_screen.class);
				 startActivity(backpage);
			     finish();

				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

		public boolean onOptionsItemSelected(MenuItem item) {
	    	

	    	switch (item.getItemId()) 
	        {
	        case 3:
	        	startActivity(new Intent(context, first_screen.class));
	    		finish();
			break;
	        } 
	        return super.onOptionsItemSelected(item);
	    }

}
