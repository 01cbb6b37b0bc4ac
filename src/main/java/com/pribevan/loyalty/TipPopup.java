package com.pribevan.loyalty;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The balance tip of the points and stamps lists: a popup holding the given content view, shown
 * centred below (position 1) or above (position 0) the anchor row. setSize takes the width as a
 * percentage of the screen width and the largest height as a percentage of the screen height.
 */
public class TipPopup {
    private final Activity activity;
    private View contentView, anchorView;
    private int position, widthPercent = 100, heightPercent = 100;
    private boolean focusable, outsideTouchable;

    public TipPopup(Activity activity) {
        this.activity = activity;
    }

    public TipPopup setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public TipPopup setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public TipPopup setPosition(int position) {
        this.position = position;
        return this;
    }

    public TipPopup setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public TipPopup setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public TipPopup setSize(int widthPercent, int heightPercent) {
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
        return this;
    }

    public PopupWindow show() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels * widthPercent / 100;
        contentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels * heightPercent / 100, View.MeasureSpec.AT_MOST));
        int height = contentView.getMeasuredHeight();
        PopupWindow popup = new PopupWindow(contentView, width, height, focusable);
        popup.setOutsideTouchable(outsideTouchable);
        // a background lets a touch outside the tip close it
        popup.setBackgroundDrawable(new ColorDrawable(0));
        int x = (anchorView.getWidth() - width) / 2;
        popup.showAsDropDown(anchorView, x, position == 1 ? 0 : -(anchorView.getHeight() + height));
        return popup;
    }
}
