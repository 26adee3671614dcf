/*
 * Maps the CONFIG table to ConfigDomain objects and back, for a generic data-access base class
 * that takes the table name, column list, id filter and two mapping methods. Reading turns each
 * cursor row into a domain object, converting stored integers into enum values and booleans.
 * Writing turns a domain object into ContentValues with the reverse conversions. The integer codes
 * and column names in both mapping methods must stay in step, or a saved setting reads back as a
 * different value.
 */
package com.quadanex.pixelfilter.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quadanex.pixelfilter.business.PixelFilterEngine;
import com.quadanex.pixelfilter.dataaccess.base.BaseDataAccess;
import com.quadanex.pixelfilter.domain.ConfigDomain;

public class ConfigDataAccess extends BaseDataAccess<ConfigDomain> {

    public ConfigDataAccess(Context context) {
        // "CONFIG" is the table name every query from this class is aimed at.
        super(context, "CONFIG");
    }

    @Override
    protected String[] getColumns() {
        // The names here must match the table schema and the names read and written in the mapping
        // methods below, since each field is found by column name.
        return new String[]{
                "CG_ID",
                "CG_AD_NEXT_DATE",
                "CG_TYPE_FILTER",
                "CG_SIZE_PIXELS_OFF",
                "CG_PIXELFILTER_ACTIVE",
                "CG_REVERSE_PIXELS",
                "CG_START_ON_BOOT",
                "CG_DISPLAY_NOTIFICATION",
                "CG_DISPLAY_ICON_NOTIFICATION",
                "CG_START_IF_BATTERY_LOW",
                "CG_WHEN_BATTERY_LOW",
                "CG_NIGHTFILTER_ALPHA",
                "CG_NIGHTFILTER_RED",
                "CG_NIGHTFILTER_GREEN",
                "CG_NIGHTFILTER_BLUE",
                "CG_UNEVEN_WEAR",
                "CG_UNEVEN_WEAR_PERIOD",
                "CG_INI_RANGE_NIGHT_FILTER",
                "CG_END_RANGE_NIGHT_FILTER",
                "CG_ENABLE_RANGE_NIGHT_FILTER",
                "CG_ENABLE_NIGHT_FILTER",
                "CG_ENABLE_BLACK_WALLPAPER",
                "CG_START_IF_BATT_LOW_BW",
                "CG_WHEN_BATT_LOW_BW",
                "CG_SIZE_CUSTOM_PATTERN",
                "CG_CUSTOM_PATTERN",
                "CG_ENABLE_PROXIMITY",
                "CG_TIME_PROXIMITY",
        };
    }

    @Override
    protected String getWhereID(ConfigDomain domain) {
        // Builds the row filter from the item's id alone, so an id of 1 gives " (CG_ID = 1) ";
        // other fields of the key object are ignored.
        return " (CG_ID = " + domain.id.toString() + ") ";
    }

