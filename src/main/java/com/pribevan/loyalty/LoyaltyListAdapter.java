/*
 * Renders a list of loyalty-program entries in an Android list, one row per element of the items
 * list. Every other per-row value (name, premium flag, category, validity, company code, id) is
 * read from parallel string arrays at the row's position, so each array must be at least as long
 * as items. getView reuses or inflates a row, styles the name by premium flag, and shows a section
 * header or divider through the alphabet indexer. It then decodes entities in the name and
 * category, counts days until the validity date, and colours the validity text by that count.
 * Finally it picks an icon from keywords in the category.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pribevan.version.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoyaltyListAdapter extends BaseAdapter implements View.OnTouchListener {

	Context context;
	/**
	 * Sets the row count alone; the map entries are returned by getItem but are not read when a
	 * row is drawn.
	 */
	private ArrayList<? extends java.util.Map<String, ?>> items;
	Typeface boldTypeface, regularTypeface;
	/**
	 * Static, so one reference is shared by every instance of this adapter and reassigned on each
	 * getView call.
	 */
	static ViewHolder holder;
	public SectionIndexer indexer;
	/**
	 * Parallel arrays indexed by list position, kept as the references the caller passed in.
	 */
	public String[] ranges, phones, categories, addresses, websites,tags,validityRanges,logos,premiumFlags;
	private String[] names;
	private String[] ucids,codes;
	/**
	 * Scratch values rewritten on every getView call, so they only ever hold the last row drawn.
	 */
	String today;
	String[] todayParts;
	String[] dateFields;
	String expiry;
	String[] expiryParts;
	String prefix = "";
	
	/**
	 * Stores the arrays without copying them. The debug print reads element 0 of eleven of them,
	 * so none of those may be null or empty.
	 */
	@SuppressWarnings("unchecked")
	public LoyaltyListAdapter(Context context, String[] namesAdp,
			String[] discountAdp, ArrayList<? extends java.util.Map<String, ?>> filterAdp, 
			String[]validityAdp,String[]premiumAdp,String[] phonesAdp,
			String[]categoriesAdp,String[] addressesAdp,String[] websiteAdp,
			String[]ucidAdp,String[] tagsAdp,String[] logosAdp,String[] companyCode) 
	{
		this.items = filterAdp;
		this.names = namesAdp;
		this.context = context;
		this.ranges = discountAdp;
		this.validityRanges = validityAdp;
		this.premiumFlags = premiumAdp;
		this.phones = phonesAdp;
		this.categories = categoriesAdp;
		this.addresses = addressesAdp;
		this.websites = websiteAdp;
		this.ucids = ucidAdp;
		this.codes = companyCode;
		this.tags = tagsAdp;
		this.logos = logosAdp;
		System.out.println("~listAdapterdssdfsdf. " + names[0] + ", " + discountAdp[0] + ", " + validityAdp[0]+ ", " + premiumAdp[0] + ", " + phonesAdp[0] + ", " +
				 categoriesAdp[0] + ", " + addressesAdp[0] + ", " + websiteAdp[0] + ", " + ucidAdp[0]+ ", " + tagsAdp[0] + ", " +logosAdp[0]+"\n");

		// Sections are given as one string, "#" followed by A to Z; section numbers used below
		// index into this indexer's sections.
		indexer = new CollatorSectionIndexer(names,
				"#ABCDEFGHIJKLMNOPQRSTUVWXYZ");

	}

	/**
	 * Shows the section letter on the first row of a section and hides the divider there; other
	 * rows show the divider instead. A second check hides the divider on a section's last row. For
	 * example, if the next section starts at row 9, row 8 hides its divider.
	 */
	private void bindSectionHeader(View view, int position) {
		TextView header_text = (TextView) view.findViewById(R.id.header_text3);
		View list_divider = view.findViewById(R.id.list_divider);

		int sectionNumber = sectionForPosition(position);
		if (positionForLetter(sectionNumber) == position) {
			header_text.setText((String) indexer.getSections()[sectionNumber]);
			header_text.setVisibility(View.VISIBLE);
			list_divider.setVisibility(View.GONE);
		} else {
			header_text.setVisibility(View.GONE);
			list_divider.setVisibility(View.VISIBLE);
		}

		// The second check looks one section ahead: a row whose position is one less than where
		// the next section starts ends its section.
		sectionNumber += 1;
		if (positionForLetter(sectionNumber) - 1 == position) {
			list_divider.setVisibility(View.GONE);
		} else {
			list_divider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns -1 without an indexer. An argument equal to the character code of '#' maps to row 0.
	 * Otherwise it scans for the first name whose upper-cased first character has that code, and
	 * only if none does asks the indexer. Every name must be non-empty, or charAt(0) throws.
	 */
	public int positionForLetter(int sectionNumber) {
		if (indexer == null)
			return -1;

		if (sectionNumber == '#') {
			return 0;
		}

		for (int i = 0; i < names.length; i++) {
			if (names[i].toUpperCase().charAt(0) == sectionNumber) {
				return i;
			}
		}
		return indexer.getPositionForSection(sectionNumber);
	}

	/**
	 * Delegates to the indexer, giving -1 when there is none.
	 */
	public int sectionForPosition(int position) {
		if (indexer == null)
			return -1;
		return indexer.getSectionForPosition(position);
	}
	
	/**
	 * Wraps the word in \b word boundaries and stops at the first match. The word is not quoted,
	 * so it is read as a regex. With boundaries, "bar" does not match inside "barber", and "pub "
	 * (with its space) matches only where a word character follows the space, as in "pub food".
	 */
	boolean containsWord(String inputString, String word)
	{
	    boolean found = false;
	    String pattern = "\\b"+word+"\\b";
	    Pattern p = Pattern.compile(pattern);
	    Matcher m = p.matcher(inputString);
	    while (m.find()) {
	        found = true;
	        break;
	    }
	    return found;
	}

	@Override
	public int getCount() {
		// The row count comes from items, not from the arrays, which is why the arrays must be at
		// least this long.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Typefaces are loaded from assets on every call. A recycled row gets its ViewHolder back from
	 * the view tag instead of calling findViewById again.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		boldTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto_Bold.ttf");
		regularTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto_Regular.ttf");

		holder = null;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.loyalty_test_layout, parent,
					false);
			holder = new ViewHolder();

			holder.salesButton = (ImageView) convertView
					.findViewById(R.id.sales_but);

			holder.infoButton = (ImageView) convertView
					.findViewById(R.id.info_but);

			holder.businessName = (TextView) convertView
					.findViewById(R.id.business_name);

			holder.businessType = (TextView) convertView
					.findViewById(R.id.business_type);

			holder.companyImage = (ImageView) convertView
					.findViewById(R.id.company_img);

			// The holder is stored on the view so later calls for this recycled row can reuse it.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		System.out.println("~~ aug 29th prem test viewd status. " + premiumFlags[position]);
		// A flag of "NO" in any case gives bold black; any other value gives regular grey. The
		// flag must not be null.
		if(premiumFlags[position].equalsIgnoreCase("NO"))
		{
			holder.businessName.setTypeface(boldTypeface, Typeface.BOLD);
			holder.businessName.setTextColor(Color.parseColor("#000000"));
		}
		else
		{
			holder.businessName.setTypeface(regularTypeface, Typeface.NORMAL);
			holder.businessName.setTextColor(Color.parseColor("#bdbdbd"));
		}
		// Runs for every row, recycled or new, because recycled views keep the header and divider
		// state of the row they last showed.
		bindSectionHeader(convertView, position);

		// Order matters: "&amp;" is decoded first, so a double-escaped "&amp;amp;" becomes
		// "&amp;", and the final step removes the leftover "amp;", leaving "&".
		String txt = names[position].replaceAll("&amp;", "&");
		String fulltxt = txt.replaceAll("&quot;", "\"");
		String b_name = fulltxt.replaceAll("amp;", "");
		holder.businessName.setText(b_name);
		// The category goes through the same three-step decoding, but it is only used for choosing
		// the icon, not shown.
		String b_type = categories[position].replaceAll("&amp;", "&");	
		String type = b_type.replaceAll("&quot;", "\"");
		String b_category = type.replaceAll("amp;", "");
		
		
		Calendar c = Calendar.getInstance();
		// The pattern gives the month without a leading zero and the day with two digits.
		// Splitting on "/" yields year, month and day strings that parseInt accepts.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/M/dd");
		String formattedDate = df.format(c.getTime());
		
		todayParts = formattedDate.split("/");
		 today = todayParts[0]+"/"+todayParts[1]+"/"+todayParts[2];

		System.out.println("~~~start_us_date." + today);
		// Only the first space-separated token is used. It must be year-month-day joined by "-",
		// or indexing expiryParts throws, and each part must be numeric for parseInt.
		dateFields = validityRanges[position].split(" ");
		
	    expiryParts = dateFields[0].split("-");
	     expiry = expiryParts[0] + "/" + expiryParts[1] +"/"+ expiryParts[2];
	    
	    System.out.println("DATE START AND END IS."+ todayParts[0]+"/"+todayParts[1]+"/"+todayParts[2] + "  "+ expiryParts[2] +"/"+ expiryParts[1] +"/"+ expiryParts[0]);
	    
	    Calendar calendar1 = Calendar.getInstance();
	    Calendar calendar2 = Calendar.getInstance();

	    // Calendar.set changes only the date fields. Both calendars keep the time of day from
	    // getInstance, so their difference is close to a whole number of days.
	    calendar1.set(Integer.parseInt(todayParts[0]), Integer.parseInt(todayParts[1]) - 1, Integer.parseInt(todayParts[2])); // year, month (zero-based), date
	    calendar2.set(Integer.parseInt(expiryParts[0]), Integer.parseInt(expiryParts[1]) - 1, Integer.parseInt(expiryParts[2])); // year, month (zero-based), date

	    long milliseconds1 = calendar1.getTimeInMillis();
	    long milliseconds2 = calendar2.getTimeInMillis();
	    long diff = milliseconds2 - milliseconds1;
	    // 24*60*60*1000 is 86,400,000, which fits in an int. The long division truncates toward
	    // zero, so an expiry three days ahead gives 3 and a past expiry gives a negative count.
	    long diffDays = diff / (24 * 60 * 60 * 1000);

	    System.out.println("Difference in Days : " + diffDays);

		String valid = context.getApplicationContext().getString(
				R.string.loyalty_valid);
		// Shows the localized "valid" label with the expiry in day/month/year order, reversing the
		// stored year-month-day.
		String knet = valid + " " + expiryParts[2] + "/" +  expiryParts[1] +"/"+ expiryParts[0];
		holder.businessType.setText(knet);
		
		if(premiumFlags[position].equalsIgnoreCase("NO"))
		{
			holder.businessName.setTypeface(boldTypeface);
		}
		else
		{
			holder.businessName.setTypeface(regularTypeface);
		}
		// Runs after the branch above, so the name always ends in the regular typeface; only the
		// colour set earlier differs by premium flag.
		holder.businessName.setTypeface(regularTypeface);
		
		// SDK_INT is fixed for a device, so every row takes the same branch and a recycled row
		// never needs its visibility restored.
		if (Build.VERSION.SDK_INT <= 11) {
			holder.salesButton.setVisibility(View.GONE);
		}

		// Zero, negative (already expired) and counts up to 3 are all shown in red.
		if(diffDays <= 3)
		{
			holder.businessType.setTextColor(Color.RED);
		}
		else
		{
			holder.businessType.setTextColor(Color.parseColor("#959595"));
		}
		
		// Lower-cased so it matches the lower-case keywords, since containsWord is case-sensitive.
		String  strbCategory = b_category.toLowerCase();
		
		System.out.println("sd value is prem check. "+codes[position] + " - "+ strbCategory );
		
		// Pick the company icon from keywords in the category
		if(codes[position].equalsIgnoreCase("5VG7I3L7"))
		{
			holder.companyImage.setImageResource(R.drawable.fracnso);
		}
		else if(containsWord(strbCategory, "bank") || containsWord(strbCategory, "insurance") || containsWord(strbCategory, "deposit") || containsWord(strbCategory, "fund") ||containsWord(strbCategory, "accounting") || containsWord(strbCategory, "auditing"))
		{
			holder.companyImage.setImageResource(R.drawable.bank);
		}
		else if(containsWord(strbCategory, "restaurant") || containsWord(strbCategory, "cantina") || containsWord(strbCategory, "bistro") || containsWord(strbCategory, "cafe") || containsWord(strbCategory, "canteen"))
		{
			holder.companyImage.setImageResource(R.drawable.restaurent);
		}
		else if(containsWord(strbCategory, "advertisement") || containsWord(strbCategory, "advertising") || containsWord(strbCategory, "marketing"))
		{
			holder.companyImage.setImageResource(R.drawable.advertise);
		}
		else if(containsWord(strbCategory, "airport") || containsWord(strbCategory, "flight") || containsWord(strbCategory, "airline") )
		{
			holder.companyImage.setImageResource(R.drawable.airline);
		}
		else if(containsWord(strbCategory, "bar") || containsWord(strbCategory, "pub ") || containsWord(strbCategory, "tavern") )
		{
			holder.companyImage.setImageResource(R.drawable.bar);			
		}
		else if(containsWord(strbCategory, "library") || containsWord(strbCategory, "bookshop") || containsWord(strbCategory, "study"))
		{
			holder.companyImage.setImageResource(R.drawable.book_store);			
		}
		else if(containsWord(strbCategory, "bus") || containsWord(strbCategory, "coach"))
		{
			holder.companyImage.setImageResource(R.drawable.bus);			
		}
		else if(containsWord(strbCategory, "car") || containsWord(strbCategory, "auto") || containsWord(strbCategory, "automobile") || containsWord(strbCategory, "car-rental") || containsWord(strbCategory, "car-wash") || containsWord(strbCategory, "motocar") )
		{
			holder.companyImage.setImageResource(R.drawable.car);
			
		}
		else if(containsWord(strbCategory, "it") || containsWord(strbCategory, "it") || containsWord(strbCategory, "computer") || containsWord(strbCategory, "software") || containsWord(strbCategory, "game") || containsWord(strbCategory, "graphic") || containsWord(strbCategory, "digital") || containsWord(strbCategory, "hardware") || containsWord(strbCategory, "computing"))
		{
			holder.companyImage.setImageResource(R.drawable.computer);
		}
		else if(containsWord(strbCategory, "electronic") || containsWord(strbCategory, "electrical") || containsWord(strbCategory, "processor") )
		{
			holder.companyImage.setImageResource(R.drawable.electronic);
		}
		else if(containsWord(strbCategory, "government") || containsWord(strbCategory, "institution"))
		{
			holder.companyImage.setImageResource(R.drawable.government);
		}
		
		else if(containsWord(strbCategory, "hairdressing") || containsWord(strbCategory, "barber") || containsWord(strbCategory, "hairstylist") || containsWord(strbCategory, "salons")|| containsWord(strbCategory, "beauty"))
		{
			holder.companyImage.setImageResource(R.drawable.hair_dressing);
		}
		else if(containsWord(strbCategory, "health") || containsWord(strbCategory, "fitness"))
		{
			holder.companyImage.setImageResource(R.drawable.health);			
		}
		else if(containsWord(strbCategory, "home") || containsWord(strbCategory, "house") || containsWord(strbCategory, "household"))
		{
			holder.companyImage.setImageResource(R.drawable.home);
		}
		else if(containsWord(strbCategory, "hospital") || containsWord(strbCategory, "clinic") || containsWord(strbCategory, "nursing") || containsWord(strbCategory, "pharmacy") || containsWord(strbCategory, "chemist") || containsWord(strbCategory, "blood")|| containsWord(strbCategory, "organ"))
		{
			holder.companyImage.setImageResource(R.drawable.hospital);			
		}
		else if(containsWord(strbCategory, "hotel") || containsWord(strbCategory, "hostel") || containsWord(strbCategory, "inn") || containsWord(strbCategory, "motel") || containsWord(strbCategory, "resort"))
		{
			holder.companyImage.setImageResource(R.drawable.hotel);			
		}
		else if(containsWord(strbCategory, "industry") || containsWord(strbCategory, "industrial") || containsWord(strbCategory, "factory") || containsWord(strbCategory, "manufacturing"))
		{
			holder.companyImage.setImageResource(R.drawable.industrial);
		}
		else if(containsWord(strbCategory, "motor") || containsWord(strbCategory, "engine")  || containsWord(strbCategory, "mechanical")  || containsWord(strbCategory, "machine")   )
		{
			holder.companyImage.setImageResource(R.drawable.motor);
		}
		else if(containsWord(strbCategory, "school") || containsWord(strbCategory, "college") || containsWord(strbCategory, "university") || containsWord(strbCategory, "academy") || containsWord(strbCategory, "training") || containsWord(strbCategory, "faculty"))
		{
			holder.companyImage.setImageResource(R.drawable.school);
		}
		else if(containsWord(strbCategory, "shop") || containsWord(strbCategory, "market") || containsWord(strbCategory, "supermarket") || containsWord(strbCategory, "store"))
		{
			holder.companyImage.setImageResource(R.drawable.shop);
		}
		else if(containsWord(strbCategory, "taxi") || containsWord(strbCategory, "cab") || containsWord(strbCategory, "minicab") || containsWord(strbCategory, "taxicab"))
		{
			holder.companyImage.setImageResource(R.drawable.taxi);
		}
		else if(containsWord(strbCategory, "business") || containsWord(strbCategory, "consulting"))
		{
			holder.companyImage.setImageResource(R.drawable.business_centre);
		}
		else if(containsWord(strbCategory, "supermarkets") || containsWord(strbCategory, "supermarket") || containsWord(strbCategory, "market") || containsWord(strbCategory, "markets"))
		{
			holder.companyImage.setImageResource(R.drawable.shopping_centre_near_by);	
		}
		else if(containsWord(strbCategory, "bicycles") || containsWord(strbCategory, "bicycle"))
		{
			holder.companyImage.setImageResource(R.drawable.bicycles_allowed);
		}		
		else
		{
			holder.companyImage.setImageResource(R.drawable.default_icon_com);
		}
		// The listener is set only on these devices. It captures the final position, so a click
		// logs the id of the row this view was last bound to.
		if (Build.VERSION.SDK_INT <= 11) 
		{
			holder.infoButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"
								+ "ucid_comm." + ucids[position]);
					}
				});
		}

		return convertView;
	}

	/**
	 * Holds the views looked up once when a row is inflated, so binding a recycled row needs no
	 * further findViewById calls.
	 */
	class ViewHolder {
		ImageView salesButton, infoButton, companyImage;
		TextView businessName, businessType;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
