/*
 * Reads the personal table from the loyalty database. For a row whose profile type equals
 * OWN_PERSONAL, ignoring case, it stores the full name and id in static fields, sets hasProfile
 * and sets the dialog mode to 1. The database is prepared and opened before the query; if that
 * throws, the method returns early and the fields keep their earlier values.
 */
package com.pribevan.MainActivity;

import android.content.Context;

import app.profiler.LoyaltyDatabase;

import java.io.IOException;
import java.util.ArrayList;

public class ProfileChecker {
	public static String ucId;
	public static boolean hasProfile=false;
	public static String userName="";
	
	public static void loadOwnProfile(Context con)
	{
		LoyaltyDatabase loy_db=LoyaltyDatabase.getInstance(con);
		System.out.println("checkownprofiler value step1");
		try {
		loy_db.prepareDatabase();
		loy_db.openDatabase();
		System.out.println("database created:");
		} catch (IOException e) {
		System.out.println("Error in creating the database: "+e);
		return;
		}
		
		ArrayList<?> info = loy_db.query("SELECT profiler_type,first_name,last_name,ucid from personal;", null);
		System.out.println("size is: "+info.size());			
		for(int i=0;i<info.size();i++){
		@SuppressWarnings("unchecked")
		ArrayList<Object> row = (ArrayList<Object>) info.get(i);
		System.out.println(row.size());
		System.out.println("checkownprofiler value step 2 "+i);
		try{
					// A row with a null or non-string column throws here and is skipped by the
					// catch below. A later matching row overwrites the values of an earlier one.
					if(((String) row.get(0)).equalsIgnoreCase("OWN_PERSONAL"))
					{
						System.out.println("checkownprofiler value step 3 "+i+"own personal value is there");
						CustomizeDialog .dialogMode=1;
						userName=((String) row.get(1))+" "+((String) row.get(2));
						System.out.println("the bluetooth : "+userName);
						ucId=(String) row.get(3);
						hasProfile=true;
					}
		}catch(Exception e){
		
		System.out.println("error "+e);
		}}
		loy_db.close();
	}

}
