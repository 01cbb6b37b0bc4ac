/*
 * Builds one LinearLayout up front and adds a TextView to it for each addActionItem call. Each
 * call to show then wraps that same layout in a new PopupWindow anchored to the given view.
 */
package com.pribevan.profiler.commercial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small popup shown under a tapped view, listing its action items (text and icon, checked ones in
 * bold). The orientation is LinearLayout's: 0 horizontal, 1 vertical. A tap outside closes it.
 */
public class QuickAction {
    private final Context context;
    private final LinearLayout itemsLayout;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(orientation);
        itemsLayout.setBackgroundColor(Color.parseColor("#333333"));
        // The padding values are raw pixels, so the margin looks smaller on denser screens.
        itemsLayout.setPadding(16, 12, 16, 12);
    }

    public void addActionItem(ListItem item) {
        TextView text = new TextView(context);
        text.setText(item.getText());
        text.setTextColor(Color.WHITE);
        // A null typeface with a style picks the default font in that style.
        text.setTypeface(null, item.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
        // The icon sits left of the text at its intrinsic size; a null icon leaves none.
        text.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        text.setPadding(8, 8, 8, 8);
        itemsLayout.addView(text);
    }

    public void show(View anchor) {
        // The focusable flag lets the popup take key events, so back dismisses it.
        PopupWindow popup = new PopupWindow(itemsLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that a touch outside dismisses the popup; it is
        // transparent, so only the layout's own colour shows.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // Placed just below the anchor's bottom-left corner.
        popup.showAsDropDown(anchor);
    }
}
