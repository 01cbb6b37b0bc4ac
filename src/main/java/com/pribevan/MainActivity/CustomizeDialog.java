/*
 * The caller sets the static fields before the dialog is built, and the constructor reads them.
 * dialogMode decides whether the list has one row or two. A tap on a row first closes the dialog,
 * then acts on that row. A tap on the header also just closes the dialog.
 */
package com.pribevan.MainActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.profiler.personal.send_mail;
import com.pribevan.version.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "Recommend" dialog of a business card (ucid, profilerType = business name, set before it is
 * built): show its UCID to pass on ("info1" dialog), or, when the user has an own profile
 * (dialogMode 1), send the card by e-mail with send_mail.
 */
public class CustomizeDialog extends Dialog {

	/**
	 * Only 1 adds the e-mail row; first_screen resets it to 0 on each resume before it reloads the
	 * profile.
	 */
	public static int dialogMode;
	public static String ucid = "";
	public static String profilerType = "";
	public static String expPos = "0";

	public CustomizeDialog(final Context context, int screenType, boolean shareFlag, int type) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background shows
		// around the content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.custom_poup_screen);
		((TextView) findViewById(R.id.textView1)).setText(context.getString(R.string.recommend));

		// Row 0 is always the UCID message; row 1 exists only in mode 1, which is why any other
		// position in the click handler means e-mail.
		final String[] labels = dialogMode == 1
				? new String[] {context.getString(R.string.pupup_share_pribevan_msg), context.getString(R.string.reg_email_label)}
				: new String[] {context.getString(R.string.pupup_share_pribevan_msg)};
		// One empty map per label keeps the row list exactly as long as the label list that is
		// handed to the adapter with it.
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < labels.length; i++) {
			rows.add(new HashMap<String, Object>());
		}
		ListView listView = (ListView) findViewById(R.id.listview4);
		listView.setAdapter(new PremiumListAdapter(context, labels, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (position == 0) {
					// The share message is shown as the dialog title, with an empty body, in the
					// "info1" mode.
					new MessageDialog(context, null, labels[0], "", "info1").show();
				} else {
					Intent mail = new Intent(context, send_mail.class);
					// The card's static ucid goes as "DATA", and "prof_type" marks it as
					// COMMERCIAL for send_mail.
					mail.putExtra("DATA", ucid);
					mail.putExtra("prof_type", "COMMERCIAL");
					context.startActivity(mail);
				}
			}
		});
		findViewById(R.id.headerBgss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
