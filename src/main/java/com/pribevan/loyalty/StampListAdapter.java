/*
 * Supplies list rows that show each business's name, type and available points, with alphabetical
 * section headers. getView inflates or reuses a row, caches its child views in a ViewHolder and
 * fills them from arrays that run parallel to the list, all read at the row's position. Headers
 * and dividers come from a CollatorSectionIndexer built over the names. The row count comes from
 * the map list, so every array must be at least that long.
 */
package com.pribevan.loyalty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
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

public class StampListAdapter extends BaseAdapter implements View.OnTouchListener {

	Typeface typeface;
	private ArrayList<? extends java.util.Map<String, ?>> rows;
	private String[] ucids;
	private String[] names;
	Context context;
	public String[] types;
	String[] labels,availablePoints,requiredPoints;
	public SectionIndexer sectionIndexer;
	/**
	 * Static, so it is shared by all adapter instances; each getView call overwrites it.
	 */
	static ViewHolder currentHolder;

	String empty = "";
	String[] dateParts;
	String currentDate;

	/**
	 * Reads comnames[0] and comtypes[0], so empty arrays throw ArrayIndexOutOfBoundsException
	 * here.
	 */
	public StampListAdapter(Context con , String[] comnames , String[] comtypes ,ArrayList<? extends java.util.Map<String, ?>> loyaltyList,String[]lb ,String[]available ,  String[]required) {
		this.rows = loyaltyList;
		this.names = comnames;
		this.context = con;
		this.types = comtypes;
		this.labels = lb;
		this.availablePoints = available;
		this.requiredPoints = required;
		System.out.println("~listAdapterdssdfsdf. " + comnames[0] + ", " + comtypes[0]+"\n");
		sectionIndexer = new CollatorSectionIndexer( names,"#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}
	/**
	 * The header shows only on the first row of its section. The divider's final state is set by
	 * the second check alone, which hides it on the row just before the next section begins.
	 */
	private void bindSectionHeader(View layout, final int position) {

		TextView headerText = (TextView) layout.findViewById(R.id.header_text3);
		View hline = layout.findViewById(R.id.list_divider);

		final int section = sectionForPosition(position);
		if (positionForLetter(section) == position) {
			headerText.setText((String) sectionIndexer.getSections()[section]);
			headerText.setVisibility(View.VISIBLE);	    				
			hline.setVisibility(View.GONE);			    			
		} else {
			headerText.setVisibility(View.GONE);				    		
			hline.setVisibility(View.VISIBLE);			    		
		}			    


		// hide the divider on the last row of a section
		final int sectioni = section + 1;
		if (positionForLetter(sectioni)-1 == position) {			    		
			hline.setVisibility(View.GONE);			    		
		} else {
			hline.setVisibility(View.VISIBLE);			    		
		}
	}

	/**
	 * Returns -1 without an indexer and 0 for '#'. Otherwise it returns the first name whose
	 * upper-cased first character equals letter, falling back to the indexer. For example, names
	 * {"apple","Bank"} with letter 'B' give 1. An empty name throws from charAt(0).
	 */
	public int positionForLetter(int letter) {

		if (sectionIndexer == null) {
			return -1;
		}
		if (letter == '#') {
			return 0;
		} else { // regular character
			for (int i = 0; i < names.length; i++) {
				if (names[i].toUpperCase().charAt(0) ==  letter) {
					return i;
				}
			}
		}
		return sectionIndexer.getPositionForSection(letter);
	}


	public int sectionForPosition(int position) {
		if (sectionIndexer == null) {
			return -1;
		}
		return sectionIndexer.getSectionForPosition(position);
	}


	@Override
	public int getCount() {
		// The count follows the map list, not the names array.
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		currentHolder = null;
		View rowView = convertView;

		// A recycled view already carries its holder in its tag; only new inflations pay for the
		// findViewById lookups.
		if (rowView == null) {
			// Get a new instance of the row layout view
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.stamps_layout, parent,false);
			currentHolder = new ViewHolder();
			currentHolder.salesButton = (ImageView) rowView.findViewById(R.id.sales_but);	    

			currentHolder.infoButton = (ImageView) rowView.findViewById(R.id.info_but);	    										

			currentHolder.nameView = (TextView) rowView.findViewById(R.id.business_name);	    		    
			currentHolder.typeView = (TextView) rowView.findViewById(R.id.business_type);

			currentHolder.pointsLayout=(RelativeLayout)rowView.findViewById(R.id.avaibale_layout);
			currentHolder.pointsView=(TextView)rowView.findViewById(R.id.available_pt_val_val);

			rowView.setTag(currentHolder);
		}
		else {
			currentHolder = (ViewHolder) rowView.getTag();
		}


		// The font is loaded from assets again on every bind.
		typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto_Regular.ttf");

		currentHolder.nameView.setTypeface(typeface);
		currentHolder.typeView.setTypeface(typeface);

		bindSectionHeader(rowView, position); 

		// Order matters: "&amp;" is decoded before stray "amp;" is stripped, so "A&amp;amp;B"
		// becomes "A&amp;B" and then "A&B".
		final String name = names[position].replaceAll("&amp;", "&")
				.replaceAll("&quot;", "\"").replaceAll("amp;", "");

		currentHolder.nameView.setText(name);
		currentHolder.pointsView.setText(availablePoints[position]);
		// The background is set only when both values are non-blank and parse as integers. For
		// example, "12" against "10" picks the first color, and "9" against "10" picks the second.
		// If parsing fails, the stack trace is printed and the background is left as is, so a
		// recycled row keeps its previous row's color.
		if(availablePoints[position]!=null && !availablePoints[position].trim().equalsIgnoreCase(""))
		{
			if(requiredPoints[position]!=null && !requiredPoints[position].trim().equalsIgnoreCase(""))
			{
				try
				{
					if(Integer.parseInt(availablePoints[position])>=Integer.parseInt(requiredPoints[position]))
					{
						currentHolder.pointsLayout.setBackgroundColor(Color.parseColor("#16d35d"));
					}
					else
					{
						currentHolder.pointsLayout.setBackgroundColor(Color.parseColor("#ea1c0a"));
					}


				}	
				catch(NumberFormatException ne)
				{
					ne.printStackTrace();
				}

			}
		}

		final String type = types[position].replaceAll("&amp;", "&")
				.replaceAll("&quot;", "\"").replaceAll("amp;", "");

		// Splitting and rejoining on "/" gives back the same string; it is used only for the log
		// line.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/dd");
		currentDate = sdf.format(new Date());
		dateParts = currentDate.split("/");
		currentDate = dateParts[0] + "/" + dateParts[1] + "/" + dateParts[2];
		System.out.println("~~~start_us_date."+ currentDate);
		currentHolder.typeView.setText(type);
		// On API level 11 or lower, the sales button is hidden and the info button only logs. On
		// later levels, neither button is touched here.
		if(Build.VERSION.SDK_INT<=11)
		{
			currentHolder.salesButton.setVisibility(View.GONE);
		}

		if(Build.VERSION.SDK_INT<=11)
		{
			currentHolder.infoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// ucids is null-checked because the constructor never sets it.
					System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ucid_comm."+ (ucids != null ? ucids[position] : null));

				}
			});
		}

		return rowView;
	}
	/**
	 * Returning false leaves the touch unconsumed, so normal handling continues.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}







	/**
	 * Caches a row's child views so rebinding skips the lookups.
	 */
	class ViewHolder {
		ImageView salesButton;
		ImageView infoButton;
		TextView nameView, typeView;
		RelativeLayout pointsLayout;
		TextView pointsView;

	}

}
