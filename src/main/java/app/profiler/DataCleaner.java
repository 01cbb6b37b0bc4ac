package app.profiler;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Last step of the background sync: deletes the loyalty rewards that have expired, with the same
 * text comparison on reward_expire as the loyalty downloads.
 */
public class DataCleaner {

    public static void clean(Context context) {
        try {
            LoyaltyDatabase database = LoyaltyDatabase.getInstance(context);
            database.openDatabase();
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            int deleted = database.deleteRows("loyalty_program", "reward_expire < ?", new String[]{now});
            System.out.println("~~ expired rewards removed. " + deleted);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
