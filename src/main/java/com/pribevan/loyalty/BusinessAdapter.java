/*
 * Fills each list row with a business's name, detail text, points and available value, and gives
 * each row an alphabetical section header drawn from the names array. The constructor hands the
 * names to a CollatorSectionIndexer; getView then calls updateHeader, which uses positionToSection
 * and sectionToPosition to decide whether the header and the divider show. The names, details,
 * points, availableValues and thresholds arrays are read by the same row index, so each must have
 * an entry for every position that getCount allows.
 */
package com.pribevan.loyalty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pribevan.version.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BusinessAdapter extends BaseAdapter implements View.OnTouchListener{
	
	private ArrayList<HashMap<String,Object>> items ;
	Context context;

	private String []names,ucids;
	public String []details;
	/**
	 * Static, so one holder reference is shared by every adapter instance; getView reassigns it on
	 * each call before using it.
	 */
	static ViewHolder holder ;
	String emptyText ="";
	Typeface typeface;
	String[] dateParts;
	String currentDate;
	String []points;
	String []availableValues;
	String []thresholds;
	public SectionIndexer sectionIndexer = null;
	
	public BusinessAdapter (Context context,
			String []strNames, String[] strDetails,
			 ArrayList<HashMap<String, Object>> list,
			  String []point, String []available, String []threshold
			) {
		items= list;
		this.names = strNames;
		this.context = context;
		this.details = strDetails;
		this.points = point;
		this.availableValues = available;
		this.thresholds = threshold;
		if (names.length > 0 && strDetails.length > 0)
			System.out.println("~listAdapterdssdfsdf. " +names[0]+ ", "+strDetails[0] + "\n" );	
		 // The section letters are passed in the order '#' then A to Z.
		 sectionIndexer=new CollatorSectionIndexer(names,"#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}

	/**
	 * The header shows only on the first row of a section, and that row hides its divider. The
	 * second check hides the divider on the row just before the next section's first row, so rows
	 * at a section boundary show no divider.
	 */
	private void updateHeader(View row, int position){
        TextView header = (TextView) row.findViewById(R.id.header_text3);
        View divider = row.findViewById(R.id.list_divider);
        int section=positionToSection(position);
        if (sectionToPosition(section)==position) {
            header.setText(( String)sectionIndexer.getSections()[section]);
            header.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        } 
        else {
            header.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }
       
        section++;
        if ((sectionToPosition(section)-1)==position){       	
        	 divider.setVisibility(View.GONE);
        } else 
        	{
        	 divider.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * Returns -1 without an indexer. Otherwise section is compared as a character code with the
	 * upper-cased first letter of each name: 65 matches the first name starting with "A" or "a".
	 * If no name matches, the indexer's own answer is used.
	 */
	public int sectionToPosition(int section) {
        if (sectionIndexer==null) {
            return(-1);
        }
        
        // 35 is '#', the first section
        if (section==35) {
            return(0);
        }
        
        for (int x=0;x<names.length;x++){
        	if (names[x].toUpperCase().charAt(0)== section){
        		return (x);
        	}
        }
        
        return(sectionIndexer.getPositionForSection(section));
    }
	
	public int positionToSection(int position) {
        if (sectionIndexer==null) {
            return(-1);
        }
        
        return(sectionIndexer.getSectionForPosition(position));
    }
	 
	@Override
	public int getCount() {
		// The row count comes from items, not names, yet getView indexes the arrays by the same
		// position.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {
		// A recycled itemView already carries its holder as its tag, so the findViewById lookups
		// run only when a row is first inflated.
		holder=null;
		if(itemView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView =  inflater.inflate(R.layout.points_test_layout, parent, false);
			holder = new ViewHolder();
			
			holder.salesButton         = (ImageView) itemView.findViewById(R.id.sales_but);
			holder.infoButton          = (ImageView) itemView.findViewById(R.id.info_but);
			holder.businessName        = (TextView) itemView.findViewById(R.id.business_name);
			holder.businessType        = (TextView) itemView.findViewById(R.id.business_type);
			holder.availableLayout	   = (RelativeLayout) itemView.findViewById(R.id.avaibale_layout);
			holder.tempPoints          = (TextView) itemView.findViewById(R.id.temp_pt);
			holder.availablePoints	   = (TextView) itemView.findViewById(R.id.available_pt_val_val);
							
			itemView.setTag(holder);
		}
		else{
			holder = (ViewHolder) itemView.getTag();				
		}
		// The font is loaded from assets again on every getView call.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular.ttf");		
		holder.businessName.setTypeface(typeface);
		holder.businessType.setTypeface(typeface);
		
		updateHeader(itemView, position);
		
		// Unescapes the name in this order. For example, "A &amp;amp; B" becomes "A &amp; B" after
		// the first step and "A & B" after the last, which removes any leftover "amp;".
		String name = names[position].replaceAll("&amp;" , "&");
		String name1  = name.replaceAll("&quot;", "\"");
		String name2 = name1.replaceAll("amp;", "");
		
		holder.businessName.setText(name2);
		holder.tempPoints.setText(points[position]);
		holder.availablePoints.setText(availableValues[position]);
		
		// The background colour is set only when both strings are non-blank. If either fails to
		// parse as an int, the exception is printed and the background keeps whatever it had
		// before. Example: available "120" and threshold "100" give the first colour, because 120
		// >= 100.
		if(availableValues[position] != null && !availableValues[position].trim().equalsIgnoreCase("") && thresholds[position] != null && !thresholds[position].trim().equalsIgnoreCase("")){
			try
			{
				int availablePoints = Integer.parseInt(availableValues[position]);
				int threshold = Integer.parseInt(thresholds[position]); 
				if (availablePoints >= threshold)
					holder.availableLayout.setBackgroundColor(Color.parseColor("#16d35d"));
				else
					holder.availableLayout.setBackgroundColor(Color.parseColor("#6699ff"));
				
			}
			catch(NumberFormatException nFe)
			{
				nFe.printStackTrace();
			}
			
		}
		
		
		// The detail text is unescaped in the same three steps as the name.
		String detail1 = details[position].replaceAll("&amp;" , "&");
		String detail2 = detail1.replaceAll("&quot;", "\"");
		String detail3 = detail2.replaceAll("amp;", "");

		Date dt = new Date();
		// The pattern writes the month without padding and the day with two digits. Splitting on
		// "/" and rejoining gives back the same string, which is only logged.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/M/dd");
		String strDate = sdf1.format(dt);
		dateParts = strDate.split("/");
		currentDate=dateParts[0]+"/"+dateParts[1]+"/"+dateParts[2];
		
		System.out.println("~~~start_us_date."+currentDate);			
		holder.businessType.setText(detail3 );
		
		// On API levels up to 11, the sales button is hidden and the info button is given a click
		// handler.
		if(android.os.Build.VERSION.SDK_INT <= 11)
			holder.salesButton.setVisibility(View.GONE);

		if(android.os.Build.VERSION.SDK_INT <= 11){
			holder.infoButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// Prints the ucids entry for this row, or empty text when ucids is null.
					System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ucid_comm."+(ucids != null ? ucids[position] : ""));
				}
			});
		}
		return itemView;
	}  
	
	
	 /**
	  * Caches the row's child views so that a recycled row skips the lookups.
	  */
	 class ViewHolder {
		 TextView 	availablePoints,tempPoints,businessName,businessType;
		 ImageView  salesButton,infoButton;
		 RelativeLayout availableLayout;
	    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so touches are never consumed here.
		return false;
	}

}
