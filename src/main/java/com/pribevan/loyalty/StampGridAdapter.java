/*
 * Fills a grid with one circular stamp cell per entry in the values array, marking the leading
 * cells as already stamped. getView reuses a recycled cell when one is passed in, or inflates a
 * new one, then restyles it completely by position: ticked cells show a white tick on the tick
 * background, and the rest show their array value in grey on the plain stamp background.
 */
package com.pribevan.loyalty;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevan.version.R;

/**
 * An adapter for the stamp grid.
 *
 */
public class StampGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Cells at positions below this are ticked. Zero ticks none, and any value at or above
	 * values.length ticks every cell.
	 */
	private int tickedCount;
	private final int[] values;

	public StampGridAdapter(Context context, int[] values, int tickedCount) {
		this.context = context;
		this.values = values;
		this.tickedCount = tickedCount;
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled cell may still carry the other branch's styling, so both branches set colour,
		// size, text and background.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_single, null);
		}
		{
			View gridView = convertView;

			final LinearLayout rellay = (LinearLayout) gridView.findViewById(R.id.relLayout);
			final TextView textView = (TextView) gridView.findViewById(R.id.grid_text);

			System.out.println("~~position. " + position);

			// The first tickedCount cells show a tick, the rest show their number
			if(position< tickedCount){
				textView.setTextColor(Color.parseColor("#ffffff"));
				textView.setTextSize(18);

				textView.setText(context.getResources().getString(R.string.true_tick));
				// setBackground exists from API 16 (Jelly Bean) onward, so older devices fall back
				// to setBackgroundDrawable.
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					rellay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_stamp_tick));
				}
				else{
					rellay.setBackground(context.getResources().getDrawable(R.drawable.circle_stamp_tick));
				}
			}
			else{
				textView.setTextColor(Color.parseColor("#9b9b9b"));
				textView.setTextSize(14);
				// With values {1..10} and tickedCount 3, position 5 shows "6".
				textView.setText(values[position] + "");
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					rellay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_stamp));
				}
				else{
					rellay.setBackground(context.getResources().getDrawable(R.drawable.circle_stamp));
				}
			}

			convertView = gridView;
		}

		return convertView;
	}
}
