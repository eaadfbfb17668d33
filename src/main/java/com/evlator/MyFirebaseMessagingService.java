/*
 * Turns incoming push messages into system notifications. onMessageReceived posts one only when
 * the message has a notification part. It creates the channel on Android O and later, and always
 * uses notification id 0, so each message replaces the previous one. showNotification builds a
 * richer notification: on O and later it uses a high-importance channel and a back stack from the
 * caller's intent, and on older versions it uses a MainActivity intent and a vibration pattern.
 * isAppOnForeground reports whether this package has a foreground process.
 */
package com.evlator;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evlator.Activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class MyFirebaseMessagingService
        extends FirebaseMessagingService
{

    /* ---------------------------------------------------------------------------------------------

                                Variable Declaration

     * --------------------------------------------------------------------------------------------- */

    private LocalBroadcastManager broadcaster;


    /* ---------------------------------------------------------------------------------------------

                                Lifecycle Method

     * --------------------------------------------------------------------------------------------- */

    @Override
    public void onCreate()
    {

        super.onCreate();
        // Obtained once for each service instance.
        broadcaster = LocalBroadcastManager.getInstance(this);

    }


    /* ---------------------------------------------------------------------------------------------

                                On Message Received

     * --------------------------------------------------------------------------------------------- */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {

        // Title and body are read from the notification payload; a message that carries only data
        // has nothing to show. The channel is created below before the notification is posted.
        if(remoteMessage.getNotification() == null)
        {

            return;

        }
        NotificationCompat.Builder mBuilder;
        // The builder and the channel must use this same id.
        String channelId = "channel_id";
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(bigTextStyle)
                .setSound(sound)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel that already exists keeps the user's settings for it, so calling
            // this on every message is harmless.
            mNotificationManager.createNotificationChannel(new NotificationChannel(channelId, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Fixed id 0, so a newer message replaces the one already shown.
        mNotificationManager.notify(0, mBuilder.build());

    }

    public void showNotification(Context context, String title, String message, String body, Intent intent)
    {

        // Uses id 1 on the O-and-later path. The older path below uses 0, the same id as
        // onMessageReceived, and so replaces that notification.
        final int NOTIFY_ID = 1; // ID of notification
        String id = "channel-01"; // The ID of the channel
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {

            CharSequence name = "Channel Name";
            // The user-visible name of the channel
            int importance = NotificationManager.IMPORTANCE_HIGH;
            Resources res = context.getResources();
            String package_name = context.getPackageName();
            ApplicationInfo app = context.getApplicationInfo();
            context.getPackageManager().getApplicationLabel(app).toString();
            // The icon is looked up by name among drawables at run time.
            Bitmap bitmap_icon = BitmapFactory.decodeResource(res
                    , res.getIdentifier("ic_launcher", "drawable", package_name));
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            if(notificationManager != null)
            {

                notificationManager.createNotificationChannel(mChannel);

            }

            // The title comes from the message argument and the text from body.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id)
                    .setSmallIcon(res.getIdentifier("ic_notification", "drawable", package_name))  // required
                    .setLargeIcon(bitmap_icon)  // required
                    .setContentTitle(message)  // required
                    .setColor(getResources().getColor(R.color.colorAccent))
                    .setContentText(body);


            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(intent);

            // Request code 0 with FLAG_UPDATE_CURRENT, so a later call updates the extras of the
            // same pending intent instead of adding a new one.
            builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

            if(notificationManager != null)
            {

                notificationManager.notify(NOTIFY_ID, builder.build());

            }
        }
        else
        {

            //////make intent for the notification
            Intent notific_intent = new Intent(context, MainActivity.class);
            // The older path ignores the intent argument and always opens MainActivity; SINGLE_TOP
            // reuses it if it is already on top.
            notific_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            //////set up pending intent for notification used as pop up
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notific_intent, PendingIntent.FLAG_UPDATE_CURRENT);

            //////get default notification URI
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            //////creating notification object
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher) //setting icon
                    .setContentTitle(message) //setting title of notification
                    .setContentText(body) //setting text of notification
                    .setAutoCancel(false) //keep when clicked
                    .setVibrate(new long[]{500, 500, 500, 500, 500})
                    .setContentIntent(contentIntent)
                    .setSound(defaultSoundUri); //default notification sound


            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            ///notifications with the same id replace each other
            if(mNotificationManager != null)
            {

                mNotificationManager.notify(0, mBuilder.build());

            }

        }

    }

    private boolean isAppOnForeground(Context context)
    {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();

        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if(appProcesses == null)
        {

            return false;

        }

        final String packageName = context.getPackageName();

        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {

            // Needs both foreground importance and a process name equal to the package name; a
            // process such as "com.evlator:remote" does not match.
            if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
               appProcess.processName.equals(packageName))
            {

                return true;

            }

        }

        return false;

    }

}
