/*
 * Lets the user pick email addresses from the device contacts and hands the checked ones to
 * send_mail. onCreate starts LoadContactsTask, which collects every non-empty, whitespace-stripped
 * address into the static emails list in the background. The task then builds one ContactEntry per
 * address, checked when that address already appears in send_mail.selectedEmails. The shared
 * checkedCount is kept in step by row clicks, checkbox clicks and select-all, and the select-all
 * box follows it. Send merges the checked addresses into send_mail.selectedEmailNames, copies them
 * into send_mail.selectedEmails and calls send_mail.refreshList before finishing; cancel only
 * refreshes and finishes.
 */
package com.pribevan.profiler.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.profiler.LoyaltyDatabase;

import com.pribevan.version.R;

import java.util.ArrayList;
import java.util.List;

public class email_phonebook extends Activity 
{

	static CheckBox selectAllBox;
	private static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
	/**
	 * Filled by LoadContactsTask on a background thread with one element per address, so a contact
	 * with two addresses gives two rows. It is cleared at the start of each load.
	 */
	public static final ArrayList<String> emails = new ArrayList<String>();
	
	private ListView listView;
    private ContactEntry[] entries;
    private ArrayAdapter<ContactEntry> adapter;
    ArrayList<ContactEntry> entryList;
    LinearLayout sendButton;
    LinearLayout cancelButton;
    
    /**
     * Number of checked rows; reaching emails.size() checks the select-all box, and any uncheck
     * clears it.
     */
    static int checkedCount;
    /**
     * Set by markSelected to the 1-based position of the last match in send_mail.selectedEmails.
     */
    int selectedIndex;
	boolean found;
	
	String currentEmail;
	Context context;
	private ProgressDialog progressDialog;
	ArrayList<String> selectedEmails = new ArrayList<String>();
    
	
	public void markSelected(String name) 
	{		
		for(int j = 0; j < send_mail.selectedEmails.size(); j++)
		{
			System.out.println("listed select itm "+send_mail.selectedEmails.get(j));
			if(send_mail.selectedEmails.get(j).equalsIgnoreCase(name))
			{
				found = true;
				selectedIndex = j+1;
			}
		
		}
	}
	
	/**
	 * Replaces every row with a new entry whose checked flag follows status: "checked" selects
	 * all, and any other value clears all. checkedCount is assigned only inside the loop, so with
	 * no emails it keeps its old value.
	 */
	public void rebuildList(String status)
	{
		int index = 0;
		entryList.clear();
		while(index < emails.size()) 
		{
			if(status.equalsIgnoreCase("checked"))
			{
				checkedCount = emails.size();
				entryList.add(new ContactEntry(emails.get(index), true));
			}
			else
			{
				checkedCount = 0;
				entryList.add(new ContactEntry(emails.get(index), false));
			}
			index += 1;
		}
		
		// A fresh adapter is bound rather than notifying the old one, so the ListView redraws with
		// the new entries.
		adapter = new ContactAdapter(this, entryList);
        listView.setAdapter(adapter);  
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    context = this;
	    
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.email_phonebook);
	    
	    listView = (ListView)findViewById(R.id.mainListView);
        selectAllBox = (CheckBox)findViewById(R.id.checkBox1);
        
        sendButton = (LinearLayout)findViewById(R.id.email_send);
        cancelButton = (LinearLayout)findViewById(R.id.email_cancel);
	    
