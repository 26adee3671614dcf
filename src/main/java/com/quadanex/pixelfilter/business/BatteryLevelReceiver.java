/*
 * Reacts to battery status broadcasts. It first hands the intent to the main screen, then loads
 * config row 1. When the battery-low option is on, it derives the wanted filter state from the
 * level and acts only if that differs from what is stored.
 */
package com.quadanex.pixelfilter.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadanex.pixelfilter.dataaccess.ConfigDataAccess;
import com.quadanex.pixelfilter.domain.ConfigDomain;

/**
 * Applies the battery-low rule of PixelFilterActivity.updateUI when the level changes: with
 * startIfBatteryLow, the filter is on below whenBatteryLow and off at or above it. Only a change
 * of the stored state is saved and starts or stops the service.
 */
public class BatteryLevelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The main screen applies the same rule with the latest level.
        PixelFilterActivity.batteryStatusIntent = intent;
        ConfigDataAccess configDataAccess = new ConfigDataAccess(context);
        ConfigDomain configDomain = new ConfigDomain();
        configDomain.id = 1;
        configDomain = configDataAccess.getItem(configDomain);
        if (configDomain != null && configDomain.startIfBatteryLow) {
            // A missing level extra reads as 100, which keeps the filter off unless whenBatteryLow
            // is above 100. Example: level 15 with whenBatteryLow 20 gives active 1, while level
            // 20 gives 0, since the test is strictly below.
            int active = intent.getIntExtra("level", 100) < configDomain.whenBatteryLow ? 1 : 0;
            if (active != configDomain.pixelFilter_Active) {
                configDomain.pixelFilter_Active = active;
                // The new state is saved before the service is started or stopped, so the service
                // and the main screen read the state just decided.
                configDataAccess.setItem(configDomain);
                if (active == 1) {
                    PixelFilterHelper.startPixelFilterService(context);
                } else {
                    PixelFilterHelper.stopPixelFilterService(context);
                }
            }
        }
    }
}
