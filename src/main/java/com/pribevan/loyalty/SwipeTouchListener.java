package com.pribevan.loyalty;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pribevan.version.R;

/**
 * Touch helper of the points and stamps lists: a tap on a row's info button (info_but) asks for the
 * info, a tap on its sales button (sales_but) asks to redeem, and a horizontal swipe over a row opens
 * the card (the history for points). Each action first reports the row as the selected position. A
 * plain tap on a row is left to the list's own item click.
 */
public class SwipeTouchListener extends SwipeListener {

    public interface SwipeActionListener {
        void onInfoClick(int position);

        void onLongPress(int position);

        void onSelectedPosition(int position);

        void onRedeemClick(int position);

        void onCardSwipe(int position);
    }

    private final SwipeActionListener actions;

    public SwipeTouchListener(ListView listView, SwipeActionListener actions, Activity activity) {
        super(listView, null, activity);
        this.actions = actions;
        // rows are made by the adapter; their buttons get their clicks as the list adds them
        listView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View row) {
                bindButton(row.findViewById(R.id.info_but), false);
                bindButton(row.findViewById(R.id.sales_but), true);
            }

            @Override
            public void onChildViewRemoved(View parent, View row) {
            }
        });
    }

    private void bindButton(View button, final boolean redeem) {
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = listView.getPositionForView(view);
                if (position == ListView.INVALID_POSITION) {
                    return;
                }
                actions.onSelectedPosition(position);
                if (redeem) {
                    actions.onRedeemClick(position);
                } else {
                    actions.onInfoClick(position);
                }
            }
        });
    }

    @Override
    protected void swipe(int position) {
        actions.onSelectedPosition(position);
        actions.onCardSwipe(position);
    }

    @Override
    protected void longPress(int position) {
        actions.onLongPress(position);
    }
}
