/*
 * Drives the app's broadcast receivers, notification actions, home-screen shortcuts and filter
 * service under Robolectric. Effects are checked through the saved ConfigDomain, the first posted
 * notification, and the recorded service and activity starts. Most tests save a config value, fire
 * one action, then read the config back and check that PixelFilterService was started. Free and
 * paid limits are compared within a test by switching to premium partway through. The helpers pop
 * recorded starts, so each check sees only what happened since the previous one.
 */
package com.quadanex.pixelfilter;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.quadanex.pixelfilter.business.NotificationReceiver;
import com.quadanex.pixelfilter.business.PixelFilterActivity;
import com.quadanex.pixelfilter.business.PixelFilterEngine.TypeFilter;
import com.quadanex.pixelfilter.business.PixelFilterHelper;
import com.quadanex.pixelfilter.business.PixelFilterService;
import com.quadanex.pixelfilter.business.WatcherReceiver;
import com.quadanex.pixelfilter.domain.ConfigDomain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.newInstall();
    }

    /**
     * The broadcast goes to the whole application. The harness's background work is finished
     * before returning, so callers can read the config straight away.
     */
    private static void send(String action) {
        AppHarness.app().sendBroadcast(new Intent(action));
        AppHarness.finishBackgroundWork();
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Always the first notification posted. If nothing was posted, get(0) throws and the test
        // fails.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static String notificationText() {
        // A notification without EXTRA_TEXT would give null here, and toString would then throw.
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static boolean serviceStarted() {
        // Takes one recorded start and then clears all of them, so each call answers only for
        // starts since the previous call. It is true only when that start names
        // PixelFilterService.
        Intent started = shadowOf(AppHarness.app()).getNextStartedService();
        shadowOf(AppHarness.app()).clearStartedServices();
        return started != null && started.getComponent().getClassName().equals(PixelFilterService.class.getName());
    }

    private static Intent premiumScreenStarted() {
        // Pops the next started activity even when it is not the premium one, so a start without
        // SHOW_PREMIUM is consumed and null is returned.
        Intent started = shadowOf(AppHarness.app()).getNextStartedActivity();
        return started != null && started.hasExtra("SHOW_PREMIUM") ? started : null;
    }

    @Test
    public void notificationActionsChangeRowOneAndTheServiceRepostsIt() throws Exception {
        ConfigDomain config = AppHarness.config();
        config.pixelFilter_Active = 1;
        AppHarness.save(config);
        PixelFilterHelper.startPixelFilterService(AppHarness.app());
        ServiceController<PixelFilterService> service = AppHarness.runStartedService();
        // The notification shows density one above the stored value: the default 7 reads as 8
        // DENSITY, and after the wrap to 0 below it reads as 1 DENSITY.
        assertEquals("Touch to toggle - ON - GRID - 8 DENSITY", notificationText());

        // Action 1 switches the type, action 2 the density and action 0 the night tint. Each
        // effect only shows after the service handles the start that the action sent.
        notification().actions[1].actionIntent.send();
        AppHarness.deliverNextStart(service);
        assertEquals(TypeFilter.MESH, AppHarness.config().typeFilter);
        assertEquals("Touch to toggle - ON - MESH - 8 DENSITY", notificationText());

        // A free user's density past 7 wraps to 0 and opens the premium dialog.
        notification().actions[2].actionIntent.send();
        AppHarness.deliverNextStart(service);
        assertEquals("Touch to toggle - ON - MESH - 1 DENSITY", notificationText());
        // The SHOW_PREMIUM Intent is built into a real screen to prove that it actually opens the
        // buy dialog.
        Robolectric.buildActivity(PixelFilterActivity.class, premiumScreenStarted()).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppHarness.app().getString(R.string.TitleBuyDialog), shadowOf(dialog).getTitle().toString());

        notification().actions[0].actionIntent.send();
        AppHarness.deliverNextStart(service);
        assertTrue(AppHarness.config().enableNightColorFilter);

        // The notification's own tap is the on/off switch: active goes from 1 to 0 and the text
        // changes to OFF.
        notification().contentIntent.send();
        AppHarness.deliverNextStart(service);
        assertEquals(0, (int) AppHarness.config().pixelFilter_Active);
        assertTrue(notificationText().startsWith("Touch to toggle - OFF"));
    }

    /**
     * Saves a type, sends the type action, asserts that the service was started, and returns the
     * type the receiver stored.
     */
    private static TypeFilter typeAfter(TypeFilter type) {
        ConfigDomain config = AppHarness.config();
        config.typeFilter = type;
        AppHarness.save(config);
        send(NotificationReceiver.ACTION_NOTIFY_TYPE);
        assertTrue(serviceStarted());
        return AppHarness.config().typeFilter;
    }

    @Test
    public void typeActionCyclesAndSkipsCustomForFreeUsers() throws Exception {
        // The free cycle runs COLUMNS, ROWS, GRID, MESH and back to COLUMNS. Leaving MESH skips
        // CUSTOM, and that is the only step that opens the premium screen.
        assertEquals(TypeFilter.ROWS, typeAfter(TypeFilter.COLUMNS));
        assertEquals(TypeFilter.GRID, typeAfter(TypeFilter.ROWS));
        assertEquals(TypeFilter.MESH, typeAfter(TypeFilter.GRID));
        assertNull(premiumScreenStarted());
        assertEquals(TypeFilter.COLUMNS, typeAfter(TypeFilter.MESH));
        assertTrue(premiumScreenStarted() != null);

        // Once paid, MESH steps to CUSTOM and CUSTOM back to COLUMNS, with no premium screen.
        AppHarness.becomePremium();
        assertEquals(TypeFilter.CUSTOM, typeAfter(TypeFilter.MESH));
        assertEquals(TypeFilter.COLUMNS, typeAfter(TypeFilter.CUSTOM));
        assertNull(premiumScreenStarted());
    }

    /**
     * Same pattern as typeAfter, for the stored density.
     */
    private static int densityAfter(int density) {
        ConfigDomain config = AppHarness.config();
        config.sizePixelsOff = density;
        AppHarness.save(config);
        send(NotificationReceiver.ACTION_NOTIFY_DENSITY);
        assertTrue(serviceStarted());
        return AppHarness.config().sizePixelsOff;
    }

    @Test
    public void densityActionWrapsAtTheFreeAndThePremiumLimits() throws Exception {
        // A free user's density steps up to 7, and from 7 it wraps to 0 and opens the premium
        // screen. Once paid, 7 steps to 8 and the wrap happens only from 13.
        assertEquals(7, densityAfter(6));
        assertNull(premiumScreenStarted());
        assertEquals(0, densityAfter(7));
        assertTrue(premiumScreenStarted() != null);

        AppHarness.becomePremium();
        assertEquals(8, densityAfter(7));
        assertEquals(0, densityAfter(13));
        assertNull(premiumScreenStarted());
    }

    @Test
    public void nightModeActionTogglesTheTintOnlyWhileTheFilterIsOnAndShowTogglesTheFilter() {
        // Starting from the default inactive filter, the first night press also sets
        // pixelFilter_Active to 1 and turns the tint on. The second press turns the tint off.
        send(NotificationReceiver.ACTION_NOTIFY_NIGHT_MODE);
        assertEquals(1, (int) AppHarness.config().pixelFilter_Active);
        assertTrue(AppHarness.config().enableNightColorFilter);

        send(NotificationReceiver.ACTION_NOTIFY_NIGHT_MODE);
        assertFalse(AppHarness.config().enableNightColorFilter);

        // The show action takes active to 0; the toggle action brings it back to 1 and starts the
        // service.
        send(NotificationReceiver.ACTION_NOTIFY_SHOW);
        assertEquals(0, (int) AppHarness.config().pixelFilter_Active);
        send(NotificationReceiver.ACTION_NOTIFY_TOGGLE_FILTER);
        assertEquals(1, (int) AppHarness.config().pixelFilter_Active);
        assertTrue(serviceStarted());
    }

    @Test
    public void shortcutTilesInstallShortcutsThatActThroughTheReceiver() {
        PixelFilterActivity activity = AppHarness.launchMain();
        // The four arrays are parallel: index i pairs a tile with the shortcut name, icon and
        // receiver action it must install.
        int[] tiles = {R.id.pixelfilterSCLinearlayout, R.id.nightmodeSCLinearlayout, R.id.algorithmSCLinearlayout, R.id.densitySCLinearLayout};
        int[] names = {R.string.shortcut_onoff_pixelfilter, R.string.shortcut_onoff_nightmode, R.string.shortcut_switch_algorithm, R.string.shortcut_switch_density};
        int[] icons = {R.drawable.icon_pixelfilter_sc, R.drawable.icon_nightmode, R.drawable.icon_pattern, R.drawable.icon_density};
        String[] actions = {NotificationReceiver.ACTION_NOTIFY_TOGGLE_FILTER, NotificationReceiver.ACTION_NOTIFY_NIGHT_MODE, NotificationReceiver.ACTION_NOTIFY_TYPE, NotificationReceiver.ACTION_NOTIFY_DENSITY};

        Intent toggleShortcut = null;
        for (int i = 0; i < tiles.length; i++) {
            AppHarness.tap(activity, tiles[i]);
            List<Intent> broadcasts = shadowOf(AppHarness.app()).getBroadcastIntents();
            // Only the newest broadcast is inspected, as the install request of the tile just
            // tapped.
            Intent install = broadcasts.get(broadcasts.size() - 1);
            String name = activity.getString(names[i]);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
            assertEquals(name, install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            // The icon is compared by full resource name, since the shortcut carries a
            // ShortcutIconResource.
            assertEquals(activity.getResources().getResourceName(icons[i]), icon.resourceName);
            Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // The shortcut Intent carries its action as a boolean extra keyed by the action name,
            // not as its Intent action.
            assertTrue(shortcut.getBooleanExtra(actions[i], false));
            // Keeps the first, on/off shortcut for the launch check below.
            toggleShortcut = i == 0 ? shortcut : toggleShortcut;
            // Each install also shows a toast with the created text followed by the shortcut name.
            assertEquals(activity.getString(R.string.shortcut_created_desktop) + name, ShadowToast.getTextOfLatestToast());
        }

        // The on/off shortcut opens the screen, which sends its action and finishes.
        shadowOf(AppHarness.app()).clearStartedServices();
        // Only create() and the following background work are run, so the action must be sent and
        // finish() called within them. From the default 0, pixelFilter_Active must become 1.
        PixelFilterActivity opened = Robolectric.buildActivity(PixelFilterActivity.class, toggleShortcut).create().get();
        AppHarness.finishBackgroundWork();
        assertTrue(opened.isFinishing());
        assertEquals(1, (int) AppHarness.config().pixelFilter_Active);
        assertTrue(serviceStarted());
    }

    @Test
    public void bootStartsTheFilterServiceOnlyWhenStartOnBootIsSet() {
        // Under the default config the boot broadcast starts nothing; the same broadcast starts
        // the service only after startOnBoot is saved as true.
        send(Intent.ACTION_BOOT_COMPLETED);
        assertFalse(serviceStarted());

        ConfigDomain config = AppHarness.config();
        config.startOnBoot = true;
        AppHarness.save(config);
        send(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(serviceStarted());
    }

    private static boolean watcherRestarts() {
        // The Intent is addressed to WatcherReceiver by class, so only that receiver gets the
        // watchdog action.
        AppHarness.app().sendBroadcast(new Intent(WatcherReceiver.ACTION_WATCHDOG_OF_SERVICE).setClass(AppHarness.app(), WatcherReceiver.class));
        AppHarness.finishBackgroundWork();
        return serviceStarted();
    }

    @Test
    public void watcherAndScreenRestartTheServiceOnlyWhileTheFilterIsOnAndTheScreenOn() {
        // The service is running but the filter is inactive, so neither the watchdog nor screen-on
        // may restart it.
        PixelFilterHelper.startPixelFilterService(AppHarness.app());
        AppHarness.runStartedService();
        assertFalse(watcherRestarts());
        send(Intent.ACTION_SCREEN_ON);
        assertFalse(serviceStarted());

        ConfigDomain config = AppHarness.config();
        config.pixelFilter_Active = 1;
        AppHarness.save(config);
        // With the filter active, both the watchdog and screen-on restart the service and
        // screen-off does not. Once PowerManager reports the device as not interactive, the
        // watchdog stops restarting it as well.
        assertTrue(watcherRestarts());
        send(Intent.ACTION_SCREEN_ON);
        assertTrue(serviceStarted());
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(serviceStarted());

        shadowOf((PowerManager) AppHarness.app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertFalse(watcherRestarts());
    }
}
