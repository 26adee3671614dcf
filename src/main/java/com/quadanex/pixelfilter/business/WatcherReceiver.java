/*
 * Schedules a one-shot wake-up alarm that broadcasts the watcher action back to this receiver, and
 * cancels it when disabled. On delivery, it reads configuration row 1 and starts the pixel filter
 * service only if that row exists, its active flag is 1 and the screen is on.
 */
package com.quadanex.pixelfilter.business;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadanex.pixelfilter.business.global.Utilities;
import com.quadanex.pixelfilter.dataaccess.ConfigDataAccess;
import com.quadanex.pixelfilter.domain.ConfigDomain;

public class WatcherReceiver extends BroadcastReceiver {

    public static final String ACTION_WATCHDOG_OF_SERVICE = "com.quadanex.pixelfilter.WATCHER";

    public static void setServiceWatcherTimer(Context context, boolean enable, int timer) {

        Intent intent = new Intent();
        intent.setAction(ACTION_WATCHDOG_OF_SERVICE);
        intent.setClass(context, WatcherReceiver.class);
        // The same action, target class and request code 0 always yield a matching PendingIntent,
        // so a later call with enable false cancels the alarm an earlier call set.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The timer is added to wall-clock milliseconds, so 5000 fires about five seconds later;
        // setting again with the same PendingIntent replaces the pending alarm rather than adding
        // one.
        if (enable)
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timer, pIntent);
        else
            alarmManager.cancel(pIntent);

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ACTION_WATCHDOG_OF_SERVICE)) {

            // The configuration is read from the row with id 1
            ConfigDomain configKey = new ConfigDomain();
            configKey.id = 1;
            ConfigDomain configDomain = new ConfigDataAccess(context).getItem(configKey);
            // The active flag is compared as an int, so any value other than 1, such as 2, keeps
            // the service stopped.
            if ((configDomain != null)
                    && (configDomain.pixelFilter_Active == 1)
                    && Utilities.isScreenOn(context)) {
                PixelFilterHelper.startPixelFilterService(context);
            }

        }
    }
}
