/*
 * Builds an order receipt dialog from many strings, several of which pack lists joined by "~/".
 * The constructor picks a currency symbol, joins address parts into lines and fills the header
 * fields. It then adds one row per item: a wrapped quantity, name and unit price label on the
 * left, and a line total on the right. An options line can follow each item. Notes, discount and
 * delivery-charge rows are shown or hidden by their inputs and the order type, and the close icon
 * dismisses. formatPrice is a static helper for two-decimal prices.
 */
package com.pribevan.custom.dialogbox;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pribevan.version.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ReceiptDialog extends Dialog {
	Context context;

	/**
	 * Parallel arrays filled by splitting the concatenated parameters; index i in each means the
	 * same item, so prices and quantities need at least as many entries as itemNames, as do
	 * options and counts when options are present.
	 */
	String itemNames[], itemPrices[], itemQuantities[], itemOptions[], itemOptionCounts[];

	String currencySymbol ;
	String currencyUnit;


	@SuppressLint("SetTextI18n")
	public ReceiptDialog(Context context, String busName, String address, String deliveryDate, String deliveryTime, String orderName, String telephone,
						 String deliveryAddress, String orderNo, String deliveryStatus, String itemQuantitiesconcat,
						 String itemNamesconcat,String itemPricesconcat,
						 String total_amount, String discount_point,
						 String notes, String comments, String orderType,
						 String deliveryCharge, String currencyVal, String spareValue,
						 String itemoptionsConcat, String countItemOptionConcat) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		setContentView(R.layout.bill_receipt);

		ImageView close = (ImageView) findViewById(R.id.closeBtn);
		TextView busItem = (TextView) findViewById(R.id.busHeader);
				
		
		
		TextView address1 = (TextView) findViewById(R.id.addr1);
		
		TextView orderName_txt = (TextView) findViewById(R.id.orderName);
		
		TextView telephone_txt = (TextView) findViewById(R.id.teleNo);
		
		TextView delvName  = (TextView) findViewById(R.id.Delvna);
		TextView delvDate  = (TextView) findViewById(R.id.delvdate);
		TextView delvTime  = (TextView) findViewById(R.id.delvTime);
		TextView del_Addr  = (TextView) findViewById(R.id.DelAddr);
		TextView order_no  = (TextView) findViewById(R.id.orderNo);
		TextView delvStatus  = (TextView) findViewById(R.id.delvStatus);
		TextView totAmt=(TextView)findViewById(R.id.totAmt);
		
		TextView disc=(TextView)findViewById(R.id.discountPrice);
		TextView notes_txt  = (TextView) findViewById(R.id.notes);
		TextView notesTitle  = (TextView) findViewById(R.id.notestitle);
		TextView address_txt = (TextView) findViewById(R.id.AddrTitle);
		TextView comments_txt  = (TextView) findViewById(R.id.comments);
		
		TextView delCharge_txt  = (TextView) findViewById(R.id.deliCharge);
		
		TextView delCharge  = (TextView) findViewById(R.id.deliPrice);
		TextView discount  = (TextView) findViewById(R.id.discount);
		RelativeLayout disLayoutTxt  = (RelativeLayout) findViewById(R.id.discDisplay);

		/* choose currency symbol and unit */
        if(currencyVal.equalsIgnoreCase("EUR-Euro")||currencyVal.equalsIgnoreCase("EUR - Euro")||currencyVal.equalsIgnoreCase("Euro")||currencyVal.equalsIgnoreCase("&Euro;")){
        	currencySymbol = "\u20ac";
        	currencyUnit="\u00A2";

        }else{
           currencySymbol = "\u00a3";
        	currencyUnit="P";
        }

		busItem.setText(busName);
		// Blank parts are skipped and a newline is placed only between kept parts, so "Shop~/
		// ~/Main St" becomes "Shop\nMain St".
		String markets[] = address.split("~/");
		StringBuilder builder = new StringBuilder();
	       for(int i =0; i < markets.length; i++) {
	           
	          if(markets[i].trim().equalsIgnoreCase(""))
	          {
	        	  
	          }else{
	        	  if(builder.length()==0){
	        		  
	        		  builder.append(markets[i]);
	        	  }else{
	        		  builder.append("\n"+markets[i]);
	        	  }
	        	  
	          }
	       }
		address1.setText(builder.toString());
		
		String ordertype="";
		// Takeaway orders hide the delivery address; other types build it with the same
		// blank-skipping join as the business address.
		if(orderType.equalsIgnoreCase("Takeaway")){	
			
			ordertype=context.getString(R.string.takeaway);//Takeaway
			address_txt.setVisibility(View.GONE);
			del_Addr.setVisibility(View.GONE);
			
		}else{
			
			ordertype=context.getString(R.string.delivery);//Delivery
			
			address_txt.setVisibility(View.VISIBLE);
			del_Addr.setVisibility(View.VISIBLE);
			
			String[] str2 = deliveryAddress.split("~/");
			StringBuilder builder1 = new StringBuilder();
		       for(int l =0; l < str2.length; l++) {
		           
		          if(str2[l].trim().equalsIgnoreCase(""))
		          {
		        	  
		          }else{
		        	  if(builder1.length()==0){
		        		  builder1.append(str2[l]);
		        	  }else{
		        		  builder1.append("\n" + str2[l]);
		        	  }
		        	  
		          }
		       }
			del_Addr.setText(builder1.toString());
		}
		
		delvName.setText(ordertype);
		orderName_txt.setText(orderName);
		telephone_txt.setText(telephone);
		delvDate.setText(deliveryDate);
		delvTime.setText(deliveryTime);
		order_no.setText(orderNo);
		delvStatus .setText(deliveryStatus);
		
		LinearLayout itemLayout = (LinearLayout) findViewById(R.id.itemLayout);
		
		int screenWidth = getWindow().getDecorView().getWidth();
		
		screenWidth = screenWidth / 3;
		
		WindowManager manager =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		

        Display display = manager.getDefaultDisplay();

        // The default display width in pixels picks the wrap length used for each item label
        // below.
        int width = display.getWidth();
        Log.e("width", String.valueOf(width));
		
		System.out.println("Testing notes: "+notes);
		
		itemNames = itemNamesconcat.split("~/");
		
		
		itemPrices = itemPricesconcat.split("~/");
		
		 itemQuantities = itemQuantitiesconcat.split("~/");

		 // The -1 limit keeps trailing empty entries so options stay aligned with items even when
		 // the last items have none; the other splits without a limit drop trailing empties.
		 itemOptions = itemoptionsConcat.split("~/", -1);

		 itemOptionCounts = countItemOptionConcat.split("~/");

		
		for(int i=0;i<itemNames.length;i++){
			
			
			RelativeLayout rlNewLayout = new RelativeLayout(context);
			rlNewLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			
			RelativeLayout.LayoutParams paramsNameText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 

			paramsNameText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			TextView name = new TextView(context);
			
			name.setLayoutParams(paramsNameText);
			name.setSingleLine(false);
			name.setTypeface(ResourcesCompat.getFont(this.context,R.font.linotte_regular));
			
			String temp = itemPrices[i];
			temp=currencySymbol+temp;

			
			// Uses the raw unit price text, e.g. "2x Pizza (€4.50)", while the right column shows
			// the computed line total.
			String bill=itemQuantities[i]+"x "+itemNames[i]+" "+"("+temp+")";
			
			StringBuilder stringBuilder=new StringBuilder(bill);
			// maxLines is really a character count per line: 25 for widths strictly between 800
			// and 1000, 30 above 1000, else 20, so exactly 800 or 1000 gets 20.
			int maxLines=20;
			if(width>800&&width<1000){
				
				maxLines=25;
				
			}else if(width>1000){
				
				maxLines=30;
				
			}else{
				maxLines=20;
			}
			
			// wrap the text by turning the first space after every maxLines characters into a line break
			int spaceCursor=0;
			// Each search starts maxLines characters past the last break; with 20, "2x Margherita
			// Pizza Large (€9.00)" finds the space at index 25 and becomes "2x Margherita Pizza
			// Large\n(€9.00)".
			while((spaceCursor = stringBuilder.indexOf(" ",spaceCursor+maxLines)) != -1){
				
			    stringBuilder.replace(spaceCursor, spaceCursor+1, "\n");
			}
			
			name.setText(stringBuilder);
			name.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			

			name.setPadding(0, 5, 20, 5);
			name.setLayoutParams(paramsNameText);
			
			rlNewLayout.addView(name);
			
			
			RelativeLayout.LayoutParams paramsPrice = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
			
			// RelativeLayout.TRUE is -1, so this is the same as the one-argument addRule call.
			paramsPrice.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			
			
			// Quantity must parse as an int and price as a double, or NumberFormatException is
			// thrown; 3 and "2.5" give 7.5, shown as "7.50".
			double price = Integer.parseInt(itemQuantities[i]) *Double.parseDouble(itemPrices[i] );
			String itemPrice = formatPrice(price);
			
			
			TextView totalPrice = new TextView(context);
			totalPrice.setLayoutParams(paramsPrice);
			totalPrice.setPadding(15, 5, 0, 5);
			totalPrice.setTypeface(ResourcesCompat.getFont(this.context,R.font.linotte_regular));
			totalPrice.setText(currencySymbol+itemPrice);
			totalPrice.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			totalPrice.setGravity(Gravity.RIGHT);
			
			rlNewLayout.addView(totalPrice);
			
			itemLayout.addView(rlNewLayout);
			// "NPTU" or an empty string, either for the whole options list or one item, means no
			// options line for that item.
			if(itemoptionsConcat.equalsIgnoreCase("") ||  itemoptionsConcat.equalsIgnoreCase("NPTU") ){
			
			}else {
				if (itemOptions[i].trim().equalsIgnoreCase("")||itemOptions[i].trim().equalsIgnoreCase("NPTU"))
				{

				} else {
					// Options inside an item are split on "#/" and counts on commas, paired by
					// index, so "Cheese#/Ham" with "2,1" shows "(2X Cheese, 1X Ham)".
					String[] optionValue = itemOptions[i].split("#/");
					String[] optionCount = itemOptionCounts[i].split(",");
					String fullOption = "";
					for (int k1 = 0; k1 < optionValue.length; k1++) {
						if (fullOption.equalsIgnoreCase("")) {
							fullOption = optionCount[k1] + "X " + optionValue[k1];
						} else {
							fullOption = fullOption + ", " + optionCount[k1] + "X " + optionValue[k1];
						}

					}

					TextView options = new TextView(context);

					options.setPadding(0, 5, 0, 5);
					options.setText("(" + fullOption + ")");
					options.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					options.setTextColor(Color.rgb(0x60, 0x60, 0x60));
					options.setGravity(Gravity.LEFT);

					itemLayout.addView(options);
				}
			}
			
		}
		if(notes.isEmpty()){
			
			
		}else{
			// The notes title and text become visible only when notes is non-empty; otherwise the
			// layout's own visibility is left as is.
			notesTitle.setVisibility(View.VISIBLE);
			notes_txt.setVisibility(View.VISIBLE);
			notes_txt.setText(notes);
			
			
		}
		
		if(discount_point.isEmpty()){
			
			
		}else{
			disLayoutTxt.setVisibility(View.VISIBLE);
			String discountText=context.getString(R.string.discount)+"("+context.getString(R.string.points_txt)+")";
			discount.setText(discountText);
			// The discount text is used as given, with a minus and currency sign in front, e.g.
			// "1.00" shows as "-€1.00".
			String discountPrice = "-"+currencySymbol + discount_point;
		 
			disc.setText(discountPrice);
			
		}
		
		String deliveryChargeTxt = context.getResources().getString(R.string.deliveryCharge);
		String deliveryItemCharge = currencySymbol + deliveryCharge;
		
		// Takeaway orders never show a delivery charge, even if one was passed in.
		if(orderType.equalsIgnoreCase("Takeaway")){
			
			delCharge_txt.setVisibility(View.GONE);
			delCharge.setVisibility(View.GONE);
		 
		}else{
			delCharge_txt.setText(deliveryChargeTxt);
			delCharge.setText(deliveryItemCharge);
			delCharge_txt.setVisibility(View.VISIBLE);
			delCharge.setVisibility(View.VISIBLE);
		}
		// The total is shown exactly as passed and is not recomputed from the item rows or
		// discount.
		String afterDiscountPrice = currencySymbol + total_amount;
		totAmt.setText(afterDiscountPrice);
		comments_txt.setText(comments);
		
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});
	}
	/**
	 * Formats with pattern "0.00" and a '.' separator whatever the locale, with no grouping, so
	 * 7.5 gives "7.50" and 1234.5 gives "1234.50".
	 */
	public static String formatPrice (double price){
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
		symbols.setDecimalSeparator('.');
		String formettedPrice = new DecimalFormat("0.00", symbols).format(price);

		return formettedPrice;
    }

}