    @Override
    protected ConfigDomain mapCursorToItem(Cursor cursor) {

        ConfigDomain configDomain = new ConfigDomain();

        // Each value is looked up by column name rather than position, so the column order
        // returned by getColumns does not matter here.
        configDomain.id = cursor.getInt(cursor.getColumnIndex("CG_ID"));
        configDomain.ad_next_date = cursor.getString(cursor.getColumnIndex("CG_AD_NEXT_DATE"));

        // Codes 0 to 4 map to COLUMNS, ROWS, GRID, MESH and CUSTOM in that order; this must mirror
        // the write switch in mapItemToContentValues.
        switch (cursor.getInt(cursor.getColumnIndex("CG_TYPE_FILTER"))) {
            case 0:
                configDomain.typeFilter = PixelFilterEngine.TypeFilter.COLUMNS;
                break;
            case 1:
                configDomain.typeFilter = PixelFilterEngine.TypeFilter.ROWS;
                break;
            case 2:
                configDomain.typeFilter = PixelFilterEngine.TypeFilter.GRID;
                break;
            case 3:
                configDomain.typeFilter = PixelFilterEngine.TypeFilter.MESH;
                break;
            case 4:
                configDomain.typeFilter = PixelFilterEngine.TypeFilter.CUSTOM;
                break;
            // Any unknown stored code falls back to GRID, so a stored 7 reads as GRID and is
            // written back as 2 on the next save.
            default:
                configDomain.typeFilter = PixelFilterEngine.TypeFilter.GRID;
                break;
        }

        configDomain.sizePixelsOff = cursor.getInt(cursor.getColumnIndex("CG_SIZE_PIXELS_OFF"));
        // Kept as a raw int rather than a boolean; WatcherReceiver starts the service only when
        // this equals 1.
        configDomain.pixelFilter_Active = cursor.getInt(cursor.getColumnIndex("CG_PIXELFILTER_ACTIVE"));
        // Flags are read as true only for exactly 1, so a stored 0, 2 or -1 all read as false.
        configDomain.reversePixels = cursor.getInt(cursor.getColumnIndex("CG_REVERSE_PIXELS")) == 1;
        configDomain.startOnBoot = cursor.getInt(cursor.getColumnIndex("CG_START_ON_BOOT")) == 1;
        configDomain.displayNotification = cursor.getInt(cursor.getColumnIndex("CG_DISPLAY_NOTIFICATION")) == 1;
        configDomain.displayIconNotification = cursor.getInt(cursor.getColumnIndex("CG_DISPLAY_ICON_NOTIFICATION")) == 1;
        configDomain.startIfBatteryLow = cursor.getInt(cursor.getColumnIndex("CG_START_IF_BATTERY_LOW")) == 1;
        configDomain.whenBatteryLow = cursor.getInt(cursor.getColumnIndex("CG_WHEN_BATTERY_LOW"));
        configDomain.nightFilter_Alpha = cursor.getInt(cursor.getColumnIndex("CG_NIGHTFILTER_ALPHA"));
        configDomain.nightFilter_Red = cursor.getInt(cursor.getColumnIndex("CG_NIGHTFILTER_RED"));
        configDomain.nightFilter_Green = cursor.getInt(cursor.getColumnIndex("CG_NIGHTFILTER_GREEN"));
        configDomain.nightFilter_Blue = cursor.getInt(cursor.getColumnIndex("CG_NIGHTFILTER_BLUE"));
        configDomain.unevenWear = cursor.getInt(cursor.getColumnIndex("CG_UNEVEN_WEAR")) == 1;
        configDomain.unevenWearPeriod = cursor.getInt(cursor.getColumnIndex("CG_UNEVEN_WEAR_PERIOD"));
        configDomain.iniTimeRangeNightFilter = cursor.getInt(cursor.getColumnIndex("CG_INI_RANGE_NIGHT_FILTER"));
        configDomain.endTimeRangeNightFilter = cursor.getInt(cursor.getColumnIndex("CG_END_RANGE_NIGHT_FILTER"));
        configDomain.enableTimeRangeNightFilter = cursor.getInt(cursor.getColumnIndex("CG_ENABLE_RANGE_NIGHT_FILTER")) == 1;
        configDomain.enableNightColorFilter = cursor.getInt(cursor.getColumnIndex("CG_ENABLE_NIGHT_FILTER")) == 1;
        configDomain.enableBlackWallpaper = cursor.getInt(cursor.getColumnIndex("CG_ENABLE_BLACK_WALLPAPER")) == 1;
        configDomain.startIfBattLowBlackWallpaper = cursor.getInt(cursor.getColumnIndex("CG_START_IF_BATT_LOW_BW")) == 1;
        configDomain.whenBattLowBlackWallpaper = cursor.getInt(cursor.getColumnIndex("CG_WHEN_BATT_LOW_BW"));
        configDomain.sizeCustromPattern = cursor.getInt(cursor.getColumnIndex("CG_SIZE_CUSTOM_PATTERN"));
        // Read as a string, and null if the column holds no value.
        configDomain.customPattern = cursor.getString(cursor.getColumnIndex("CG_CUSTOM_PATTERN"));
        configDomain.enableProximity = cursor.getInt(cursor.getColumnIndex("CG_ENABLE_PROXIMITY")) == 1;
        configDomain.timeProximity = cursor.getInt(cursor.getColumnIndex("CG_TIME_PROXIMITY"));

        return configDomain;
    }

