/*
 * Shows a fixed four-row summary of redeem information, one row per index of the string list: 0 is
 * a date, 1 temporary points, 2 available points and 3 the minimum points to redeem. getView
 * inflates or recycles a row and reuses its ViewHolder through the view tag. It then picks the
 * uppercase label, the value colour and the value text by position alone.
 */
package com.pribevan.loyalty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribevan.version.R;

import java.util.List;

public class RedeemInfoAdapter extends ArrayAdapter<String>
{
    /**
     * Set each time a ViewHolder is built, so each new row overwrites these shared fonts.
     */
    Typeface regularTypeface;
    Typeface boldTypeface;

    private List<String> items;
    private Redeem_Info context;

    /**
     * The same list goes to ArrayAdapter and is kept here, and getItem and getCount read this
     * reference directly.
     */
    public RedeemInfoAdapter(Redeem_Info context, int textViewResourceId,List<String> items)
    {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }


    @Override
    public String getItem(int arg0)
    {
        return items.get(arg0);
    }

    @Override
    public int getCount() {
         return items.size();
    }

    @Override
     public long getItemId(int position) {
         return position;
     }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RedeemInfoAdapter.ViewHolder holder;
        // Only a freshly inflated row gets a new ViewHolder. A recycled view carries its holder in
        // its tag, so the tag must be set before the view can be reused.
        if (convertView == null)
        {
                convertView = inflater.inflate(R.layout.info_item_listview, parent, false);
                holder = new RedeemInfoAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
        }
        else
        {
                holder = (RedeemInfoAdapter.ViewHolder) convertView.getTag();
        }
        // Each branch sets the label, colour and text every time, because a recycled view may
        // still show another row's values.
        if(position==0)
        {
            holder.labelView.setText(getContext().getString(R.string.date_taken).toUpperCase());
            holder.valueView.setTextColor(Color.parseColor("#02b8ff"));
            holder.valueView.setText(getItem(position));
            return convertView;
        }
        else if(position==1)
        {
            holder.labelView.setText(context.getString(R.string.temp_point).toUpperCase());
            holder.valueView.setTextColor(Color.parseColor("#02b8ff"));
            String tmp_point = getItem(position);
            // Only an exactly empty value becomes "0": "" shows 0, while null is passed on
            // unchanged.
            if(tmp_point!=null && tmp_point.equalsIgnoreCase(""))
                tmp_point="0";
            holder.valueView.setText(tmp_point);
            return convertView;
        }
        else if(position==2)
        {
            holder.labelView.setText(context.getString(R.string.available_point).toUpperCase());
            holder.valueView.setTextColor(Color.parseColor("#16d35d"));
            String available_point = getItem(position);
            if(available_point!=null && available_point.equalsIgnoreCase(""))
                available_point="0";
            holder.valueView.setText(available_point);
            return convertView;
        }
        else if(position==3)
        {
            // Unlike rows 1 and 2, an empty value here is shown as it is.
            holder.labelView.setText(context.getString(R.string.min_point_redeem).toUpperCase());
            holder.valueView.setTextColor(Color.parseColor("#16d35d"));
            holder.valueView.setText(getItem(position));
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView valueView;
        private TextView labelView;

        public ViewHolder(View view) {
            // The label is the view with id business_name and the value is info_val.
            labelView = (TextView) view.findViewById(R.id.business_name);
            valueView=(TextView) view.findViewById(R.id.info_val);
            // Both fonts are read from assets whenever a holder is created, so each newly inflated
            // row loads two font files.
            boldTypeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/Roboto_Bold.ttf");
            regularTypeface=Typeface.createFromAsset(getContext().getAssets(),"fonts/Roboto_Regular.ttf");

            labelView.setTypeface(regularTypeface);
            valueView.setTypeface(boldTypeface);
        }
    }
}
