/*
 * Builds each row of a points history list from RedeemHistoryItem entries and handles taps on a
 * row's receipt icon. getView inflates a fresh row and picks one of several layouts from the
 * item's type, points and source values, using formatPrice for the amount. Tapping the icon of a
 * receipt whose flag is "1" needs an active connection. It then either starts a BillFetchTask for
 * "Online_" receipts or opens Receipt_imv_view on the uploaded file and finishes the hosting
 * activity. The view fields are overwritten on every getView call, so they only ever refer to the
 * most recently built row.
 */
package com.pribevan.loyalty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.profiler.MainActivity;

import com.pribevan.custom.dialogbox.BillFetchTask;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.version.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class PointsListAdapter extends ArrayAdapter<RedeemHistoryItem> {

	Context context;
	int itemLayout;
	List<RedeemHistoryItem> items;

	private TextView businessNameView;
	private TextView businessTypeView;
	private TextView amountLabelView;
	private TextView nameView;
	private TextView dateView;
	private ImageView billPreviewView;
	Typeface typeface;
	public PointsListAdapter(Context context, int resource,
			List<RedeemHistoryItem> objects) {
		super(context, resource, objects);

		this.context = context;
		this.itemLayout = resource;
		this.items = objects;
	}

	/**
	 * Parses the value as a double and formats it with two decimals, prefixing a euro sign for any
	 * of four Euro spellings (case-insensitive) and a pound sign otherwise. For example, "12.5"
	 * with "Euro" gives "€12.50". A null value comes back as null and non-numeric text comes back
	 * unchanged, but currency must be non-null whenever the value parses.
	 */
	public static String formatPrice(String priceValue, String currency) {
		String symbol = "";
		if (priceValue == null) {
			return priceValue;
		}
		try {

			double priceDouble = Double.parseDouble(priceValue);
			DecimalFormatSymbols getFormat = DecimalFormatSymbols
					.getInstance();
			// Forces '.' as the separator so locales that use a comma still produce "12.50" rather
			// than "12,50".
			getFormat.setDecimalSeparator('.');
			priceValue = new DecimalFormat("0.00", getFormat)
					.format(priceDouble);

			if (currency.equalsIgnoreCase("EUR-Euro")
					|| currency.equalsIgnoreCase("EUR - Euro")
					|| currency.equalsIgnoreCase("Euro")
					|| currency.equalsIgnoreCase("&Euro;")) {
				symbol = "\u20ac";
			} else {
				symbol = "\u00A3";
			}
			priceValue = symbol + priceValue;

		} catch (NumberFormatException e) {
			// Not a number: the value is returned unformatted
		}
		return priceValue;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		// A new row is inflated on every call and convertView is ignored, so no state from an
		// earlier item can carry over into this row.
		View view = inflater.inflate(itemLayout, null, false);

		businessNameView = (TextView) view.findViewById(R.id.business_name);
		businessTypeView = (TextView) view.findViewById(R.id.business_type);
		businessTypeView.setTypeface(typeface);
		amountLabelView = (TextView) view.findViewById(R.id.amount_label);
		nameView = (TextView) view.findViewById(R.id.name);
		nameView.setTypeface(typeface);
		dateView = (TextView) view.findViewById(R.id.date);
		billPreviewView = (ImageView) view.findViewById(R.id.bill_preview);

		// Final so the click listener below can read this item's receipt fields when the icon is
		// tapped.
		final RedeemHistoryItem clicked = items.get(position);
		String type = clicked.getType();
		String source = clicked.getSource();
		String busniessType = clicked.getBusinessType();
		String amount = formatPrice(clicked.getAmount(), clicked.getCurrency());
		String date = clicked.getDate();
		String redeemDate = clicked.getRedeemDate();
		String redeemBuniessType = clicked.getRedeemBusinessType();
		String redeemAmount = clicked.getName();
		String points = clicked.getPoints();
		String receiptImage = clicked.getReceiptFile();
		String receiptFlag = clicked.getReceiptFlag();
		// When type is null or empty the row keeps its inflated defaults; only the receipt label
		// visibility and the click listener are applied.
		if (type != null && !type.equalsIgnoreCase("")) {

			System.out.println("~~~987924." + points);
			if (type.equalsIgnoreCase("POINTS")) {
				// Any points value other than null or "0" takes this branch, showing the points
				// count in the date slot. Otherwise the row falls through to the source checks, so
				// source must then be non-null.
				if (points != null && !points.equalsIgnoreCase("0")) {
					billPreviewView.setVisibility(View.INVISIBLE);
					// Shrinking the layout height to 5 collapses the hidden icon's space instead
					// of leaving a full-size gap.
					billPreviewView.getLayoutParams().height = 5;
					businessNameView.setText(context
							.getString(R.string.temp_points));
					businessTypeView.setText(busniessType);
					nameView.setText(amount);
					dateView.setText(points);
					dateView.setTextColor(Color.parseColor("#737272"));
				} else if (source.equalsIgnoreCase("0")) {
					businessNameView.setText(context
							.getString(R.string.points_from_purchase));
					businessTypeView.setText(busniessType);
					amountLabelView.setText(context
							.getString(R.string.amt_txt));
					nameView.setText(amount);
					dateView.setText(date);
					dateView.setTextColor(Color.parseColor("#16d35d"));

					// The purchase branch needs non-null receiptImage and receiptFlag. A flag of
					// "1" shows the blue icon, and any other flag shows the default icon.
					if (!receiptImage.equalsIgnoreCase("")) {
						// Replaces the icon's layout id with the row position.
						billPreviewView.setId(position);
						billPreviewView.setVisibility(View.VISIBLE);
						if (receiptFlag.equalsIgnoreCase("0")) {

							billPreviewView
									.setImageResource(R.drawable.receipt1);
						} else if (receiptFlag.equalsIgnoreCase("1")) {

							billPreviewView
									.setImageResource(R.drawable.receipt1_blue);
						} else {
							billPreviewView
									.setImageResource(R.drawable.receipt1);
						}
					} else {
						billPreviewView.setVisibility(View.INVISIBLE);
						billPreviewView.getLayoutParams().height = 5;
					}
				} else if (source.equalsIgnoreCase("1")) {
					billPreviewView.setVisibility(View.INVISIBLE);
					billPreviewView.getLayoutParams().height = 5;
					businessNameView.setText(context
							.getString(R.string.points_from_recommen));
					businessTypeView.setText(busniessType);
					amountLabelView.setText(context
							.getString(R.string.cordet_rep_sub_val));
					nameView.setText(redeemAmount);
					dateView.setText(date);
					dateView.setTextColor(Color.parseColor("#98e554"));
				}
			} else if (type.equalsIgnoreCase("REDEEMED_POINTS")) {
				// Redeemed rows hide both the amount label and the amount, showing only the title,
				// business type and redeem date.
				billPreviewView.setVisibility(View.INVISIBLE);
				billPreviewView.getLayoutParams().height = 5;
				businessNameView.setText(context
						.getString(R.string.points_redeemed));
				businessTypeView.setText(redeemBuniessType);
				amountLabelView.setVisibility(View.GONE);
				nameView.setVisibility(View.GONE);
				dateView.setText(redeemDate);
				dateView.setTextColor(Color.parseColor("#f56363"));
			}
		}
		// The receipt's word shows only where its icon shows.
		view.findViewById(R.id.receipt_label).setVisibility(billPreviewView.getVisibility());
		billPreviewView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("url testing "+ clicked.getReceiptFlag());
				// Only receipts flagged "1" can be opened; any other flag just shows a toast, and
				// a null flag would throw here.
				if (clicked.getReceiptFlag().equalsIgnoreCase("1")) {
					ConnectivityManager cm = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// A missing active network shows the same error dialog as a network that is
					// present but not connected.
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					if (activeNetwork != null) {
						if (activeNetwork.isConnected()) {
							if (clicked.getReceiptFile().startsWith("Online")) {
								// Stripping the prefix gives the transaction id, so "Online_4512"
								// becomes "4512".
								String fkTransactionId=clicked.getReceiptFile().replace("Online_", "");
								BillFetchTask task=new BillFetchTask(context,fkTransactionId);
								task.execute();
							}else{
								System.out.println("url testing "+ MainActivity.baseUrl
										+ "/EPOSWSV/upload/"
										+ clicked.getReceiptFile());
								// Opens the viewer at MainActivity.baseUrl + "/EPOSWSV/upload/" +
								// file name. The hosting activity is then finished, so context
								// must be an Activity.
								Intent intent = new Intent(context,
										Receipt_imv_view.class);
								intent.putExtra(
										"rec_filename",
										MainActivity.baseUrl
												+ "/EPOSWSV/upload/"
												+ clicked.getReceiptFile());
								context.startActivity(intent);
								((Activity) context).finish();
							}
						} else {
							String label = context.getResources().getString(
									R.string.msg_proces_problem);
							String message = context.getResources().getString(
									R.string.body_connecting_msg)
									+ "\n"
									+ context
											.getResources()
											.getString(
													R.string.body_connecting_msgs);
							// The two connection messages are joined with a newline into one
							// dialog body, and it is made cancelable after being shown.
							MessageDialog msgHistory = new MessageDialog(
									context, null, label, message, "error");
							msgHistory.show();
							msgHistory.setCancelable(true);
						}
					} else {
						String label = context.getResources().getString(
								R.string.msg_proces_problem);
						String message = context.getResources().getString(
								R.string.body_connecting_msg)
								+ "\n"
								+ context
										.getResources()
										.getString(
												R.string.body_connecting_msgs);
						MessageDialog msgHistory = new MessageDialog(context,
								null, label, message, "error");
						msgHistory.show();
						msgHistory.setCancelable(true);
					}
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.receipt_soon), Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}

}
