/*
 * Turns touches on a ListView into swipe, tap and long-press callbacks. onTouch remembers the row
 * under ACTION_DOWN and, on ACTION_UP, reports a swipe on that row when the finger moved far
 * enough sideways. Taps and long presses come from the list's own item listeners, set in the
 * constructor. swipe and longPress are hooks that subclasses override; one that passes a null
 * callback must override both, since only the item-click listener is skipped for null.
 */
package com.pribevan.loyalty;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Touch helper of the voucher lists (vouchers, vouchersSingleBus): a horizontal swipe over a row, a
 * tap on a row and a long press on a row reach the SwipeCallback with the row's position.
 */
public class SwipeListener implements View.OnTouchListener {

    public interface SwipeCallback {
        void onSwipe(int position);

        void onLongPress(int position);

        void onItemClick(int position);
    }

    /** swipeMode that turns swiping on; 0 turns it off. */
    public static int defaultMode = 1;
    /**
     * Copied from defaultMode at construction, so a later change to defaultMode affects only
     * listeners made afterwards.
     */
    public int swipeMode = defaultMode;
    protected final ListView listView;
    private final SwipeCallback callback;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition = ListView.INVALID_POSITION;

    public SwipeListener(ListView listView, final SwipeCallback callback, Activity activity) {
        this.listView = listView;
        this.callback = callback;
        // The system touch slop scales with screen density; it is the least movement that counts
        // as a drag.
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                longPress(position);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        if (callback != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    callback.onItemClick(position);
                }
            });
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            // INVALID_POSITION when the press lands outside any row; the following UP is then
            // ignored.
            downPosition = listView.pointToPosition((int) downX, (int) downY);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downPosition != ListView.INVALID_POSITION) {
            float dx = Math.abs(event.getX() - downX);
            // A swipe needs horizontal travel beyond both the touch slop and a quarter of the list
            // width, and more than twice the vertical travel. On a 1080-pixel list with a smaller
            // slop the threshold is 270, so 300 sideways with 100 down is a swipe, and 300
            // sideways with 160 down is not.
            if (swipeMode != 0 && dx > Math.max(touchSlop, listView.getWidth() / 4) && dx > 2 * Math.abs(event.getY() - downY)) {
                // the list must not take the swipe for a tap on the row
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                listView.onTouchEvent(cancel);
                cancel.recycle();
                swipe(downPosition);
                // Reset so that a later UP without a new DOWN cannot report the same row again.
                downPosition = ListView.INVALID_POSITION;
                return true;
            }
        }
        // Returning false leaves every other event to the ListView, so scrolling and its item
        // clicks keep working.
        return false;
    }

    protected void swipe(int position) {
        callback.onSwipe(position);
    }

    protected void longPress(int position) {
        callback.onLongPress(position);
    }
}