        // execute is issued on the UI thread, where AsyncTask requires it; onPreExecute then shows
        // the progress dialog that onPostExecute dismisses.
        runOnUiThread(new Runnable() 
        { //init the thread and run
		    
		    @Override
		    public void run() 
		    {
		        (new LoadContactsTask()).execute();
		    }
		});
 		
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
        	@Override
		    public void onItemClick(AdapterView<?> parent, View item, int position, long id) 
		    {
		        // Mirrors the checkbox listener in ContactAdapter: toggle the entry, sync the
		        // row's checkbox through its ContactHolder tag, then adjust checkedCount and the
		        // select-all box.
		        ContactEntry entry = adapter.getItem(position);
		        entry.toggle();
		        ((ContactHolder)item.getTag()).getCheckBox().setChecked(entry.isChecked());
		        if(entry.isChecked()){
		            checkedCount += 1;
		            if(checkedCount == emails.size()){	
		                selectAllBox.setChecked(true);
		            }

		        }else{
		            checkedCount -= 1;
		            selectAllBox.setChecked(false);
		        }
		    }
		});
        
    	// Rebuilds the whole list as all checked or all unchecked, discarding any individual
    	// choices made before.
    	selectAllBox.setOnClickListener(new View.OnClickListener() 
    	{
    	    
    	    @Override
    	    public void onClick(View v) 
    	    {
    	        // Perform action on clicks, depending on whether it's now checked
    	        if (((CheckBox) v).isChecked()) 
    	        	rebuildList("checked");
    	        else
    	        	rebuildList("ukchecked");
    	    }
    	});
    	
    	//SEND BUTTON
        sendButton.setOnClickListener(new View.OnClickListener() 
        {  
        	@Override
        	public void onClick(View v) 
        	{
        		// selectedEmails is rebuilt from scratch below, while selectedEmailNames is only
        		// appended to, so names added on an earlier send stay in it.
        		send_mail.selectedEmails.clear();
        		System.out.println("checked size "+entryList.size());
        		for(int i = 0; i < entryList.size(); i++) 
        		{
        			 if(entryList.size() > 0)
        	         {

        				 if(entryList.get(i).checked == true)
        				 {
		        			  // Skips addresses already in selectedEmailNames; contains uses
		        			  // exact, case-sensitive string equality.
		        			  if(send_mail.selectedEmailNames.contains(entryList.get(i).toString()))
		        			  {
		        				  continue;
		        			  }
		        			  System.out.println("checked value "+entryList.get(i));
		        			  send_mail.selectedEmailNames.add(entryList.get(i).toString());
	        			 }
	        			 
        	         }
        			
        		}
        		
    		    // Copies the merged name list into selectedEmails in the same order.
    		    for(int k = 0; k < send_mail.selectedEmailNames.size(); k++)
    		    {
    		    	send_mail.selectedEmails.add(send_mail.selectedEmailNames.get(k).toString());
    		    }
    		    send_mail.refreshList();
    		    finish();
        		
        		
        	}
        });
        
    	cancelButton.setOnClickListener(new View.OnClickListener() 
        {  
        	@Override
        	public void onClick(View v) 
        	{
        		// Leaves send_mail's lists unchanged and only calls its refreshList before
        		// closing.
        		send_mail.refreshList();
                finish();
        	}
        });
	    

	}
	
	     
    private class ContactAdapter extends ArrayAdapter<ContactEntry> 
    {
        
		private LayoutInflater inflater;
        
        public ContactAdapter(Context context, List<ContactEntry> txtViews) 
        {
            super(context, R.layout.simplerow, R.id.rowTextView, txtViews);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
    		ContactEntry entry = getItem(position);            
    		CheckBox checkBox;
    		TextView label;
            
            if (convertView == null) 
            {
                // The click listener is attached only when a row view is first inflated; recycled
                // rows keep it, and it finds its entry through the checkbox tag set below on every
                // bind.
                convertView = inflater.inflate(R.layout.simplerow, null);
                label = (TextView)convertView.findViewById(R.id.rowTextView);
                checkBox = (CheckBox)convertView.findViewById(R.id.CheckBox01);
                convertView.setTag(new ContactHolder(label, checkBox));
              
        		checkBox.setOnClickListener(new View.OnClickListener() 
        		{  
        			@Override
        			public void onClick(View v) 
        			{
        				CheckBox cb = (CheckBox)v;
                        ContactEntry contact = (ContactEntry)cb.getTag();
                        
                        contact.setChecked(cb.isChecked());
                        if(cb.isChecked())
        		        {
        		            checkedCount += 1;
        		            if(checkedCount == emails.size()){	
        		                selectAllBox.setChecked(true);
        		            }

        		        }else{
        		            checkedCount -= 1;
        		            selectAllBox.setChecked(false);
        		        }
        			}
        		});
                
            } 
            else 
            {
            	ContactHolder h = (ContactHolder)convertView.getTag();
            	checkBox = h.getCheckBox();
            	label = h.getLabel();
            }
            // The tag must be set on every bind, recycled or not, because the shared listener
            // reads the entry from it.
            checkBox.setTag(entry);
            checkBox.setChecked(entry.isChecked());
            label.setText(entry.getName());
            
            return convertView;
        }
       
    }
    
    private static class ContactEntry {
		private String name = "";
		private boolean checked = false;
		
		public ContactEntry(String id, boolean checked) {
            this.name = id;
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
        public void toggle() {
            checked = !checked;
        }
        @Override
        public String toString() {
            return name;
        }
		
    }
    
    private static class ContactHolder 
    {
       
		private CheckBox checkBox;
        private TextView label;

    
        public ContactHolder(TextView label,CheckBox checkBox) 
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
       
	
	
    @Override
    public Object onRetainNonConfigurationInstance() 
    {
        return entries;
    }
    
    
   
    
    public class LoadContactsTask extends AsyncTask<Void, String, Void> 
    {
    	/**
    	 * Counts processed contacts during a load; it is reset in onPreExecute, onPostExecute and
    	 * onCancelled.
    	 */
    	int contactCount = 0;
        @Override
        protected Void doInBackground(Void... params) 
        {    	
        	try
        	{
        		// The static list is cleared first so that a repeated load does not append
        		// duplicates of earlier results.
        		emails.clear();
        		 System.out.println("disemail list 1");
        	    ContentResolver cr = getContentResolver();
                Cursor phones = cr.query(ContactsContract.Contacts.CONTENT_URI, null,null,null, null);
                LoyaltyDatabase entry = LoyaltyDatabase.getInstance(context);
                try
                {
                	// A failure to open the database is logged, and the contact scan continues
                	// anyway.
                	entry.openDatabase();
                }
                catch(Exception e)
                {
                	Log.i("*** select ", e.getMessage());
                }
                
                try
                {
                if(phones.getCount() > 0)
                {
		        	// Cancellation is checked once per contact, so a cancel stops the loop before
		        	// the next contact's email query.
		        	while (phones.moveToNext()&&isCancelled()!=true)
		        	{
		        		String id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
		        		System.out.println("disemail list id"+id);
		        		 // Runs one Email query per contact, filtered by CONTACT_ID, with the id
		        		 // bound in place of the ? placeholder.
		        		 Cursor emailCur = cr.query(
		                         ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
		                         ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
		                         new String[]{id}, null);
		        		 try
		        		 {
		        		 if(emailCur.getCount() > 0)
		        		 {
			                 while (emailCur.moveToNext()) 
			                 {
			                     // This would allow you get several email addresses
			                 	currentEmail = emailCur.getString(
			                             emailCur.getColumnIndex(
			                                     ContactsContract.CommonDataKinds.Email.DATA));
			                	if(currentEmail != null)
			                		currentEmail = currentEmail.replaceAll("\\s","");
			             	
			                	System.out.println("disemail list email"+currentEmail);
			                	 if(currentEmail != null && !(currentEmail.equalsIgnoreCase("")))
			                	 {
			                		 if(currentEmail != null)
			                		 {
			                			 emails.add(currentEmail);
			                		 }
			                	 }
			                 }
		        		 }
		        		 }
		        		 finally
		        		 {
		                 // Closed in finally so each per-contact cursor is released even if
		                 // reading a row throws.
		                 emailCur.close();
		        		 }
		                 contactCount += 1;
		        	}
                }
                }
                finally
                {
                	// Both the contacts cursor and the database are closed whatever happens in the
                	// loop; any exception ends in the outer catch, leaving emails with whatever
                	// was collected so far.
                	phones.close();
                	entry.close();
                }
	        }
        	catch(Exception e)
        	{
        		System.out.println("No content in phone book");
        	}
        
			return null;
		}
        
        @Override
        protected void onPostExecute(Void result) 
        {
        	// Runs on the UI thread after the scan, so it may touch the list views.
        	contactCount = 0;
        	entries = (ContactEntry[])getLastNonConfigurationInstance();
        	entryList = new ArrayList<ContactEntry>();
			  int i = 0;
			  int matched = 0;
				while(i < emails.size()) 
				{
					// found is cleared before each markSelected call, which only ever sets it to
					// true.
					found = false;
					markSelected(emails.get(i).toString());
					if(found == true)
					{
						matched += 1;
						entryList.add(new ContactEntry(emails.get(i).toString(), true));
					}
					else
					{
						entryList.add(new ContactEntry(emails.get(i).toString(), false));
					}
			        i += 1;
				}
				System.out.println("tmp2"+emails.size()+":"+selectedIndex);
				
				// For example, 5 addresses with 2 already selected gives checkedCount 2 and an
				// unchecked select-all box; with 0 matched, rebuildList checks all 5 and sets
				// checkedCount to 5.
				checkedCount = matched;
				// With no address selected before, every row starts checked.
				if(matched == 0)
					rebuildList("checked");
				
				// With no addresses at all, matched and size are both 0, so the select-all box
				// ends up checked.
				if(checkedCount == emails.size()){	
	                selectAllBox.setChecked(true);
	            }
				else
		            selectAllBox.setChecked(false);
			  
	            // Binds entryList, which rebuildList may just have refilled in place, replacing
	            // the adapter that rebuildList set.
	            adapter = new ContactAdapter(context, entryList);
	            listView.setAdapter(adapter);
        	progressDialog.dismiss();
        }
        @Override
        protected void onCancelled() 
        {
        	contactCount = 0;
        }
        @Override
        protected void onPreExecute() 
        {
        	contactCount = 0;
            // The dialog uses a custom layout and cannot be cancelled; it stays until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context,context.getResources().getString(R.string.loading_wait_var) ,context.getResources().getString(R.string.msg_obtaining));
		    progressDialog.setContentView(R.layout.progressbar_screen);
	         
		    progressDialog.setCancelable(false);
      
        }

    }
    

    
}
