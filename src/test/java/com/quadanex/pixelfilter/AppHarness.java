/*
 * Support code for Robolectric tests. newInstall clears the database handle and static state,
 * seeds a sticky battery broadcast and a screen brightness, and makes AsyncTask work run inline.
 * The other helpers drive the UI and hand recorded service start requests to a controlled
 * PixelFilterService. Each one drains the main looper so a step's effects are visible before the
 * next assertion.
 */
package com.quadanex.pixelfilter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadanex.pixelfilter.business.Billing;
import com.quadanex.pixelfilter.business.PixelFilterActivity;
import com.quadanex.pixelfilter.business.PixelFilterService;
import com.quadanex.pixelfilter.business.global.Utilities;
import com.quadanex.pixelfilter.dataaccess.ConfigDataAccess;
import com.quadanex.pixelfilter.dataaccess.base.StaticDataAccess;
import com.quadanex.pixelfilter.domain.ConfigDomain;
import com.quadanex.pixelfilter.inapp.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests: a new install for each test, the app's background work run in place,
 * and the user's gestures the app listens for.
 */
public class AppHarness {

    /** A new install on a device: forgets the database and the shared objects of the previous test. */
    public static void newInstall() throws Exception {
        // The data layer keeps its open database in a static field; clearing it makes the next
        // access open the database again within this test's environment.
        Field database = StaticDataAccess.class.getDeclaredField("sqLiteDatabase");
        database.setAccessible(true);
        database.set(null, null);
        // Billing starts unpaid in every test; becomePremium switches it on.
        IabHelper.setAnswersPaid(false);
        Billing.isPremiumLicenseVersion = false;
        // Static fields survive from one test to the next in the same JVM, so each one is reset by
        // hand.
        PixelFilterService.drawablePintar = null;
        PixelFilterService.mView = null;
        Utilities.sensorHelper = null;
        // A device always holds the battery status as a sticky broadcast, and a screen brightness.
        app().sendStickyBroadcast(battery(100));
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // AsyncTask work then runs synchronously on the calling thread, inside the call that
        // starts it.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable runnable) {
                runnable.run();
            }
        });
    }

    /** Runs what the app posted to the main thread. */
    public static void finishBackgroundWork() {
        // Runs every task already due on the paused main looper, including tasks posted while it
        // runs; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the main screen as the launcher does. */
    public static PixelFilterActivity launchMain() {
        // setup runs create, start, post-create, resume and visible, so the screen is fully shown
        // before the test touches it.
        PixelFilterActivity activity = Robolectric.buildActivity(PixelFilterActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClass(app(), PixelFilterActivity.class)).setup().get();
        finishBackgroundWork();
        return activity;
    }

    /** Makes the billing stand-in answer paid and buys one item through the app's listener. */
    public static void becomePremium() throws Exception {
        // The paid answer must be set before initInApp, whose inventory query reads it. The
        // purchase then goes through the app's own listener, which raises the premium flag.
        IabHelper.setAnswersPaid(true);
        Utilities.initInApp(app());
        Billing.mHelper.launchPurchaseFlow(null, Billing.SKU_BEER_LICENSE, 10001, Billing.mPurchaseFinishedListener, "");
    }

    /** Taps the view and lets the app finish what the tap started. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        finishBackgroundWork();
    }

    /** Moves the seek bar and lets it go, as a finger does. */
    public static void release(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, which is where the app saves, so
        // the harness calls it directly.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        finishBackgroundWork();
    }

    /** Runs the service for the start the app asked for last, as the system does. */
    public static ServiceController<PixelFilterService> runStartedService() {
        // Each call consumes one recorded start request; when none is left it yields null.
        return runStartedServiceFor(shadowOf(app()).getNextStartedService());
    }

    public static ServiceController<PixelFilterService> runStartedServiceFor(Intent intent) {
        // Runs create, then one start command with flags 0 and start id 1; deliverNextStart uses
        // id 2 for later requests.
        ServiceController<PixelFilterService> service = Robolectric.buildService(PixelFilterService.class, intent).create().startCommand(0, 1);
        finishBackgroundWork();
        return service;
    }

    /** Hands the app's next start request to the running service. */
    public static void deliverNextStart(ServiceController<PixelFilterService> service) {
        finishBackgroundWork();
        Intent intent = shadowOf(app()).getNextStartedService();
        // Null means the app made no new start request since the last one was consumed.
        if (intent == null) {
            throw new AssertionError("the app asked for no start of the service");
        }
        // withIntent swaps in the new intent on the same service instance, so the command reaches
        // the already created service without another onCreate.
        service.withIntent(intent).startCommand(0, 2);
        finishBackgroundWork();
    }

    /** The first pixel of the overlay's pattern tile. */
    public static int overlayPixel() {
        // Requires an overlay view whose background is a BitmapDrawable; otherwise this throws.
        return ((BitmapDrawable) PixelFilterService.mView.getBackground()).getBitmap().getPixel(0, 0);
    }

    /** The battery status broadcast at the given level. */
    public static Intent battery(int level) {
        // Only the level extra is set, so receivers reading other extras get their defaults.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static ConfigDomain config() {
        ConfigDomain configDomain = new ConfigDomain();
        configDomain.id = 1;
        // Reads row 1 through the app's own data layer, so tests see exactly what the app stored.
        return new ConfigDataAccess(app()).getItem(configDomain);
    }

    public static void save(ConfigDomain configDomain) {
        // Writes the whole row, so a test changes one field by reading config(), editing it and
        // saving it back.
        new ConfigDataAccess(app()).setItem(configDomain);
    }
}
