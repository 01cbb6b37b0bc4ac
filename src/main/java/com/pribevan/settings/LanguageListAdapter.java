package com.pribevan.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.profiler.LoyaltyDatabase;

import com.pribevan.version.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the language picker. There is one row per entry of items, labelled from labels by
 * position, and the row whose entry of values matches the stored language or setting shows a tick.
 */
public class LanguageListAdapter extends BaseAdapter {
	Context context;
	private String[] labels;
	private String[] values;
	private ArrayList<HashMap<String, Object>> items;
	private LayoutInflater inflater;
	/**
	 * Both fields are static and shared by all instances. Each constructor call replaces the font,
	 * and mode is the PopupDialog type: "lang" or a settings menu.
	 */
	public static Typeface typeface;
	public static String mode;
	public String ucids, lastUpdate, language;
	public String defaultPage;
	public String importContacts;

	public ArrayList<ArrayList<String>> settingRows;
	public String updateType, updateFrequency, viewOnlineStatus, logCat;

	public LanguageListAdapter(Context context, String[] labels, String[] values,
			ArrayList<HashMap<String, Object>> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.labels = labels;
		this.values = values;
		this.context = context;
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto_Light.ttf");

	}

	/**
	 * Reads every row of pribevan_settings, and the fields keep the values of the last row read.
	 * Each row needs at least 12 columns. A shorter row or a query error ends the loop and leaves
	 * the values from earlier rows.
	 */
	private void loadSettings() {

		System.out.println("database Access");
		LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);

		try {
			db.openDatabase();
			settingRows = db.query("SELECT  * from pribevan_settings;", null);

			for (int i = 0; i < settingRows.size(); i++) {
				ArrayList<String> row = settingRows.get(i);
				int noOfColumns = row.size();

				System.out.println(noOfColumns);
				System.out.println("readed count " + i);

				System.out.println("first value: " + row.get(0));
				System.out.println("2 value: " + row.get(1));
				System.out.println("Default page: " + row.get(10));
				System.out.println("phone book import: " + row.get(11));
				ucids = row.get(1);
				language = row.get(2);
				lastUpdate = row.get(3);
				updateType = row.get(4);
				updateFrequency = row.get(5);
				viewOnlineStatus = row.get(6);
				logCat = row.get(7);
				defaultPage = row.get(10);
				importContacts = row.get(11);
				System.out.println("~~import_contacts: " + importContacts);
			}
		} catch (Exception e) {
			System.out.println("error " + e);
		}
		db.close();

	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		try {
			String currentCode = "English";
			if (mode != null) {
				// Reading the main settings from database
				loadSettings();
				if (!mode.equalsIgnoreCase("lang")) {
					// a settings menu ticks the value stored in its own column
					currentCode = mode.equals("update") ? updateType : mode.equals("update_sche") ? updateFrequency
							: mode.equals("view") ? viewOnlineStatus : mode.equals("default_page") ? defaultPage : importContacts;
				} else if ("English".equalsIgnoreCase(this.language) == true) {
					currentCode = "English";
				} else if ("Deutsch".equalsIgnoreCase(this.language) == true) {
					currentCode = "Deutsch";
				} else if ("Español".equalsIgnoreCase(this.language) == true) {
					currentCode = "Español";
				} else {
					// With an unknown language, currentCode stays null and no row gets the tick.
					currentCode = null;
				}

				ViewHolder holder;
				if (view == null) {
					view = inflater.inflate(R.layout.popup_listadp2, null);

					holder = new ViewHolder();
					holder.label = (TextView) view.findViewById(R.id.tv);
					holder.label.setTypeface(typeface);
					holder.tick = (ImageView) view.findViewById(R.id.image_tick);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				String text = labels[position];

				// The tick is hidden explicitly in the other branch because a recycled view may
				// still show it from another position.
				if (values[position].equalsIgnoreCase(currentCode) == true) {
					System.out.println("condition checking and true");
					holder.label.setText(text);
					holder.tick.setVisibility(View.VISIBLE);

				} else {
					System.out.println("condition checking and false");
					holder.label.setText(text);
					holder.tick.setVisibility(View.INVISIBLE);
				}

			}

			return view;

		} catch (Exception e) {
			Log.e("Error", e.toString());
			return null;
		}

	}

	private class ViewHolder {

		TextView label;

		ImageView tick;

	}

}
