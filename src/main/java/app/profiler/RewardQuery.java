/*
 * Runs a raw SQL query on the LoyaltyDatabase instance and returns the column values of the last
 * result row, which are also kept in the static rewardRows field.
 */
package app.profiler;

import android.content.Context;

import java.util.ArrayList;

public class RewardQuery {
    public static ArrayList<String> rewardRows = new ArrayList<String>();
    public static ArrayList<String> queryRows(Context context, String query){
        LoyaltyDatabase openHelper = LoyaltyDatabase.getInstance(context);
        // Reset on each call, so a query with no rows, or one that throws before the loop, returns
        // an empty list.
        rewardRows = new ArrayList<String>();
        try {
            openHelper.openDatabase();
            ArrayList<ArrayList<String>> rewards = openHelper.query(query, null);//call a query function from database to execute

            // keeps the last row of the result
            for(int i=0; i<rewards.size(); i++){
                rewardRows = rewards.get(i);
                System.out.println(rewardRows.size());
            }

            System.out.println("~~ kim 29th oct... "+rewards.size()+ " - "+rewardRows.size());

            openHelper.close();
        } catch (Exception e){
            System.out.println("Error in creating the database: "+ e);
        }



        // Closes the database a second time, so it is also closed when the query throws before the
        // close inside the try.
        openHelper.close();
        return rewardRows;
    }
}
