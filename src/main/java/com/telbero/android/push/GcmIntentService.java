/*
 * Runs on the IntentService worker thread once per GCM intent and sorts each intent by message
 * type. For a data message it repeats the launcher's tablet check to pick which activity the
 * notification opens. The id in the telbero extra is passed to that activity and keys both the
 * notification and its PendingIntent, so a later message with the same id replaces the earlier
 * one. Every path ends by releasing the receiver's wake lock.
 */
package com.telbero.android.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telbero.android.app10350.R;
import com.telbero.android.lib.push.PushMessageHandler;
import com.telbero.android.view.SGActivitySmartphone;
import com.telbero.android.view.SGActivityTablet;

/**
 * IntentService that handles GCM intents on a worker thread. Only "message"-type intents with a
 * "telbero" extra produce a notification, which opens the tablet or smartphone activity.
 */
public class GcmIntentService extends IntentService implements PushMessageHandler
{
    public GcmIntentService()
    {
        super("GcmIntentService");
    }

    private NotificationManager notificationManager;
    private boolean isTablet;

    private String logTag = getClass().getSimpleName();

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Null or empty extras skip all handling but still fall through to completeWakefulIntent.
        if (extras != null && !extras.isEmpty())
        {
/*
* Filter messages based on message type.
*/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            {
                Log.e(logTag, "PushMessageType : Error");

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
                // deleted on the server: nothing to show
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                // Masks the size bits out of screenLayout, so both large and xlarge screens count
                // as large.
                boolean largeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
                boolean honeycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

                // All three conditions must hold, the same test SGStartupPage and SGActivityMain
                // use, so a tap opens the same activity class the launcher would.
                if (largeScreen && honeycombOrLater && getResources().getBoolean(R.bool.isTabletApp)) {
                    isTablet = true;
                } else {
                    isTablet = false;
                }

                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


                // The "telbero" extra is the notification id. Without it no notification is
                // shown.
                String notificationId = extras.getString("telbero");

                if (notificationId != null)
                {

                    String title = extras.getString("title");
                    String text = extras.getString("text");

                    // build intent for the notification
                    Bundle bundle = new Bundle();
                    bundle.putString("telbero", notificationId);

                    Intent i;
                    if (isTablet) {
                        i = new Intent(this, SGActivityTablet.class);
                    } else {
                        i = new Intent(this, SGActivitySmartphone.class);
                    }
                    i.putExtras(bundle);

                    //Prevent multiple Instances
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


                    // Using the id's hash as request code gives each id its own PendingIntent.
                    // FLAG_UPDATE_CURRENT then refreshes the extras of an existing one with the
                    // same code, and FLAG_ONE_SHOT lets it fire only once.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId.hashCode(), i,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                    // set content-intent, title etc. for notification
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.telbero_icon)
                                    .setContentTitle(title)
                                    .setContentText(text)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setAutoCancel(true);

                    mBuilder.setContentIntent(contentIntent);

                    // Tag plus hash identify the notification, so a repeat id replaces the shown
                    // notification instead of adding a second one.
                    notificationManager.notify(notificationId, notificationId.hashCode(), mBuilder.build());

                } else
                {
                    Log.w(logTag, "can not perform sendNotificationTest() => notificationId is null.");
                }
            }
        }

        // Must run on every path, including errors and ignored types, or the wake lock taken by
        // the broadcast receiver is never released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);

    }
}
