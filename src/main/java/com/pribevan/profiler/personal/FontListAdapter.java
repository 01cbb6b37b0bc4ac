/*
 * Supplies rows for a list: each row is the popup_listadp layout, and its TextView shows
 * labels[position] in a Roboto Light typeface. The row count and getItem come from the items list,
 * while the shown text comes from the separate labels array, so the two must line up by position.
 */
package com.pribevan.profiler.personal;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribevan.version.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FontListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> items=null;
    private String[] labels;
    Context context;
    Typeface typeface;
    public FontListAdapter(Context context,String[] str,ArrayList<HashMap<String,Object>> items) 
    {
        inflater = LayoutInflater.from(context);
        this.items=items;
        labels=str;
        this.context=context;
        // Loaded once from the app's assets and reused by every row, so getView never re-reads the
        // font file.
        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto_Light.ttf");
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
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View v=convertView;
        try {
          
            // A new row view is inflated only when there is no recycled one; its TextView is
            // cached in a LabelHolder tag so later binds skip findViewById.
            LabelHolder holder;
                // Get the view and cache it in the holder
                if (v == null) {
                    v = inflater.inflate(R.layout.popup_listadp, null);
                    holder=new LabelHolder();
                    holder.label = (TextView) v.findViewById(R.id.tv);
                    v.setTag(holder);
                }
                else {
                    // Utilise the cached view handle
                    holder = (LabelHolder) v.getTag();
                }
               
            // labels needs at least getCount() entries; an index past its end is caught below, and
            // getView then returns null instead of a row.
            String txt=labels[position];
            holder.label.setTypeface(typeface);
            holder.label.setText(txt);
            
       } catch (Exception e) {
            Log.e("Error", e.toString());
           return null;
        }
       return v;
    }

    private class LabelHolder {
        TextView label;
    }
}
