/*
 * Plain holder for the app's settings, one public field per column. ConfigDataAccess fills it, and
 * every screen, receiver and service reads and writes it as a whole.
 */
package com.quadanex.pixelfilter.domain;

import com.quadanex.pixelfilter.business.PixelFilterEngine;

/**
 * One row of the CONFIG table; ConfigDataAccess maps each field to its column.
 */
public class ConfigDomain {
    /**
     * Always 1 in the code shown: callers set it before getItem to pick the single settings row.
     */
    public Integer id;
    public String ad_next_date;
    public PixelFilterEngine.TypeFilter typeFilter;
    public Integer sizePixelsOff;
    /**
     * An Integer rather than a boolean: 1 means the filter is on and 0 means off.
     */
    public Integer pixelFilter_Active;
    public boolean reversePixels;
    public boolean startOnBoot;
    public boolean displayNotification;
    public boolean displayIconNotification;
    public boolean startIfBatteryLow;
    public Integer whenBatteryLow;
    public Integer nightFilter_Alpha;
    public Integer nightFilter_Red;
    public Integer nightFilter_Green;
    public Integer nightFilter_Blue;
    public boolean unevenWear;
    public Integer unevenWearPeriod;
    /**
     * Minutes since midnight; Utilities.setNightFilterAlarms splits this and
     * endTimeRangeNightFilter into hours and minutes.
     */
    public Integer iniTimeRangeNightFilter;
    public Integer endTimeRangeNightFilter;
    public boolean enableTimeRangeNightFilter;
    public boolean enableNightColorFilter;
    public boolean enableBlackWallpaper;
    public boolean startIfBattLowBlackWallpaper;
    public Integer whenBattLowBlackWallpaper;
    /**
     * From 1 to 8, as set by the custom editor's seek bar.
     */
    public Integer sizeCustromPattern;
    /**
     * 64 characters, B or W, stored line by line.
     */
    public String customPattern;
    public boolean enableProximity;
    public Integer timeProximity;
}
