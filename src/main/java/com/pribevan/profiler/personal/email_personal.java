/*
 * Shows a checklist of people taken from the static names list, with a checkbox and an avatar on
 * each row. The static arrays fileNames, fileExtensions and genders are read by row position
 * alongside names, and they must be filled before onCreate, which reads fileNames.length. Check
 * state lives in PersonalEntry objects, which the row adapter binds to recycled views through
 * RowHolder tags. The select-all box sets recipientCount to the full count or to zero and rebuilds
 * the adapter through refreshList. The back key is swallowed while this activity is in front.
 */
package com.pribevan.profiler.personal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.profiler.MainActivity;

import com.pribevan.MainActivity.MemoryCache;
import com.pribevan.version.R;
import com.pribevan.profiler.commercial.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class email_personal extends Activity 
{

	String recommendText;
	TextView titleView;

	/**
	 * Set to fileNames.length on create and on select-all, and to 0 when select-all is cleared;
	 * individual row clicks do not change it.
	 */
	static int recipientCount;
	/**
	 * Reassigned to the current row's ImageView on every getView call, so it points at the row
	 * most recently bound.
	 */
	static ImageView avatarView;
	static Bitmap avatarBitmap;
	/**
	 * Set in onCreate; decodeRaw and the image loader both use it, so rows can only be built after
	 * onCreate.
	 */
	static Context context;
	public static String fileNames[];
	public static String fileExtensions[];
	public static String genders[];
	static CheckBox selectAllBox;
	static MemoryCache mc = new MemoryCache();
	public static ArrayList<String> names = new ArrayList<String>();
	static ProgressBar progressBar;
	
    private ListView listView;
    private PersonalEntry[] entries;
    private ArrayAdapter<PersonalEntry> adapter;
    ArrayList<PersonalEntry> entryList;
    ArrayList<String> selectedNames = new ArrayList<String>();
    
    
	@Override
	public boolean onKeyDown(int KEYCODE, KeyEvent event)
	{
		switch(KEYCODE)
		{
			// the back key is consumed
			case KeyEvent.KEYCODE_BACK:
				// Returning true marks the back press as handled, so the activity does not finish;
				// other keys fall through to the default handling.
				return true;
		}
		return super.onKeyDown(KEYCODE, event);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.corporate_share_p);
        
        context = this;
        
        listView = (ListView)findViewById(R.id.mainListView);
        selectAllBox = (CheckBox)findViewById(R.id.checkBox1);
        
		titleView = (TextView)findViewById(R.id.textView1);	

		recommendText = context.getResources().getString(R.string.recommend);
		titleView.setText(recommendText);
		
        // Throws NullPointerException if fileNames was never assigned, so the static arrays must
        // be populated before this activity starts.
        recipientCount = fileNames.length;
        
        
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long imrc_id) 
            {
				// Toggles the model first, then pushes the new state into the row's checkbox
				// through the RowHolder tag, so a recycled view shows the right state.
				PersonalEntry entry = adapter.getItem(position);
            	entry.toggle();
            	((RowHolder)item.getTag()).getCheckBox().setChecked(entry.isChecked());            	
            }
    	});

    	selectAllBox.setOnClickListener(new View.OnClickListener() {
  
    		@Override
    		public void onClick(View v) 
    		{
    			// Perform action on clicks, depending on whether it's now checked
    			if (((CheckBox) v).isChecked()) 
    			{
    				refreshList("checked");
    				recipientCount = fileNames.length;
    			} 
    			else 
    			{
    				recipientCount = 0;
    				refreshList("ukchecked");
    			}
    		}
    	});

        // This value is only handed back in onRetainNonConfigurationInstance; the list itself is
        // rebuilt from names.
        entries = (PersonalEntry[])getLastNonConfigurationInstance();
        entryList = new ArrayList<PersonalEntry>();
        
		for(int i=0; i < names.size(); i++)
		{
			System.out.println("check the in name "+names.get(i));
			// Every row starts checked, with one entry per name in list order.
			entryList.add(new PersonalEntry(names.get(i),true,i));
		}

        adapter = new PersonalRowAdapter(this, entryList);
        listView.setAdapter(adapter);  
        
    }
	
	public void refreshList(String selectStatus)
	{
		// Empties the backing list and binds a new adapter, so the ListView redraws from
		// entryList's current contents.
		entryList.clear();
		for(int i=0; i < names.size(); i++)
		{
		}

        adapter = new PersonalRowAdapter(this, entryList);
        listView.setAdapter(adapter);
	}
	
    @Override
    public Object onRetainNonConfigurationInstance() 
    {
        return entries;
    }
	
	private static class PersonalEntry 
	{
		private String name = "";
		private boolean checked = false;
		
		public PersonalEntry(String contactName,boolean checked, int index)
		{
			this.name = contactName;
			this.checked = checked;
		}
		public String getName() {
			return name;
		}
		public boolean isChecked() {
			return checked;
		}
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		public void toggle() 
		{
			checked = !checked;
		}
		 @Override
		 public String toString() {
		    return name;
		 }
    }

	/**
     * View holder for the row views
     */
    private static class RowHolder 
    {
       
		private CheckBox checkBox;
        private TextView label;
    
        public RowHolder(TextView label,CheckBox checkBox) 
        {
           
            this.checkBox = checkBox;
            this.label = label;
        }
		public CheckBox getCheckBox() {
			return checkBox;
		}        
		public TextView getLabel() {
			return label;
		}

    }
    /**
     * Custom adapter for displaying the personal entries.
     */
	private static class PersonalRowAdapter extends ArrayAdapter<PersonalEntry> 
    {
        
		private LayoutInflater inflater;
        
        public PersonalRowAdapter(Context context, List<PersonalEntry> txtViews) 
        {
            super(context, R.layout.pers_share_row, R.id.rowTextView, txtViews);
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
    		PersonalEntry entry = getItem(position);            
    		CheckBox checkBox;
    		TextView label;
            
            if (convertView == null) 
            {
                convertView = inflater.inflate(R.layout.pers_share_row, parent, false);
                label = (TextView)convertView.findViewById(R.id.rowTextView);
                checkBox = (CheckBox)convertView.findViewById(R.id.CheckBox01);
                convertView.setTag(new RowHolder(label, checkBox));       
                
            } 
            else 
            {
            	RowHolder h = (RowHolder)convertView.getTag();
            	checkBox = h.getCheckBox();
            	label = h.getLabel();
            }
            // The progress bar and image view are looked up on every bind rather than cached in
            // RowHolder, and are stored in the shared statics.
            progressBar = (ProgressBar)convertView.findViewById(R.id.t_progress);
            avatarView = (ImageView)convertView.findViewById(R.id.imageView1);
            
            // The listener reads its entry from the checkbox tag set just below, so on a recycled
            // row it updates whichever entry was bound last.
            checkBox.setOnClickListener(new View.OnClickListener() 
            {            	
                @Override
                public void onClick(View v) 
                {
                    CheckBox cb = (CheckBox)v;
                    PersonalEntry entry = (PersonalEntry)cb.getTag();
                    entry.setChecked(cb.isChecked());
                }
            });
            
            checkBox.setTag(entry);
            checkBox.setChecked(entry.isChecked());
            label.setText(entry.getName());
            
            // display row image
            String extension = fileExtensions[position];
            String filename = fileNames[position];
            		
            // An empty or "NO" extension, in any case, means there is no uploaded picture, so a
            // bundled avatar is used: female for a gender of "female" in any case, and male for
            // every other value.
            if(extension.equalsIgnoreCase("") | extension.equalsIgnoreCase("NO"))
            { 
            	String gender = genders[position];
            	if(gender.equalsIgnoreCase("female"))
                	avatarBitmap = decodeRaw(R.drawable.female);
                else
                	avatarBitmap = decodeRaw(R.drawable.male);
                	
                avatarView.setImageBitmap(avatarBitmap);
            }
            else
            {
            	// For filename "abc" and extension "jpg" this gives baseUrl +
            	// "/personal/my_profiler/upload/abc.jpg"; the bar is made visible here and handed
            	// to the loader along with the target view.
            	String url = MainActivity.baseUrl+"/personal/my_profiler/upload/"+filename+"."+extension; 
            	progressBar.setVisibility(View.VISIBLE);
            	com.pribevan.MainActivity.ImageLoader im_loader = new com.pribevan.MainActivity.ImageLoader(context);
	            im_loader.displayImage(url,progressBar,avatarView);
            }
                        
            
            return convertView;
        }

        /**
         * Decodes a bundled drawable through BitmapHelper using the static context, so it needs
         * onCreate to have run.
         */
        private static Bitmap decodeRaw(int resId)
        {
            return BitmapHelper.decodeRawResource(context.getResources(), resId);
        }
 
    }

}