    @Override
    protected ContentValues mapItemToContentValues(ConfigDomain domain) {

        // A fresh set of values is built on each call, so callers own the returned object.
        ContentValues cv = new ContentValues();

        cv.clear();

        cv.put("CG_ID", domain.id);
        cv.put("CG_AD_NEXT_DATE", domain.ad_next_date);

        // Writes the same integer codes the read switch decodes; a new TypeFilter value needs a
        // case in both switches, otherwise no type code is put for it.
        switch (domain.typeFilter) {
            case COLUMNS:
                cv.put("CG_TYPE_FILTER", 0);
                break;
            case ROWS:
                cv.put("CG_TYPE_FILTER", 1);
                break;
            case GRID:
                cv.put("CG_TYPE_FILTER", 2);
                break;
            case MESH:
                cv.put("CG_TYPE_FILTER", 3);
                break;
            case CUSTOM:
                cv.put("CG_TYPE_FILTER", 4);
                break;
        }

        cv.put("CG_SIZE_PIXELS_OFF", domain.sizePixelsOff);
        cv.put("CG_PIXELFILTER_ACTIVE", domain.pixelFilter_Active);

        // Booleans are stored as 1 or 0, the only values the read side turns back into true and
        // false respectively.
        if (domain.reversePixels) {
            cv.put("CG_REVERSE_PIXELS", 1);
        } else {
            cv.put("CG_REVERSE_PIXELS", 0);
        }

        if (domain.startOnBoot) {
            cv.put("CG_START_ON_BOOT", 1);
        } else {
            cv.put("CG_START_ON_BOOT", 0);
        }

        if (domain.displayNotification) {
            cv.put("CG_DISPLAY_NOTIFICATION", 1);
        } else {
            cv.put("CG_DISPLAY_NOTIFICATION", 0);
        }

        // From here the same 1-or-0 encoding is written with the conditional operator; it stores
        // exactly what the if/else blocks above store.
        cv.put("CG_DISPLAY_ICON_NOTIFICATION", domain.displayIconNotification ? 1 : 0);

        if (domain.startIfBatteryLow) {
            cv.put("CG_START_IF_BATTERY_LOW", 1);
        } else {
            cv.put("CG_START_IF_BATTERY_LOW", 0);
        }

        // Numeric settings are stored unchanged, so any range limits on battery level, colour
        // channels or times are not enforced here.
        cv.put("CG_WHEN_BATTERY_LOW", domain.whenBatteryLow);
        cv.put("CG_NIGHTFILTER_ALPHA", domain.nightFilter_Alpha);
        cv.put("CG_NIGHTFILTER_RED", domain.nightFilter_Red);
        cv.put("CG_NIGHTFILTER_GREEN", domain.nightFilter_Green);
        cv.put("CG_NIGHTFILTER_BLUE", domain.nightFilter_Blue);

        if (domain.unevenWear) {
            cv.put("CG_UNEVEN_WEAR", 1);
        } else {
            cv.put("CG_UNEVEN_WEAR", 0);
        }

        cv.put("CG_UNEVEN_WEAR_PERIOD", domain.unevenWearPeriod);
        // The night filter range start and end are saved as independent integers, and their enable
        // flag is saved separately as 1 or 0.
        cv.put("CG_INI_RANGE_NIGHT_FILTER", domain.iniTimeRangeNightFilter);
        cv.put("CG_END_RANGE_NIGHT_FILTER", domain.endTimeRangeNightFilter);
        cv.put("CG_ENABLE_RANGE_NIGHT_FILTER", domain.enableTimeRangeNightFilter ? 1 : 0);
        cv.put("CG_ENABLE_NIGHT_FILTER", domain.enableNightColorFilter ? 1 : 0);
        cv.put("CG_ENABLE_BLACK_WALLPAPER", domain.enableBlackWallpaper ? 1 : 0);
        cv.put("CG_START_IF_BATT_LOW_BW", domain.startIfBattLowBlackWallpaper ? 1 : 0);
        cv.put("CG_WHEN_BATT_LOW_BW", domain.whenBattLowBlackWallpaper);
        // Pattern size and pattern text are saved as given, so a change to one must be written
        // together with the other to keep them consistent.
        cv.put("CG_SIZE_CUSTOM_PATTERN", domain.sizeCustromPattern);
        cv.put("CG_CUSTOM_PATTERN", domain.customPattern);
        cv.put("CG_ENABLE_PROXIMITY", domain.enableProximity ? 1 : 0);
        cv.put("CG_TIME_PROXIMITY", domain.timeProximity);

        // CG_ID is included in the values, so the id in the domain object is written along with
        // every other column.
        return cv;
    }
}
