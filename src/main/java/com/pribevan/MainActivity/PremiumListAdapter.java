/*
 * Supplies the rows of an Android list view. Each row inflates a layout holding one text view and
 * shows the label at the row's position in the light font loaded once in the constructor. Rows are
 * reused through a view holder stored as the view's tag. The row count and getItem come from the
 * items list, while the shown text comes from the labels array, so labels needs an entry for every
 * items position.
 */
package com.pribevan.MainActivity;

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

public class PremiumListAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  private ArrayList<HashMap<String, Object>> items;
  private String[] labels;
  Context context;
  Typeface regular;
  
  public PremiumListAdapter(Context context, String[] labels, ArrayList<HashMap<String, Object>> items) {
    this.inflater = LayoutInflater.from(context);
    this.items = items;
    this.labels = labels;
    this.context=context;
    
    // Loading the font asset once per adapter means getView does not read the asset again for
    // every row.
    regular=Typeface.createFromAsset(context.getAssets(),
			"fonts/Roboto_Light.ttf");
  }
  
  public int getCount() {
    return items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;

	try{

    // A recycled row already carries its holder in its tag, so inflating the layout and looking up
    // the text view happen only for new rows.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.premium_listadp, null);

      holder = new ViewHolder();
      holder.label =(TextView)convertView.findViewById(R.id.tv);
    

      convertView.setTag(holder);
      
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    String label= labels[position];
	
	
	
	holder.label.setTypeface(regular);
    holder.label.setText(label);
	

    return convertView;
	
	}catch(Exception e)
	{
	Log.e("Error", e.toString());
	// Any failure, such as a labels array shorter than the items list, is logged and then rethrown
	// with the row position attached.
	throw new RuntimeException("Failed to build list row at position " + position, e);
	}
  }

  private class ViewHolder {
    TextView label;
    
  }
}
