/*
 * Builds and posts tray notifications for push messages and runs side effects around them.
 * showNotification is the entry point. It registers the channel and wraps the target intent in a
 * per-notification PendingIntent. It then either downloads an image for a big-picture layout or
 * falls back to big text; both layout methods share the builder and post under the given id. After
 * posting it raises a process-wide badge counter and, when the local database has an own profile
 * and MySimpleService is not running, starts that service. The static helpers parse timestamps and
 * test whether the app is in the foreground.
 */
package com.pribevan.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import app.profiler.LoyaltyDatabase;

import com.pribevan.MainActivity.MySimpleService;
import com.pribevan.myprofiler.ProfilerSession;
import com.pribevan.version.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationHelper {
    int defaultNotificationId = 9001;
    boolean ownProfilerFound;
    /**
     * Static, so every instance shares the count, and it only grows within a process; each posted
     * notification adds one.
     */
    public static int notificationCount;
    private Context context;

    // Constructor
    public NotificationHelper(final Context mContext) {
        context = mContext;
    }

    /**
     * Parses in the device's default time zone; text that does not match the pattern yields 0,
     * which the layouts then use as the notification time.
     */
    public static long parseTimestamp(String timestamp) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long milliseconds = 0;
        try {
            Date date = format.parse(timestamp);
            milliseconds = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return milliseconds;
    }

    // Method checks if the app is in background or not
    public static boolean isAppInBackground(final Context context) {
        // Starts as true and flips only when a foreground match is found, so an empty process list
        // counts as background.
        boolean isInBackground = true;
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > 20) {
            // From API 21 the code checks the package list of each foreground process for this
            // package; older releases instead compare the top activity of the most recent task.
            for (final ActivityManager.RunningAppProcessInfo appInfo : am.getRunningAppProcesses()) {
                if (appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (final String activeProcess : appInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {

            final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            final ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

    /**
     * get if the provided service is running or not
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services, and the match is by fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean hasOwnProfiler() {
        System.out.println("check own profiler profiler value step1");
        try {
            final LoyaltyDatabase database = LoyaltyDatabase.getInstance(context);
            database.openDatabase();
            // Selects ucid rows of type OWN_PERSONAL; a first row with at least one column sets
            // the flag.
            final ArrayList<ArrayList<String>> personalSelectQueryResult = database.query(
                    "SELECT ucid FROM personal WHERE profiler_type = 'OWN_PERSONAL';", null);

            if (personalSelectQueryResult.size() > 0) {
                // The field is assigned only here, so an empty result leaves it as it was. If
                // opening or querying throws, the exception is printed and the previous value is
                // returned, which is false on a new instance.
                ownProfilerFound = personalSelectQueryResult.get(0).size() > 0;
            }

            database.close();
            System.out.println("database created:");
        } catch (Exception e) {
            System.out.println("Error in creating the database: " + e);
        }

        return ownProfilerFound;
    }

    private void showBigPictureNotification(final Bitmap bitmap, int notificationID, final NotificationCompat.Builder mBuilder, final int icon, final String title, final String message,
                                            final String timeStamp, final PendingIntent resultPendingIntent,
                                            final Uri alarmSound) {
        final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        // Html.fromHtml turns markup in the message into plain text for the expanded summary; the
        // collapsed content text below uses the raw message.
        style.setSummaryText(Html.fromHtml(message).toString());
        style.bigPicture(bitmap);

        final Notification notification;
        // Later builder calls win: setWhen(0) is replaced by the parsed timestamp, and the passed
        // icon by eikcard_icon.
        notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0).setAutoCancel(true).setContentTitle(title).setContentIntent(resultPendingIntent).setSound(alarmSound).setStyle(style).setWhen(parseTimestamp(timeStamp))
                .setSmallIcon(R.drawable.eikcard_icon)
                .setContentText(message).setColor(Color.WHITE).setPriority(NotificationCompat.PRIORITY_HIGH).build();

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, notification);
    }

    private void showBigTextNotification(final NotificationCompat.Builder mBuilder, int notificationID, final int icon, final String title, final String message,
                                         final String timeStamp, final PendingIntent resultPendingIntent,
                                         final Uri alarmSound) {
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        final Notification notification;
        // Same chain as the big-picture layout but with a big-text style, so the full message
        // shows when the notification is expanded.
        notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0).setAutoCancel(true).setContentTitle(title).setContentIntent(resultPendingIntent).setSound(alarmSound).setStyle(bigTextStyle).setWhen(parseTimestamp(timeStamp))
                .setSmallIcon(R.drawable.eikcard_icon)
                .setContentText(message).setColor(Color.WHITE).setPriority(NotificationCompat.PRIORITY_HIGH).build();

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, notification);
    }

    /**
     * Downloading push notification image before displaying it in
     * the notification tray
     */
    public Bitmap downloadBitmap(final String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            // Download Bitmap
            final URL url = new URL(imageUrl);
            // This is blocking network I/O on the calling thread. An IOException or an undecodable
            // stream gives null, and an opened connection is closed in the finally block.
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    public void playNotificationSound() {
        try {
            // The sound is the raw resource named notification in this package; any failure, such
            // as a null ringtone, is printed and no sound plays.
            final Uri alarmSound = Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://" + context.getPackageName() +
                            "/raw/notification");

			final Ringtone r = RingtoneManager.getRingtone(context, alarmSound);
			r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSimpleNotification(String title, int notificationID, String message, String timeStamp, Intent resultIntent) {
        // A null image URL sends showNotification down the big-text path, which also plays the
        // sound.
        showNotification(title, notificationID, message, timeStamp, resultIntent, null);
    }

    public void showNotification(String title, int notificationID, String message, String timeStamp, Intent resultIntent, String imageUrl) {
        // Check for empty push message
        if (TextUtils.isEmpty(message))
            return;

	    // An empty message returns above before anything is posted or counted. setFlags replaces
	    // the whole flag set, so from here only CLEAR_TOP and SINGLE_TOP apply to the target.
	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

	    PendingIntent.getActivity(
			    context,
			    0,
			    resultIntent,
			    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
	    );

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; creating the same id on each call keeps the single channel
        // 10001 that the builder below posts to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("10001", "loyalty", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder mBuilder = null;
        mBuilder = new NotificationCompat.Builder(context, "10001");

        // An android.resource URI for the raw notification sound, which both layouts attach to the
        // builder.
        final Uri alarmSound = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + context.getPackageName() +
                        "/raw/notification");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        // The notification id as request code gives each notification its own PendingIntent, so a
        // tap opens that message, not the latest one.
        PendingIntent resultPendingIntent1 = stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent1);

        // A failed download, which gives a null bitmap, still posts the big-text layout, so the
        // message is not lost.
        if (!TextUtils.isEmpty(imageUrl)) {
            // An image URL of four characters or fewer, or one that is not a web URL, falls
            // back to the big-text layout.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                final Bitmap bitmap = downloadBitmap(imageUrl);
                if (bitmap != null) {
                    showBigPictureNotification(bitmap, notificationID, mBuilder, R.drawable.eikcard_icon, title, message, timeStamp, resultPendingIntent1,
                            alarmSound);
                } else {
                    showBigTextNotification(mBuilder, notificationID, R.drawable.eikcard_icon, title, message, timeStamp, resultPendingIntent1,
                            alarmSound);
                }
            } else {
                showBigTextNotification(mBuilder, notificationID, R.drawable.eikcard_icon, title, message, timeStamp, resultPendingIntent1,
                        alarmSound);
            }
        } else {
            showBigTextNotification(mBuilder, notificationID, R.drawable.eikcard_icon, title, message, timeStamp, resultPendingIntent1,
                    alarmSound);
            // playNotificationSound runs only on the no-image path, on top of the sound set on the
            // builder.
            playNotificationSound();

        }

        // The badge count rises with each posted notification; for example, after three pushes in
        // one process ProfilerSession receives 3.
        notificationCount += 1;
        final ProfilerSession profilerSession = new ProfilerSession();
        profilerSession.updateBadgeCount(context, notificationCount);

        // hasOwnProfiler opens the database on each call; the service is started only when an own
        // profile exists and no instance of MySimpleService is running.
        if (hasOwnProfiler() && !isServiceRunning(MySimpleService.class)) {
            Intent sendCardRequest = new Intent(context, MySimpleService.class);
            context.startService(sendCardRequest);
        }
    }
}
