/*
 * Static helpers shared across the app. They cover colour, screen and unit conversions, date
 * arithmetic, bitmap export and permission prompts. They also cover the premium gate with its
 * dialog, opening the companion apps or their store pages, the daily night-filter alarms and
 * billing setup. The static slots for the screen receiver, battery receiver and sensor helper live
 * for the whole process, so whatever fills them must also clear them.
 */
package com.quadanex.pixelfilter.business.global;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;

import com.quadanex.pixelfilter.R;
import com.quadanex.pixelfilter.business.BatteryLevelReceiver;
import com.quadanex.pixelfilter.business.Billing;
import com.quadanex.pixelfilter.business.DonationActivity;
import com.quadanex.pixelfilter.business.PixelFilterService;
import com.quadanex.pixelfilter.business.ScreenReceiver;
import com.quadanex.pixelfilter.business.SensorHelper;
import com.quadanex.pixelfilter.dataaccess.ConfigDataAccess;
import com.quadanex.pixelfilter.domain.ConfigDomain;
import com.quadanex.pixelfilter.inapp.IabHelper;
import com.quadanex.pixelfilter.inapp.IabResult;
import com.quadanex.pixelfilter.inapp.Inventory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shared helpers and the receivers and sensor helper that the service and the main screen share.
 */
public class Utilities {
    public static final String TAG_LOG = "PIXELFILTER";
    /**
     * Purchase gate: this build is the free one, so premium comes only from Billing.
     */
    public static final boolean MODE_PRO = false;

    public static ScreenReceiver screenReceiver = null;
    public static BatteryLevelReceiver batteryLevelReceiver = null;
    public static SensorHelper sensorHelper = null;

    /**
     * Zero-padded fields with 24-hour time, so formatted strings sort in time order.
     */
    private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    private static final String SLEEPY_PACKAGE = "com.quadanex.sleepy";
    private static final String EREBUS_PACKAGE = "com.quadanex.erebus";

    /**
     * Each channel runs from 0 to 255; getColor(0, 0, 0, 0) is fully transparent black.
     */
    public static int getColor(int alpha, int red, int green, int blue) {
        return Color.argb(alpha, red, green, blue);
    }

