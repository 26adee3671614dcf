/*
 * Wakes the filter service when the screen turns on, provided the stored filter state is on;
 * SCREEN_OFF broadcasts arrive here too but change nothing.
 */
package com.quadanex.pixelfilter.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadanex.pixelfilter.dataaccess.ConfigDataAccess;
import com.quadanex.pixelfilter.domain.ConfigDomain;

/**
 * Registered by the service for SCREEN_ON and SCREEN_OFF. WatcherReceiver only restarts the
 * service while the screen is on, so on screen on this restarts it when the stored filter is on,
 * which resumes the anti-uneven-wear chain.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            ConfigDomain configDomain = new ConfigDomain();
            configDomain.id = 1;
            configDomain = new ConfigDataAccess(context).getItem(configDomain);
            // Uses the same convention as the rest of the app, where 1 means the filter is on;
            // when row 1 cannot be read, no restart happens.
            if (configDomain != null && configDomain.pixelFilter_Active == 1) {
                PixelFilterHelper.startPixelFilterService(context);
            }
        }
    }
}
