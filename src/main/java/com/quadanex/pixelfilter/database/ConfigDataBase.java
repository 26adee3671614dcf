/*
 * Defines the CONFIG settings table as SQL text: its column names, a CREATE statement, a DROP
 * statement and statements that reset the table to one row of default values. Nothing here touches
 * a database; each method returns strings for a caller to run in list order. getSQLUpdates chains
 * the others into drop, create, delete and insert, and getSQLInsertData can also reset the row on
 * its own. The next-date default is computed from the current time when the statements are built,
 * not when they run.
 */
package com.quadanex.pixelfilter.database;

import com.quadanex.pixelfilter.business.global.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConfigDataBase {
    public static final String TABLE = "CONFIG";

    /**
     * Column names used as format arguments below; their declaration order here is not the table's
     * column order, which getSQLCreateTable sets.
     */
    public class Columns {
        public static final String ID_CONFIG = "CG_ID";
        //Matrix Filter
        public static final String SIZE_PIXELS_OFF = "CG_SIZE_PIXELS_OFF";
        public static final String PIXELFILTER_ACTIVE = "CG_PIXELFILTER_ACTIVE";
        public static final String REVERSE_PIXELS = "CG_REVERSE_PIXELS";
        public static final String TYPE_FILTER = "CG_TYPE_FILTER";
        public static final String AD_NEXT_DATE = "CG_AD_NEXT_DATE";
        public static final String START_ON_BOOT = "CG_START_ON_BOOT";
        public static final String DISPLAY_NOTIFICATION = "CG_DISPLAY_NOTIFICATION";
        public static final String DISPLAY_ICON_NOTIFICATION = "CG_DISPLAY_ICON_NOTIFICATION";
        public static final String START_IF_BATTERY_LOW = "CG_START_IF_BATTERY_LOW";
        public static final String WHEN_BATTERY_LOW = "CG_WHEN_BATTERY_LOW";
        //Night filter
        public static final String NIGHTFILTER_ALPHA = "CG_NIGHTFILTER_ALPHA";
        public static final String NIGHTFILTER_RED = "CG_NIGHTFILTER_RED";
        public static final String NIGHTFILTER_GREEN = "CG_NIGHTFILTER_GREEN";
        public static final String NIGHTFILTER_BLUE = "CG_NIGHTFILTER_BLUE";
        //Uneven wear
        public static final String UNEVEN_WEAR_ACTIVE = "CG_UNEVEN_WEAR";
        public static final String UNEVEN_WEAR_PERIOD = "CG_UNEVEN_WEAR_PERIOD";
        //Other
        public static final String INI_RANGE_NIGHT_FILTER = "CG_INI_RANGE_NIGHT_FILTER";
        public static final String END_RANGE_NIGHT_FILTER = "CG_END_RANGE_NIGHT_FILTER";
        public static final String ENABLE_RANGE_NIGHT_FILTER = "CG_ENABLE_RANGE_NIGHT_FILTER";
        public static final String ENABLE_NIGHT_FILTER = "CG_ENABLE_NIGHT_FILTER";
        public static final String ENABLE_BLACK_WALLPAPER = "CG_ENABLE_BLACK_WALLPAPER";
        public static final String START_IF_BATT_LOW_BW = "CG_START_IF_BATT_LOW_BW";
        public static final String WHEN_BATT_LOW_BW = "CG_WHEN_BATT_LOW_BW";
        //Custom pattern
        public static final String SIZE_CUSTOM_PATTERN = "CG_SIZE_CUSTOM_PATTERN";
        public static final String CUSTOM_PATTERN = "CG_CUSTOM_PATTERN";
        //Proximity
        public static final String ENABLE_PROXIMITY = "CG_ENABLE_PROXIMITY";
        public static final String TIME_PROXIMITY = "CG_TIME_PROXIMITY";
    }

    /**
     * Placeholders fill strictly by position: the first %s is the table name, then each column in
     * argument order, so a column's argument and the type written at its placeholder must move
     * together. Of the 28 columns, CG_ID is the INTEGER PRIMARY KEY, AD_NEXT_DATE and
     * CUSTOM_PATTERN are declared STRING, and all others are INTEGER.
     */
    public static String getSQLCreateTable() {
        // Under SQLite's affinity rules the declared type STRING gets numeric affinity; the date
        // text and the W/B pattern written here do not read as numbers, so they stay text.
        return String.format("CREATE TABLE %s (" +
                "%s INTEGER PRIMARY KEY, " +
                "%s STRING," +

                "%s INTEGER," +
                "%s INTEGER," +
                "%s INTEGER," +
                "%s INTEGER," +

                "%s INTEGER," +
                "%s INTEGER," +
                "%s INTEGER," +
                "%s INTEGER," +
                "%s INTEGER," +

                "%s INTEGER," +
                "%s INTEGER," +
                "%s INTEGER," +
                "%s INTEGER," +

                "%s INTEGER," +
                "%s INTEGER," +

                "%s INTEGER," +
                "%s INTEGER," +
                "%s INTEGER," +
                "%s INTEGER," +
                "%s INTEGER," +
                "%s INTEGER," +
                "%s INTEGER," +

                "%s INTEGER," +
                "%s STRING," +
                "%s INTEGER," +
                "%s INTEGER)"
                , TABLE
                , Columns.ID_CONFIG
                , Columns.AD_NEXT_DATE
                //Matrix Filter
                , Columns.TYPE_FILTER
                , Columns.SIZE_PIXELS_OFF
                , Columns.PIXELFILTER_ACTIVE
                , Columns.REVERSE_PIXELS

                , Columns.START_ON_BOOT
                , Columns.DISPLAY_NOTIFICATION
                , Columns.DISPLAY_ICON_NOTIFICATION
                , Columns.START_IF_BATTERY_LOW
                , Columns.WHEN_BATTERY_LOW
                //Night filter
                , Columns.NIGHTFILTER_ALPHA
                , Columns.NIGHTFILTER_RED
                , Columns.NIGHTFILTER_GREEN
                , Columns.NIGHTFILTER_BLUE
                //Uneven wear
                , Columns.UNEVEN_WEAR_ACTIVE
                , Columns.UNEVEN_WEAR_PERIOD

                //Other
                , Columns.INI_RANGE_NIGHT_FILTER
                , Columns.END_RANGE_NIGHT_FILTER
                , Columns.ENABLE_RANGE_NIGHT_FILTER
                , Columns.ENABLE_NIGHT_FILTER
                , Columns.ENABLE_BLACK_WALLPAPER
                , Columns.START_IF_BATT_LOW_BW
                , Columns.WHEN_BATT_LOW_BW
                //Custom pattern
                , Columns.SIZE_CUSTOM_PATTERN
                , Columns.CUSTOM_PATTERN
                //Proximity
                , Columns.ENABLE_PROXIMITY
                , Columns.TIME_PROXIMITY

        );
    }

    public static String getSQLDropTable() {
        // IF EXISTS lets this run on a database where the table was never created.
        return "DROP TABLE IF EXISTS " + TABLE;
    }

    public static List<String> getSQLInsertData() {
        List<String> result = new ArrayList<>();
        // Clearing the table first means the insert leaves exactly one row with CG_ID 1; without
        // it, an existing row with that primary key would make the insert fail.
        result.add(" DELETE FROM " + ConfigDataBase.TABLE);

        // Placeholder value only; both the try and the catch overwrite it.
        String nxtDate = Utilities.getDateTime();

        try {
            // Parses the current time string with the yyyy/MM/dd HH:mm:ss pattern, passes the Date
            // to Utilities.addDate with the arguments 0, 0, 0, 0, 5, and formats the result back
            // with the same pattern.
            Date dtAddDate = Utilities.addDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(Utilities.getDateTime()), 0, 0, 0, 0, 5);
            nxtDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(dtAddDate);
        } catch (Exception ex) {
            // A parse failure or any other exception falls back to the unshifted current time.
            nxtDate = Utilities.getDateTime();
        }


        // Column and value placeholders pair by position, 28 of each; only AD_NEXT_DATE and
        // CUSTOM_PATTERN values are quoted. Defaults in that order: id 1, TYPE_FILTER 2,
        // SIZE_PIXELS_OFF 7, filter active, reverse and boot start 0, both notification flags 1,
        // battery start 0 at 30, night filter alpha, red, green, blue 100, 255, 100, 0, uneven
        // wear 1 with period 4, range 0 to 1439 off, night filter off, black wallpaper and its
        // battery start 0 at 30, pattern size 4 with a 64-character string of eight 8-character
        // rows, proximity 0 with time 2.
        result.add(String.format(
                "INSERT INTO %s (" +
                        "%s, %s,  " +
                        "%s, %s, %s, %s, %s,  " +
                        "%s, %s, %s, %s,  " +
                        "%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s,  " +
                        "%s,  " +
                        "%s, %s) VALUES (" +
                        "%s,'%s', " +
                        "%s, %s, %s, %s, %s,  " +
                        "%s, %s, %s, %s,  " +
                        "%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, " +
                        "'%s', %s, %s)",

                ConfigDataBase.TABLE,
                //Columns
                ConfigDataBase.Columns.ID_CONFIG, ConfigDataBase.Columns.AD_NEXT_DATE,
                //Matrix Filter
                ConfigDataBase.Columns.TYPE_FILTER, ConfigDataBase.Columns.SIZE_PIXELS_OFF, ConfigDataBase.Columns.PIXELFILTER_ACTIVE, ConfigDataBase.Columns.REVERSE_PIXELS, ConfigDataBase.Columns.START_ON_BOOT,
                ConfigDataBase.Columns.DISPLAY_NOTIFICATION, ConfigDataBase.Columns.DISPLAY_ICON_NOTIFICATION, ConfigDataBase.Columns.START_IF_BATTERY_LOW, ConfigDataBase.Columns.WHEN_BATTERY_LOW,
                //Night filter
                ConfigDataBase.Columns.NIGHTFILTER_ALPHA, ConfigDataBase.Columns.NIGHTFILTER_RED, ConfigDataBase.Columns.NIGHTFILTER_GREEN, ConfigDataBase.Columns.NIGHTFILTER_BLUE,
                //Uneven wear
                ConfigDataBase.Columns.UNEVEN_WEAR_ACTIVE, ConfigDataBase.Columns.UNEVEN_WEAR_PERIOD,
                //Other
                ConfigDataBase.Columns.INI_RANGE_NIGHT_FILTER, ConfigDataBase.Columns.END_RANGE_NIGHT_FILTER, ConfigDataBase.Columns.ENABLE_RANGE_NIGHT_FILTER, ConfigDataBase.Columns.ENABLE_NIGHT_FILTER,
                ConfigDataBase.Columns.ENABLE_BLACK_WALLPAPER, ConfigDataBase.Columns.START_IF_BATT_LOW_BW, ConfigDataBase.Columns.WHEN_BATT_LOW_BW,
                //Custom pattern
                ConfigDataBase.Columns.SIZE_CUSTOM_PATTERN, ConfigDataBase.Columns.CUSTOM_PATTERN,
                //Proximity
                ConfigDataBase.Columns.ENABLE_PROXIMITY, ConfigDataBase.Columns.TIME_PROXIMITY,
                //Values
                1, nxtDate,
                2, 7, 0, 0, 0,
                1, 1, 0, 30,
                100, 255, 100, 0,
                1, 4,
                0, 1439, 0, 0,
                0, 0, 30,
                //Custom pattern, one character per cell, row by row
                4, "WBWBWWWW".concat("BBWWWWWW").concat("WWBBWWWW").concat("BWBWWWWW").concat("WWWWWWWW")
                        .concat("WWWWWWWW").concat("WWWWWWWW").concat("WWWWWWWW"),
                //Proximity
                0, 2
        ));

        return result;
    }

    /**
     * Full rebuild: the returned list drops the table, recreates it and reinserts the default row,
     * so any stored settings are replaced by defaults.
     */
    public static List<String> getSQLUpdates() {
        List<String> result = new ArrayList<>();

        // Dropping first lets the CREATE succeed even when the table already exists.
        result.add(getSQLDropTable());
        result.add(getSQLCreateTable());

        // On this path the DELETE runs against the freshly created, empty table, so it removes
        // nothing.
        for (String item : getSQLInsertData()) {
            result.add(item);
        }

        return result;
    }
}