    public static boolean isScreenOn(Context context) {
        // isInteractive reports whether the device is awake for the user, not the state of one
        // particular display.
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static Bitmap convertToBitmap(Drawable drawable) {
        // Drawables without an intrinsic size report -1, and createBitmap rejects a size of zero
        // or less, so such a drawable yields a 1 by 1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Bounds must be set before draw, otherwise the drawable paints into whatever bounds it
        // had before.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG in the root of external storage and returns that file.
     */
    public static File savebitmap(Bitmap bitmap, String name) throws IOException {
        // An existing file with that name is overwritten.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // The stream is closed even when compress throws; an IOException from opening or
            // closing reaches the caller.
            out.close();
        }
        return file;
    }

    public static String getDateTime() {
        // Uses the device's default time zone and locale.
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    public static Date addDate(Date date, int years, int months, int days, int hours, int minutes) {
        // Fields are added from years down to minutes, so a month-end clamp happens before days
        // are added: 31 January plus 1 month and 1 day gives 1 March in a non-leap year (28
        // February plus 1). Negative values subtract.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, years);
        calendar.add(Calendar.MONTH, months);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    public static int convertDpToPixel(float dp, Context context) {
        // Example: 16 dp at density 2.0 gives 32 px, and at density 1.5 gives 24 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Asks for storage (the wallpaper copy) and for writing system settings (the brightness
     * slider). Returns true when both are already granted.
     */
    public static boolean verifyPermission(Activity activity) {
        // Before Android 6.0 both rights come with installation, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean granted = true;
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            // The request is asynchronous: its answer arrives later in the activity's
            // onRequestPermissionsResult with request code 1, after this method has already
            // returned false.
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        if (!Settings.System.canWrite(activity)) {
            granted = false;
            // Write-settings access is granted on a system settings screen for this package, not
            // in a dialog; that screen opens on every call where access is missing, possibly
            // together with the storage prompt.
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
        }
        return granted;
    }

    /**
     * True for a premium copy. Otherwise shows the premium dialog, with the given message or the
     * default one, and returns false.
     */
    public static boolean showOnlyInPRO(final Activity activity, String message) {
        // MODE_PRO is false, so the answer rests on Billing.isPremiumLicenseVersion, which keeps
        // its earlier value until the asynchronous inventory query in initInApp answers.
        if (MODE_PRO || Billing.isPremiumLicenseVersion) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.TitleBuyDialog)
                .setMessage(message == null || message.isEmpty() ? activity.getString(R.string.QuadaNex_Company_need_to_finance) : message)
                .setPositiveButton(R.string.ViewDonation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activity.startActivity(new Intent(activity, DonationActivity.class));
                    }
                })
                .setNegativeButton(R.string.ViewRate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens this app's own store page.
                        openStorePage(activity, activity.getPackageName());
                    }
                })
                .show();
        return false;
    }

    public static void startSleepyApp(Context context) {
        startApp(context, SLEEPY_PACKAGE);
    }

    public static void startErebusApp(Context context) {
        startApp(context, EREBUS_PACKAGE);
    }

    private static void startApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity; the store page is opened instead.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openStorePage(context, packageName);
        } else {
            // Needed because the context may be a receiver or service context rather than an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static void openStorePage(Context context, String packageName) {
        try {
            // With no app to handle market links, startActivity throws ActivityNotFoundException,
            // which is caught so the tap simply does nothing.
            Intent appStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            appStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appStore);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * With the time range on, a daily alarm at its start starts the service with TYPE_ALARM "INI"
     * and one at its end with "END", which turns the tint off; with it off, both are cancelled.
     */
    public static void setNightFilterAlarms(Context context) {
        ConfigDomain configDomain = new ConfigDomain();
        configDomain.id = 1;
        configDomain = new ConfigDataAccess(context).getItem(configDomain);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request codes 1 and 2 keep the two PendingIntents apart. Extras do not count when
        // PendingIntents are matched, so one shared code would make END replace INI.
        PendingIntent iniIntent = getNightFilterAlarmIntent(context, "INI", 1);
        PendingIntent endIntent = getNightFilterAlarmIntent(context, "END", 2);
        if (configDomain != null && configDomain.enableTimeRangeNightFilter) {
            // Setting an alarm for the same PendingIntent replaces the earlier one, so calling
            // this again after a time change moves both alarms. INTERVAL_DAY repeats each alarm
            // daily.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getNextTimeOfDay(configDomain.iniTimeRangeNightFilter), AlarmManager.INTERVAL_DAY, iniIntent);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getNextTimeOfDay(configDomain.endTimeRangeNightFilter), AlarmManager.INTERVAL_DAY, endIntent);
        } else {
            alarmManager.cancel(iniIntent);
            alarmManager.cancel(endIntent);
        }
    }

    private static PendingIntent getNightFilterAlarmIntent(Context context, String typeAlarm, int requestCode) {
        Intent intent = new Intent(context, PixelFilterService.class);
        intent.putExtra("TYPE_ALARM", typeAlarm);
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this request code but refreshes
        // its TYPE_ALARM extra.
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The next moment, today or tomorrow, at the given minutes since midnight.
     */
    private static long getNextTimeOfDay(int minutes) {
        Calendar calendar = Calendar.getInstance();
        // Example: 1330 minutes gives hour 22 and minute 10. If it is now 23:00, today's 22:10 has
        // passed, so tomorrow's 22:10 is returned. An exact match also counts as passed, so the
        // result is always in the future.
        calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
        calendar.set(Calendar.MINUTE, minutes % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Sets up Billing.mHelper; the app is premium when the billing service says any item is owned.
     */
    public static void initInApp(Context context) {
        // Each call makes a new helper and stores it in Billing.mHelper, which the purchase flow
        // then uses.
        Billing.mHelper = new IabHelper(context);
        Billing.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // When setup fails, the premium flag keeps its value, and nothing here retries.
                if (result.isSuccess()) {
                    Billing.mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (result.isSuccess()) {
                                // A successful query overwrites the flag, so it can also set it
                                // back to false when no item is owned.
                                Billing.isPremiumLicenseVersion = inventory.hasPurchase(Billing.SKU_PATRONAGE_LICENSE)
                                        || inventory.hasPurchase(Billing.SKU_EXPRESSO_LICENSE)
                                        || inventory.hasPurchase(Billing.SKU_CHOCOLATE_LICENSE)
                                        || inventory.hasPurchase(Billing.SKU_BEER_LICENSE)
                                        || inventory.hasPurchase(Billing.SKU_COCKTAIL_LICENSE);
                            }
                        }
                    });
                }
            }
        });
    }
}
