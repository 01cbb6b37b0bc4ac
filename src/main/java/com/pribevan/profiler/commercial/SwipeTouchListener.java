package com.pribevan.profiler.commercial;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Touch helper of the business list: a tap on a row opens its details, a long press or a swipe over
 * it opens its options, and a tap on its info or sales button shows the info text or the sales view
 * while that promotion runs (commercial_list_screen.getProfilerStatus gives "sales~/info", each
 * active, viewed or inactive). Positions count the list header as 0.
 */
public class SwipeTouchListener extends com.pribevan.loyalty.SwipeTouchListener {

    public interface SwipeActionCallback {
        void showInfo(int pos);

        void showOptions(int pos);

        void openDetails(int pos);

        void openSalesView(int pos);
    }

    public SwipeTouchListener(ListView listView, final SwipeActionCallback callback, final Activity activity) {
        super(listView, new SwipeActionListener() {
            @Override
            public void onInfoClick(int position) {
                if (!((commercial_list_screen) activity).getProfilerStatus(position).endsWith("~/inactive"))
                    callback.showInfo(position);
            }

            @Override
            public void onLongPress(int position) {
                callback.showOptions(position);
            }

            @Override
            public void onSelectedPosition(int position) {
            }

            @Override
            public void onRedeemClick(int position) {
                if (!((commercial_list_screen) activity).getProfilerStatus(position).startsWith("inactive~/"))
                    callback.openSalesView(position);
            }

            @Override
            public void onCardSwipe(int position) {
                callback.showOptions(position);
            }
        }, activity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // RefreshableListView.performItemClick hands on the position less its header
                callback.openDetails(position + 1);
            }
        });
    }
}
