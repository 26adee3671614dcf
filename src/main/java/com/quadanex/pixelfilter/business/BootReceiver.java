/*
 * Starts the filter service once after the device boots, if the stored config asks for it.
 */
package com.quadanex.pixelfilter.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadanex.pixelfilter.dataaccess.ConfigDataAccess;
import com.quadanex.pixelfilter.domain.ConfigDomain;

/**
 * After BOOT_COMPLETED, starts the filter service when startOnBoot is set; the service draws the
 * stored state.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered here is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ConfigDomain configDomain = new ConfigDomain();
            configDomain.id = 1;
            configDomain = new ConfigDataAccess(context).getItem(configDomain);
            // When row 1 cannot be read (null), nothing is started; the service itself works out
            // what to draw from the stored config.
            if (configDomain != null && configDomain.startOnBoot) {
                PixelFilterHelper.startPixelFilterService(context);
            }
        }
    }
}
