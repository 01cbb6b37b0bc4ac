/*
 * Backs an alphabetical list of businesses, where each row is built from parallel string arrays
 * indexed by list position. A row shows a category icon, a section letter header, and a sale
 * button and an info button. getView inflates or reuses a row, caches its views in a ViewHolder
 * and points the static currentHolder at it. updateSalesState and updateInfoState then read dates
 * and viewed flags to set the button images and the holder's status strings, and those strings
 * decide whether click listeners are attached. Clicks record a viewed flag in the arrays and in
 * the local LoyaltyDatabase, report sale views to the server through JsonFetcher, and open a
 * dialog or another activity.
 */
package com.pribevan.profiler.commercial;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.profiler.MainActivity;
import app.profiler.LocationTracker;
import app.profiler.LoyaltyDatabase;

import com.pribevan.MainActivity.resturant_view;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.custom.dialogbox.ScrollableInfoDialog;
import com.pribevan.profiler.personal.youtubeplayers;
import com.pribevan.version.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CommercialListAdapter extends BaseAdapter implements OnTouchListener {
	  private SectionIndexer sectionIndexer = null;
	  Context context;
	  /**
	   * Static, so every adapter instance shares it. getView sets it for the row being bound, and
	   * updateSalesState and updateInfoState write through it, so those two methods act on
	   * whichever row getView bound last.
	   */
	  static ViewHolder currentHolder;
	  private String[] names, ucids;
	  /**
	   * Parallel arrays: entry i of each describes the business at list position i. The click
	   * handlers write "YES" into salesViewed and infoViewed, so a rebound row shows the viewed
	   * state without rereading the database.
	   */
	  public String[] salesDates, salesLengths, infoTexts,categories,extras,infoDates,statuses,salesViewed,infoViewed,restaurantFlags;
	  /**
	   * Only its size and elements are used here, as the row count and the getItem result.
	   */
	  private ArrayList<HashMap<String, Object>> items;
		/**
		 * Sent as perUcid in the restaurant menu URL; the login check in the click handler reads a
		 * different ucid.
		 */
		String personalUcid;
	  /**
	   * Kept as strings for the menu URL; they stay null until loadLocation gets a fix.
	   */
	  String latitude;
	  String longitude;
	  //sale type returned by the sales view call
	  String type = "";
	  SimpleDateFormat dateFormat;
	  Date saleDate;
	  /**
	   * Reassigned from assets on every getView call.
	   */
	  Typeface regularFont,boldFont;
	  public CommercialListAdapter(Context context, String[] NAMES,
			  String[] categories,
			  ArrayList<HashMap<String, Object>> items,
			  String[]extras,
			  String[]infoDates,
			  String[]infoTexts,
			  String[]statuses,
			  String[]salesDates,
			  String[]salesLengths,
			  String[]UCIDS,
			  String[]salesViewed,
			  String[]infoViewed,
			  String[]restaurantFlag,
			  String PERSONALUCID)
	  {
	    this.items = items;
	    this.names = NAMES;
	    this.context = context;
	    this.categories = categories;
	    this.extras = extras;
		this.infoDates = infoDates;
		this.infoTexts = infoTexts;
		this.statuses = statuses;
		this.salesDates = salesDates;
		this.salesLengths = salesLengths;
		this.ucids = UCIDS;
		this.salesViewed = salesViewed;
		this.infoViewed = infoViewed;
		this.restaurantFlags = restaurantFlag;
		this.personalUcid = PERSONALUCID;

		// The indexer is built over the names in their given order, with '#' ahead of A to Z as
		// the section labels.
		sectionIndexer = new AlphabetSectionIndexer(NAMES, "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	  }
	 
	  @Override
	  public int getCount() {
	    // items decides how many rows exist, and every array is indexed by the same positions. An
	    // array shorter than items throws ArrayIndexOutOfBoundsException when its row is bound.
	    return items.size();
	  }
	 
	  @Override
	  public Object getItem(int item) {
	    return items.get(item);
	  }
	 
	  @Override
	  public long getItemId(int id) {
	    // The position doubles as the id, so an id follows the row's place, not the business.
	    return id;
	  }

		/**
		 * Shows the section letter above the first row of each section and otherwise hides it; the
		 * divider decision at the end of the method governs the divider.
		 */
		private void bindSectionHeader(View view, final int position) {
			TextView header = (TextView) view.findViewById(R.id.header_text3);
			View divider = view.findViewById(R.id.list_divider);

			int section = findSectionIndex(position);
			// A row is the first of its section when the section's start position equals this
			// row's position. The title is taken from the indexer's section array at that same
			// index.
			if (findSectionPosition(section) == position) {
				String title = (String) sectionIndexer.getSections()[section];
				header.setText(title);
				header.setVisibility(View.VISIBLE);
				divider.setVisibility(View.GONE);
			} else {
				header.setVisibility(View.GONE);
				divider.setVisibility(View.VISIBLE);
			}

			// hide the divider for the last item in a section
			if (findSectionPosition(section + 1) - 1 == position) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}
		}

	  /*Load Users location*/
	  private void loadLocation()
	  {
		  // A new tracker is created on each call. Without a location the previous coordinates, or
		  // null, are kept.
		  LocationTracker tracker = new LocationTracker(context);

		  if (tracker.hasLocation() == true )
		  {
			  latitude = String.valueOf(tracker.getLatitude());
			  longitude = String.valueOf(tracker.getLongitude());
			  System.out.println("latiigs "+latitude +":"+longitude);
		  }
		  
	  }
	  
		/**
		 * Finds the list position of the given section.
		 *
		 */
		public int findSectionPosition(int index) {
			// Without an indexer -1 is returned for every section.
			if (sectionIndexer == null) {
				return -1;
			}
			// '#' section starts at the top
			if( index == 35)
			{
				return 0;
			}


			// Returns the first name whose uppercased first character has a char code equal to
			// index. That index is the start of a letter group only if names are sorted. An empty
			// name throws StringIndexOutOfBoundsException at charAt(0).
			for(int i = 0; i < names.length; i++)
			{
				int ob=(int) (names[i].toUpperCase().charAt(0));

				if(ob == index)
				{
					return i;
				}
			}

			// Reached when no name matched the scan above.
			return sectionIndexer.getPositionForSection(index);
		}
		/**
		 * Finds the index of the section from the given position.
		 *
		 */
		public int findSectionIndex(int position) {
			if (sectionIndexer == null) {
				return -1;
			}
			// Delegates entirely to the indexer; -1 only when there is none.
			return sectionIndexer.getSectionForPosition(position);
		}

	  //update info button state
	  public void updateInfoState(int position)
	  {
		  try
		  {
			  // Entries are expected as "yyyy-MM-dd", optionally followed by a space and a time;
			  // only the part before the first space is used.
			  String date = this.infoDates[position];

			  String [] dates = date.split(" ");

			  String actualDate = dates[0];

			  System.out.println("date: " + actualDate);

			  String [] actualDt = actualDate.split("-");

			  // A non-numeric part throws NumberFormatException and fewer than three parts throw
			  // ArrayIndexOutOfBoundsException. Only ParseException is caught below.
			  int year = Integer.parseInt(actualDt[0]);

			  int month = Integer.parseInt(actualDt[1]);

			  int days = Integer.parseInt(actualDt[2]);

			  System.out.println("Year : " + year + " Month: " + month + " Date: " + days);

			  dateFormat = new SimpleDateFormat("dd-MM-yyyy");


			  // The parts are rejoined day first to match the dd-MM-yyyy pattern. SimpleDateFormat
			  // accepts unpadded numbers, so a day of 7 and a month of 3 give "7-3-" plus the
			  // year, which parses.
			  String dt = days + "-"+ month + "-" + year;

			  Date startDate = dateFormat.parse(dt);

			  Calendar calendar = Calendar.getInstance();
			  calendar.setTime(startDate);
			  // The date parses to midnight of its day. The window ends 31 days later at midnight,
			  // and the button stays live while now is at or before that instant.
			  int noOfDays = 31;
			  int execDays = noOfDays;
			  calendar.add(Calendar.DAY_OF_YEAR, execDays);
			  Date endDate = calendar.getTime();
			  Date currentDate = new Date();


			  if(currentDate.before(endDate) || currentDate.equals(endDate))
			  {
				  System.out.println("Date is ok:");

				  // Inside the window, blank text gives inactive, an infoViewed of "NO" (any case)
				  // gives active, and anything else gives viewed.
				  if(this.infoTexts[position].trim().equals(""))
				  {
					  currentHolder.infoStatus = "inactive";
					  currentHolder.infoButton.setBackgroundResource(R.drawable.info_not_active);
				  }
				  else
				  {
					  if(infoViewed[position].equalsIgnoreCase("NO"))
					  {
						  currentHolder.infoStatus = "active";
						  currentHolder.infoButton.setBackgroundResource(R.drawable.info_not_viewd);
					  }
					  else
					  {
						  currentHolder.infoStatus = "viewed";
						  currentHolder.infoButton.setBackgroundResource(R.drawable.info_viewd);
					  }
				  }
			  }
			  else
			  {
				  currentHolder.infoStatus = "inactive";
				  currentHolder.infoButton.setBackgroundResource(R.drawable.info_not_active);
			  }



		  }
		  catch (ParseException e) {
			  // On ParseException the button image and infoStatus are left as they were.
			  e.printStackTrace();
		  }
	  }
	  
	  //update sales button state
	  public void updateSalesState(int position)
	  {
		  if(this.statuses[position].equalsIgnoreCase("ACTIVE"))
		  {
			  System.out.println("date is not give null value");
			  
			  // salesDates uses the same "yyyy-MM-dd[ time]" layout as infoDates and is rebuilt
			  // day first before parsing.
			  String date = this.salesDates[position];
			  String saleLength = this.salesLengths[position];
			  
			  String [] dates = date.split(" ");

			  System.out.println("date: " + dates[0] + " sales length:" + saleLength);
				 
			  String [] actualDt = dates[0].split("-");
				
			  int year = Integer.parseInt(actualDt[0]);
			  
			  int month = Integer.parseInt(actualDt[1]);
			  
			  int days = Integer.parseInt(actualDt[2]);
			  
			  System.out.println("Year : " + year + " Month: " + month + " Date: " + days);
					  
			  SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
				 
				 
			  String dt = days + "-"+ month + "-" + year;
				 
			  // Only the parse is guarded. On failure saleDate keeps whatever value it last held.
			  try {
					 
				  saleDate = format.parse(dt);
					 
			  } catch (ParseException e) {
					 
				  e.printStackTrace();
					 
			  }
			  
			  Calendar calendar = Calendar.getInstance();
			  calendar.setTime(saleDate);
			  
			  
			  
			  // salesLengths holds a count of weeks, and blank means 0.
			  int noOfDays = 0;
			  
			  System.out.println("~~ check the val." + saleLength );
			  
			  if(!saleLength.trim().equalsIgnoreCase(""))
			  {
				  // The value is checked trimmed but parsed untrimmed, so any non-digit content,
				  // spaces included, throws NumberFormatException.
				  noOfDays = Integer.parseInt(saleLength);
				  
				  System.out.println("sales length: " + noOfDays);
			  }
			  
			  
			  // Weeks become days: a length of "3" gives 21, so the sale ends 21 days after
			  // midnight of its start date. With 0 the end is that midnight itself, so the sale is
			  // already over at any later time.
			  int execDays = noOfDays * 7;
			  
			  calendar.add(Calendar.DAY_OF_YEAR, execDays);
			  Date endDate = calendar.getTime();
			  Date currentDate = new Date();
			  
			  System.out.println("date1: " + endDate);
			  System.out.println("date2: " + currentDate);
			  
			  Calendar cal2 = Calendar.getInstance();
			  cal2.setTime(currentDate);
			  
			  long expire_date = calendar.getTimeInMillis() - cal2.getTimeInMillis();
			  
			  System.out.println("expire date: " + expire_date);
			  
			  // The end is inclusive. An unviewed sale ("NO", any case) shows the not-viewed
			  // image; any other flag shows the viewed image.
			  if(currentDate.before(endDate) || currentDate.equals(endDate))
				{
					System.out.println("Dates  is greater");
					
					if(salesViewed[position].equalsIgnoreCase("NO"))
					{
						currentHolder.salesStatus = "active";
						currentHolder.salesButton.setBackgroundResource(R.drawable.sal_not_viewd);					
					}
					else
					{
						currentHolder.salesStatus = "viewed";
						currentHolder.salesButton.setBackgroundResource(R.drawable.sal_viewd);
					}
				}
				//sale period is over
				else
				{
					currentHolder.salesStatus = "inactive";
					currentHolder.salesButton.setBackgroundResource(R.drawable.sale_not_active);
				}			  
		  }
		  else
		  {
			  currentHolder.salesStatus = "inactive";
			  currentHolder.salesButton.setBackgroundResource(R.drawable.sale_not_active);
		  }
	  }
	  
	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
		  //load the current context location
		   loadLocation();
		  System.out.println("~fgfdjgpremm.-8");
	    currentHolder = null;

	    // A null convertView gets a freshly inflated row whose views are cached in a holder stored
	    // as its tag. A recycled row supplies its holder from the tag, so all per-row data must be
	    // rebound every time.
	    if(convertView == null) 
	    {
	      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      convertView = inflater.inflate(R.layout.test_layout, parent, false);
	      currentHolder = new ViewHolder();
	      
	      //sales and info buttons
	      currentHolder.salesButton = (ImageView) convertView.findViewById(R.id.sales_but);	  
	      currentHolder.infoButton = (ImageView) convertView.findViewById(R.id.info_but);
	      
	      currentHolder.businessName = (TextView) convertView.findViewById(R.id.business_name);
	      currentHolder.businessType = (TextView) convertView.findViewById(R.id.business_type);
	    //business image
	      currentHolder.companyImage = (ImageView) convertView.findViewById(R.id.company_img);
	      
	    

		  
	      currentHolder.placeOrderImage = (ImageView) convertView.findViewById(R.id.placeorder_image);


	      
	      convertView.setTag(currentHolder);
	    } 
	    else 
	    {
	      currentHolder = (ViewHolder) convertView.getTag(); 
	    }
	    
	        boldFont = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto_Bold.ttf");
	        
	        regularFont = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto_Regular.ttf");
	    
	    currentHolder.businessName.setTypeface(regularFont);
	    
	    currentHolder.businessType.setTypeface(regularFont);		  	
	    
	    bindSectionHeader(convertView, position);
	    
	    // Order matters. With "&amp;" replaced first and stray "amp;" removed last, a
	    // double-encoded "&amp;amp;" ends up as "&".
	    String trimBusinessName = this.names[position].replaceAll("&amp;", "&").replaceAll("&quot;","\"").replaceAll("amp;", "");
	    
	    currentHolder.businessName.setText(trimBusinessName);
	    
	    
	    // The category is decoded the same way, then lowercased only for the word matching below;
	    // the displayed text keeps its case.
	    String trimType = this.categories[position].replaceAll("&amp;", "&").replaceAll("&quot;","\"").replaceAll("amp;", "");
	    
	    String businessType = trimType.toLowerCase();
		  System.out.println("~fgfdjgpremm.-7");
	    System.out.println("sd value is: " + businessType);
	    
	    this.restaurantFlags[position].equalsIgnoreCase("1");


			// The order image is hidden on every row.
			currentHolder.placeOrderImage.setVisibility(View.INVISIBLE);
		
	   
	    
	    //select type image accourding to the business type
	    if(this.ucids[position].equalsIgnoreCase("5VG7I3L7"))
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.fracnso);	    	
	    }
	    
	    //bank
	    else if(containsWord(businessType,"bank") ||
	    		containsWord(businessType,"insurance") ||
	    		containsWord(businessType,"deposit") ||
	    		containsWord(businessType,"fund") ||
	    		containsWord(businessType,"accounting") ||
	    		containsWord(businessType,"auditing"))
	    				
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.bank);	    			    	
	    }
	    
	    //restaurant
	    else if(containsWord(businessType,"restaurant") ||
	    		containsWord(businessType,"cantina") || 
	    		containsWord(businessType,"bistro") || 
	    		containsWord(businessType,"cafe") || 
	    		containsWord(businessType,"canteen"))
	    {
			// Restaurants flagged "1" get the green icon; the same flag makes the image open the
			// menu.
			if(this.restaurantFlags[position].equalsIgnoreCase("1"))
			{
				currentHolder.companyImage.setImageResource(R.drawable.restaurent_green);

			}
			else
			{
				currentHolder.companyImage.setImageResource(R.drawable.restaurent);

			}
	    		
	    }
	    
	    
	  //advertisement
	    else if(containsWord(businessType,"advertisement") ||
	    		containsWord(businessType,"advertising") ||
	    		containsWord(businessType,"marketing"))
	    {	    	
	    	currentHolder.companyImage.setImageResource(R.drawable.advertise);	    			    	
	    }
	    
	    //airport
	    else if(containsWord(businessType,"airport") ||
	    		containsWord(businessType,"flight") ||
	    		containsWord(businessType,"airline"))
	    {	    	
	    	currentHolder.companyImage.setImageResource(R.drawable.airline);	    			    	
	    }
	    
	  //bar
	    else if(containsWord(businessType,"bar") ||
	    		containsWord(businessType,"pub ") ||
	    		containsWord(businessType,"tavern"))
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.bar);	    			    	
	    }
	    
	    //book shop
	    else if(containsWord(businessType,"library") ||
	    		containsWord(businessType,"bookshop") ||
	    		containsWord(businessType,"study"))
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.book_store);	    			    	
	    }
	    
	    
	    //bus
	    else if(containsWord(businessType,"bus") ||
	    		containsWord(businessType,"coach"))
	    {     
	    	currentHolder.companyImage.setImageResource(R.drawable.bus);
	    }
	    
	    //car
	    else if(containsWord(businessType,"car") || 
	    		containsWord(businessType,"auto") || 
	    		containsWord(businessType,"automobile") || 
	    		containsWord(businessType,"car-rental") || 
	    		containsWord(businessType,"car-wash") ||
	    		containsWord(businessType,"motocar"))
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.car);	    			    	
	    }
	    
	    //computer and it
	    else if(containsWord(businessType,"it") ||
	    		containsWord(businessType,"it") ||
	    		containsWord(businessType,"computer") ||
	    		containsWord(businessType,"software") ||
	    		containsWord(businessType,"game") ||
	    		containsWord(businessType,"graphic") ||
	    		containsWord(businessType,"digital") ||
	    		containsWord(businessType,"hardware") ||
	    		containsWord(businessType,"computing"))
	    {     
	    	currentHolder.companyImage.setImageResource(R.drawable.computer);	    			    	
	    }
	    
	    //electronic
	    else if(containsWord(businessType,"electronic") ||
	    		containsWord(businessType,"electrical") ||
	    		containsWord(businessType,"processor"))
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.electronic);	    			    	
	    }
	    
	  //government
	    else if(containsWord(businessType,"government") ||
	    		containsWord(businessType,"institution"))
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.government);	    			    	
	    }
	    
	    //hair dressing
	    else if(containsWord(businessType,"hairdressing") ||  
	    		containsWord(businessType,"barber") || 
	    		containsWord(businessType,"hairstylist") || 
	    		containsWord(businessType,"salons") || 
	    		containsWord(businessType,"beauty")) 
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.hair_dressing);	    			    	
	    }
	    
	  //health
	    else if(containsWord(businessType,"health") ||
	    		containsWord(businessType,"fitness"))
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.health);	    			    	
	    }
	    

	    //home
	    else if(containsWord(businessType,"home") ||
	    		containsWord(businessType,"house") ||
	    		containsWord(businessType,"household"))
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.home);	    			    	
	    }	    

	    //hospital
	    else if(containsWord(businessType,"hospital") ||
	    		containsWord(businessType,"clinic") ||
	    		containsWord(businessType,"nursing") ||
	    		containsWord(businessType,"pharmacy") ||	    		
	    		containsWord(businessType,"chemist") ||
	    		containsWord(businessType,"blood") ||
	    		containsWord(businessType,"organ"))
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.hospital);	    			    	
	    }
	    
	  //hotel
	    else if(containsWord(businessType,"hotel") ||
	    		containsWord(businessType,"hostel") ||
	    		containsWord(businessType,"inn") ||
	    		containsWord(businessType,"motel") ||	    		
	    		containsWord(businessType,"resort"))
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.hotel);	    			    	
	    }
	    
	    //industry
	    else if(containsWord(businessType,"industry") ||
	    		containsWord(businessType,"industrial") || 
	    		containsWord(businessType,"factory") ||
	    		containsWord(businessType,"manufacturing"))
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.industrial);	    			    	
	    }	    

	    //motor
	    else if(containsWord(businessType,"motor") ||
	    		containsWord(businessType,"engine") ||	    		
	    		containsWord(businessType,"mechanical") ||
	    		containsWord(businessType,"machine"))
		    {
		    	currentHolder.companyImage.setImageResource(R.drawable.motor);	    			    	
		    }	    
	    
	    //school
	    else if(containsWord(businessType,"school") ||
	    		containsWord(businessType,"college") || 
	    		containsWord(businessType,"university") ||
	    		containsWord(businessType,"academy") ||
	    		containsWord(businessType,"training") ||
	    		containsWord(businessType,"faculty"))
		    {
		    	currentHolder.companyImage.setImageResource(R.drawable.school);	    			    	
		    }	    
	    
	    //shop
	    else if(containsWord(businessType,"shop") ||
	    		containsWord(businessType,"market") ||
	    		containsWord(businessType,"supermarket") ||
	    		containsWord(businessType,"store"))
		    {
		    	currentHolder.companyImage.setImageResource(R.drawable.shop);	    			    	
		    }
	    
	    //taxi
	    else if(containsWord(businessType,"taxi") ||
	    		containsWord(businessType,"cab") ||	    		
	    		containsWord(businessType,"minicab") ||
	    		containsWord(businessType,"taxicab"))
		    {
		    	currentHolder.companyImage.setImageResource(R.drawable.taxi);	    			    	
		    }

	    //business
	    else if(containsWord(businessType,"business") || 
	    		containsWord(businessType,"consulting"))
	    {
	    	currentHolder.companyImage.setImageResource(R.drawable.business_centre);	    			    	
	    }
	    
	    //supermarket
	    else if(containsWord(businessType,"supermarkets") || 
	    		containsWord(businessType,"supermarket") ||
	    		containsWord(businessType,"market") ||
	    		containsWord(businessType,"markets"))


		    {
		    	currentHolder.companyImage.setImageResource(R.drawable.shopping_centre_near_by);	    			    	
		    }
	    
		    else if(containsWord(businessType,"bicycles") || 
		    		containsWord(businessType,"bicycle"))
			    {
			    	currentHolder.companyImage.setImageResource(R.drawable.bicycles_allowed);	    			    	
			    }

	    else
	    {
	    	// Categories that match no group get the default icon.
	    	currentHolder.companyImage.setImageResource(R.drawable.default_icon_com);
	    }
	    currentHolder.businessType.setText(trimType);
	   
	   //on click image open the restaurant menu or the detail screen
	    currentHolder.companyImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(restaurantFlags[position].equalsIgnoreCase ( "1" ) )
				{
					// The own ucid from MainActivity must be non-null, not "NPTU" (any case), not
					// blank and exactly 9 characters. Otherwise a sign-in dialog opens and the
					// handler returns.
					String personUcid = MainActivity.loadOwnUcid();
					Dialog dialog;
					String lang=MainActivity.detectLanguageCode();
				//detect user is logged in

				if(personUcid == null || personUcid.equalsIgnoreCase("NPTU") || personUcid.trim().equalsIgnoreCase("") || personUcid.length() != 9)
				{
					String title = context.getResources ( ).getString ( R.string.msg_proces_problem );
					String message = context.getResources ( ).getString ( R.string.sign_in_first );
					dialog = new MessageDialog ( context , null , title , message , "sign_in_first" );
					dialog.show ( );
					dialog.setCancelable ( true );

					return;
				}

				// Offline, an error dialog opens and no screen is started.
				if(isNetworkAvailable() == false)
				{
					String title = context.getResources ( ).getString ( R.string.msg_proces_problem );
					String message = context.getResources ( ).getString ( R.string.body_connecting_msg ) + "\n" +
							context.getResources ( ).getString ( R.string.body_connecting_msgs );
					dialog = new MessageDialog ( context , null , title , message , "error" );
					dialog.show ( );
					dialog.setCancelable ( true );
					return;
				}

				// The login check uses the ucid from MainActivity, while the URL carries personalUcid
				// from the constructor. latitude and longitude are null until a location has been
				// read.
				String url = app.profiler.MainActivity.host("https://app-backend.example") + "/Menu/menu_new_design.php?lat="+latitude+"&lng="+ longitude + "&comUcid="+ucids[position]+"&perUcid="+personalUcid+"&lang="+lang;
				System.out.println ( "testing jordan :"+url );



					// The menu URL is handed to resturant_view as the "url" extra.
					Intent intent = new Intent( context, resturant_view.class);
				intent.putExtra("url", url);

				context.startActivity(intent);
			}
					else
					{
						// Non-restaurant rows store the position as text in a static field of the
						// detail screen. They pass the ucid, the position as "foc_pos1" and "0" as
						// "exp_pos".
						commercial_list_detail_screen.businessUcid=String.valueOf(position);
						Intent intent;
						intent = new Intent(context, commercial_list_detail_screen.class);
						intent.putExtra("ucid",ucids[position]);
						intent.putExtra("foc_pos1", String.valueOf(position));
						intent.putExtra("exp_pos", "0");
						// After the detail screen starts, the list's activity is finished; context
						// must be an Activity, or the cast throws ClassCastException.
						context.startActivity(intent);
						((Activity) context).finish();
					}
			}
   });
	    
	    // Both state updates write to currentHolder, so they must come after it is set above and
	    // before the status checks below.
	    System.out.println("~fgfdjgpremm.-5");
	    //update sales bytton state
	    updateSalesState(position);
	   
	    System.out.println("~fgfdjgpremm.-4");
	    //update info button state
	    updateInfoState(position);


		    
	    System.out.println("~fgfdjgpremm.-3");
	    // The sale and info listeners are wired only when the API level is at most Honeycomb; on
	    // later versions getView attaches no listener to either button.
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)
	    {
	    
	    // The old listener is cleared first because views are recycled. Without that, a row that
	    // is now inactive would keep a listener bound to another position.
	    System.out.println("~fgfdjgpremm.-2");
	    //assign sales button click action
	    currentHolder.salesButton.setOnClickListener(null);
	    // Only an inactive sale leaves the button without a listener.
	    if(!currentHolder.salesStatus.equalsIgnoreCase("inactive"))
	    {
	    	currentHolder.salesButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v)
				{	
					System.out.println("~fgfdjgpremm.-1");
					Dialog dialog;
					// Offline, nothing is marked viewed, so the next click tries again.
					if(isNetworkAvailable() == false)
					{
						String title = context.getResources ( ).getString ( R.string.msg_proces_problem );
						String message = context.getResources ( ).getString ( R.string.body_connecting_msg ) + "\n" +
								context.getResources ( ).getString ( R.string.body_connecting_msgs );
						dialog = new MessageDialog ( context , null , title , message , "error" );
						dialog.show ( );
						dialog.setCancelable ( true );
						return;
					}

					System.out.println("~fgfdjgpremm.0");
					// The in-memory flag is set first so the row still shows as viewed when
					// rebound, and the background changes immediately without waiting for getView.
					salesViewed[position] = "YES";
					
					v.setBackgroundResource(R.drawable.sal_viewd);
					
					// The database steps follow a fixed order: prepareDatabase (an IOException is
					// only printed), openDatabase, the update, then close.
					LoyaltyDatabase dbConn = LoyaltyDatabase.getInstance(context);

					try {
						dbConn.prepareDatabase();
			    	} catch (IOException ioe) {
			    		System.out.println("Error in creating the database: " + ioe);
			    		
			    	}//end try catch
					
			    	//open the database connection
					dbConn.openDatabase();
					
					//mark the sale as viewed
					ContentValues rowValues = new ContentValues();
					rowValues.put("sales_view_status","YES");
	
					// Every commercial row with this ucid gets sales_view_status "YES", the stored
					// copy of the flag just set in salesViewed.
					dbConn.updateRows("commercial", rowValues, "ucid=?",new String[]{""+ ucids[position]});
					
					dbConn.close();				
		
					
					
					System.out.println("~fgfdjgpremm.1");
					String urlCall = "";
					
					//report the sales view and read the sale type
					{
						// The request both reports the view and returns the sale type in the
						// reply.
						urlCall = MainActivity.baseUrl + "/business/my_profiler/sales_view_android.php?comUcid=" + ucids[position];
						
						JsonFetcher fetcher = new JsonFetcher();
						// type is cleared before the request, so a failed fetch cannot reuse the
						// previous sale's value.
						type = "";
						fetcher.fetchJson(urlCall);
						
					}
					
					System.out.println("~fgfdjgpremm.2");
					
					// type is written by fetchJson, which runs on this thread, so it is read only
					// after the call returns. A failed request or a reply without a "Type" key
					// leaves type empty, so nothing is opened.
					System.out.println("~fgfdjgpremm." + type);

					String sub_type="";
					if(!type.equalsIgnoreCase("")){

						// An "IMAGE" type carries fields joined by "~/". For
						// "IMAGE~/P~/a~/b~/c~/d" the six fields give sub_type "P", weburls "a~/b"
						// and img "c~/d". With five fields, img is the fifth field alone. Other
						// counts leave all three empty but still open the viewer.
						if(type.startsWith("IMAGE")){

							String s_temp = "";
							String s_temp2 = "";

							System.out.println("~fgfdjgpremm.3");

							String e = type;
							String [] fields = e.split("~/");
							if(fields.length == 6){

								sub_type = fields[1];

								s_temp = fields[2]+"~/"+fields[3];
								s_temp2 = fields[4]+"~/"+fields[5];
							}
							else if(fields.length == 5){

								sub_type = fields[1];

								s_temp2 = fields[4];
								s_temp = fields[2]+"~/"+fields[3];
							}
							System.out.println("app tro "+type);
							Intent intent = new Intent(context,sales_view.class);
							// orient pairs the sub type with the row position, joined by "~/".
							intent.putExtra("orient", sub_type+"~/"+position);
							intent.putExtra("ucid", ucids[position]);
							intent.putExtra("img", s_temp2);
							intent.putExtra("vers", "0");
							intent.putExtra("weburls", s_temp);
							context.startActivity(intent);
						}
						else{
							// Any other non-empty type is passed whole to the video player as
							// extra "V".
							Intent intent = new Intent ( context , youtubeplayers.class );
							System.out.println ( "youtube id "+type );
							intent.putExtra ( "V" , type );
							context.startActivity ( intent );
						}
					}
				}
			});
	    }	    
	
	    
	    //info button
	    currentHolder.infoButton.setOnClickListener(null);
	    // The info listener is cleared and reattached on the same terms as the sale button, using
	    // infoStatus set by updateInfoState.
	    if(!currentHolder.infoStatus.equalsIgnoreCase("inactive"))
	    {
	    	currentHolder.infoButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// Info clicks skip the network check; they only update local state and show
					// stored text.
					infoViewed[position] = "YES";					
					v.setBackgroundResource(R.drawable.info_viewd);					
					LoyaltyDatabase dbConn = LoyaltyDatabase.getInstance(context);

					try
					{
						dbConn.prepareDatabase();
					}
					catch (IOException ioe)
					{
						System.out.println("Error in creating the database: " + ioe);

					}
					
			    	//open the database connection
					dbConn.openDatabase();
					
					//mark the info as viewed
					ContentValues rowValues = new ContentValues();
					rowValues.put("info_view_status","YES");

					// Every commercial row with this ucid gets info_view_status "YES", matching
					// the in-memory infoViewed flag.
					dbConn.updateRows("commercial", rowValues, "ucid=?",new String[]{""+ ucids[position]});
					
					dbConn.close();					

					System.out.println("Date are ok: ");
		  			
		  			String popup_title =  context.getResources().getString(R.string.pup_header2_var);
		  			
		  			 String info_detail = infoTexts[position];
		  			
		  			// The dialog shows this row's infoTexts entry. The animation style is set on
		  			// the window before show so it applies when the dialog opens.
		  			Dialog menuDialog = new ScrollableInfoDialog(context, null, popup_title, info_detail, "error");
		  			menuDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_PopUpMenu_Center;
		  			menuDialog.show();
		  			
		  			menuDialog.setCancelable(true);
				}
			});
	    }
	    }
	    return convertView;
	  }//get view end
	   
	/**
	 * Returns true when word occurs in inputString as a whole word bounded by \b. The word goes
	 * into the regex unquoted, so characters such as '.' or '+' act as pattern syntax. A new
	 * pattern is compiled on every call.
	 */
	boolean containsWord(String inputString, String word)
	  {
		  boolean found = false;

		  Pattern pattern = Pattern.compile("\\b" + word + "\\b");

		  // Search for the given word
		  Matcher matcher = pattern.matcher(inputString);

		  // The loop keeps going after the first hit, but the result only records whether any
		  // match occurred.
		  while (matcher.find())
		  {
		      // A match was found
		      found = true;
		  }

		  return found;
	  }

		/**
		 * Reports a connection only when an active network exists and is connected; no active
		 * network gives false.
		 */
		public boolean isNetworkAvailable()
		{
			ConnectivityManager cm = (ConnectivityManager)
					this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			if (networkInfo != null)
				return networkInfo.isConnected();
			else
				return false;
		}
	   
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
		    // Returning false leaves touch events unconsumed, so normal click handling still runs.
		    return false;
		}

	/**
	 * Declared as an inner, non-static class so fetchJson can store the reply's "Type" into the
	 * adapter's type field.
	 */
	public class JsonFetcher
	{
	    /**
	     * Sends a POST with no body and returns the reply parsed as a JSON object, or null. A
	     * failure while connecting returns null before any reading starts.
	     */
	    public  JSONObject fetchJson(String url) {
	        InputStream is = null;
	        String result = "";
	        JSONObject jArray = null;
	      
	        //http post
	        System.out.println("cxvxcvcxv" + url);
	        HttpClient httpClient = new DefaultHttpClient();
	        try{
	                HttpPost httpPost = new HttpPost(url);
	               
	                
	       

	                HttpResponse response = httpClient.execute(httpPost);
	                HttpEntity entity = response.getEntity();
	                is = entity.getContent();
	        }catch(Exception e){
	                return null;
	        }
	       
	        //convert response to string
	        try{
	                // Reads with an 8-character buffer and appends "\n" after each line.
	                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"),8);
	                StringBuilder sb = new StringBuilder();
	                String line = null;
	                while ((line = reader.readLine()) != null) {
	                        sb.append(line + "\n");
	                }

	                is.close();
	               
	                result=sb.toString();
	                
	                System.out.println("cxvxcvcxv" + result);
	        }catch(Exception e){
	                // A read failure closes the stream and returns null. The finally below shuts
	                // down the connection manager whether reading succeeds or fails.
	                try { is.close(); } catch (IOException ioe) { }
	                return null;
	        }finally{
	                httpClient.getConnectionManager().shutdown();
	        }

	        //try parse the string to a JSON object
	        try{
	    
	                // The reply must be a JSON object with a "Type" key. A parse error or a
	                // missing key throws JSONException, returns null and leaves type unchanged.
	                jArray = new JSONObject(result);

					type = (String)jArray.get ( "Type" );
					System.out.println ( "sdfsdfsdf"+type );
	              
	               
	               
	        }catch(JSONException e){
	                return null;
	        }

return jArray;
	    }

	}
	/**
	 * Caches a row's views so recycled rows skip findViewById. salesStatus and infoStatus hold
	 * "active", "viewed" or "inactive"; the update methods write them and getView reads them when
	 * wiring listeners.
	 */
	class ViewHolder
	{
	    
	    ImageView salesButton;
	    ImageView infoButton;
	    ImageView companyImage;
	    ImageView placeOrderImage;
	    
	    TextView businessName;
	    TextView businessType;
	    
	    String salesStatus;
	    String infoStatus;
	}
}
