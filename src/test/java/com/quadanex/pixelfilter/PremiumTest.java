/*
 * Tests the gate between free and paid users by driving views, menu items and dialog buttons of
 * the main screen, and reading results through Robolectric shadows. The helpers fetch the newest
 * AlertDialog and its title, and capture the activity that a dialog button starts. Free users must
 * get the buy dialog while the saved ConfigDomain stays as it was. Once the billing helper answers
 * paid, the same actions must write through. The dialog buttons must start the store, developer or
 * donation screens.
 */
package com.quadanex.pixelfilter;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.quadanex.pixelfilter.business.Billing;
import com.quadanex.pixelfilter.business.DonationActivity;
import com.quadanex.pixelfilter.business.PixelFilterActivity;
import com.quadanex.pixelfilter.business.PixelFilterEngine.TypeFilter;
import com.quadanex.pixelfilter.domain.ConfigDomain;
import com.quadanex.pixelfilter.inapp.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.newInstall();
    }

    /**
     * The buy dialog's title is read from the app's string resources, so the check follows
     * whatever text the resource holds.
     */
    private static String premiumTitle() {
        return AppHarness.app().getString(R.string.TitleBuyDialog);
    }

    /**
     * Returns whichever AlertDialog Robolectric recorded last, not necessarily one opened by the
     * latest action.
     */
    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        // Read through the shadow, since AlertDialog itself has no getter for its title.
        return shadowOf(dialog).getTitle().toString();
    }

    /** Taps a button of the latest dialog and returns what the screen started. */
    private static Intent clickDialogButton(PixelFilterActivity activity, int button) {
        // Earlier starts are cleared first, so the returned Intent can only come from this click;
        // null means the click started nothing.
        shadowOf(activity).clearNextStartedActivities();
        latestDialog().getButton(button).performClick();
        AppHarness.finishBackgroundWork();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void gatedControlsShowThePremiumDialogAndKeepTheStoredValueForFreeUsers() {
        PixelFilterActivity activity = AppHarness.launchMain();
        // Four views gated for free users: the custom type row, the time range box and both
        // low-battery boxes. Each tap must bring up the buy dialog.
        int[] gated = {R.id.selectTypeCustomLinearLayout, R.id.enableTimerRangeCheckBox,
                R.id.wallpaperBatteryLowCheckBox, R.id.startBatteryLowCheckBox};

        for (int id : gated) {
            ShadowDialog.reset();
            AppHarness.tap(activity, id);
            assertEquals(premiumTitle(), title(latestDialog()));
        }
        // Releasing the density bar at 9 goes past the free maximum of 7. The resulting dialog is
        // identified by its message rather than its title, and the bar must end back at 7.
        AppHarness.release((SeekBar) activity.findViewById(R.id.sizePixelsOffSeekBar), 9);
        assertEquals(activity.getString(R.string.freeversionlimiteddensity), shadowOf(latestDialog()).getMessage().toString());
        ShadowDialog.reset();
        // For a free user the rate menu item is gated too and shows the buy dialog; for a paid
        // user it shows the rating dialog instead.
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(premiumTitle(), title(latestDialog()));

        // The saved config is checked as well as the views: every refused change must leave type
        // GRID, density 7 and the three switches false.
        ConfigDomain config = AppHarness.config();
        assertEquals(TypeFilter.GRID, config.typeFilter);
        assertEquals(7, (int) config.sizePixelsOff);
        assertFalse(config.enableTimeRangeNightFilter || config.startIfBattLowBlackWallpaper || config.startIfBatteryLow);
        assertFalse(((CheckBox) activity.findViewById(R.id.enableTimerRangeCheckBox)).isChecked());
        assertEquals(7, ((SeekBar) activity.findViewById(R.id.sizePixelsOffSeekBar)).getProgress());
    }

    @Test
    public void whenTheStandInAnswersPaidTheGatedControlsGoThrough() throws Exception {
        AppHarness.becomePremium();
        PixelFilterActivity activity = AppHarness.launchMain();

        // The same gated actions as in the free test must now write through: type CUSTOM, density
        // 9, and all three unchecked boxes ticked.
        AppHarness.tap(activity, R.id.selectTypeCustomLinearLayout);
        AppHarness.release((SeekBar) activity.findViewById(R.id.sizePixelsOffSeekBar), 9);
        AppHarness.tap(activity, R.id.enableTimerRangeCheckBox);
        AppHarness.tap(activity, R.id.wallpaperBatteryLowCheckBox);
        AppHarness.tap(activity, R.id.startBatteryLowCheckBox);

        ConfigDomain config = AppHarness.config();
        assertEquals(TypeFilter.CUSTOM, config.typeFilter);
        assertEquals(9, (int) config.sizePixelsOff);
        assertTrue(config.enableTimeRangeNightFilter && config.startIfBattLowBlackWallpaper && config.startIfBatteryLow);

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        // The title is compared as literal English text, not through a string resource.
        assertEquals("Rate and Comment", title(latestDialog()));
        // The rating dialog's positive button must open the app's own store page through a market:
        // URI for the package.
        Intent store = clickDialogButton(activity, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.quadanex.pixelfilter", store.getDataString());
    }

    @Test
    public void donationScreenBuysThroughTheBillingHelperAndOnlyAPaidAnswerMakesThePremium() {
        PixelFilterActivity activity = AppHarness.launchMain();
        // As a free user, tapping the custom row shows the buy dialog, whose positive button must
        // start DonationActivity.
        AppHarness.tap(activity, R.id.selectTypeCustomLinearLayout);
        Intent donation = clickDialogButton(activity, AlertDialog.BUTTON_POSITIVE);
        assertEquals(DonationActivity.class.getName(), donation.getComponent().getClassName());
        // Robolectric only records started activities and does not launch them, so the captured
        // Intent is built into a real DonationActivity here.
        DonationActivity donationActivity = Robolectric.buildActivity(DonationActivity.class, donation).setup().get();
        int[] rows = {R.id.patrongeLinearLayout, R.id.expressoLinearLayout, R.id.chocolateLinearLayout,
                R.id.beerLienarLayout, R.id.cocktailLinearLayout};

        // While the billing helper answers unpaid, a purchase from every row must leave the static
        // premium flag false.
        for (int row : rows) {
            donationActivity.findViewById(row).performClick();
            assertFalse(Billing.isPremiumLicenseVersion);
        }

        // Only after the helper is switched to paid does one purchase, through the first row, have
        // to set Billing.isPremiumLicenseVersion.
        IabHelper.setAnswersPaid(true);
        donationActivity.findViewById(R.id.patrongeLinearLayout).performClick();
        assertTrue(Billing.isPremiumLicenseVersion);
    }

    @Test
    public void premiumDialogRateButtonOpensTheStorePage() {
        PixelFilterActivity activity = AppHarness.launchMain();
        AppHarness.tap(activity, R.id.startBatteryLowCheckBox);

        // The negative button of the buy dialog is the rate option, and it must open the store
        // page.
        Intent store = clickDialogButton(activity, AlertDialog.BUTTON_NEGATIVE);

        assertEquals("market://details?id=com.quadanex.pixelfilter", store.getDataString());
    }

    @Test
    public void menuDialogsOpenTheDevelopersPages() {
        PixelFilterActivity activity = AppHarness.launchMain();
        // Both the apps menu item and the YouTube dialog's negative button must lead to this same
        // developer page.
        String developerPage = "https://play.google.com/store/apps/developer?id=ExampleStudio";

        shadowOf(activity).clickMenuItem(R.id.action_apps);
        assertEquals(developerPage, clickDialogButton(activity, AlertDialog.BUTTON_POSITIVE).getDataString());

        // The YouTube item first shows a dialog titled from R.string.Are_you_Youtuber. Its
        // negative button, not the positive one, leads to the developer page.
        shadowOf(activity).clickMenuItem(R.id.action_youtube);
        assertEquals(activity.getString(R.string.Are_you_Youtuber), title(latestDialog()));
        assertEquals(developerPage, clickDialogButton(activity, AlertDialog.BUTTON_NEGATIVE).getDataString());

        // The community item starts an ACTION_VIEW with no dialog in between, so only the action
        // is checked.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.action_community);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void companionTilesOpenTheAppOrItsStorePage() {
        PixelFilterActivity activity = AppHarness.launchMain();
        // Tile starts are read from the application's record rather than the activity's, and that
        // record is cleared here so only the tile taps count.
        shadowOf(AppHarness.app()).clearNextStartedActivities();

        // The package manager holds no activity of this package, so the tile must fall back to the
        // package's store page.
        AppHarness.tap(activity, R.id.erebusLinearLayout);
        assertEquals("market://details?id=com.quadanex.erebus", shadowOf(AppHarness.app()).getNextStartedActivity().getDataString());

        ComponentName sleepy = new ComponentName("com.quadanex.sleepy", "com.quadanex.sleepy.Main");
        PackageManager packageManager = AppHarness.app().getPackageManager();
        // Registering an activity with a MAIN and LAUNCHER filter makes the package launchable, so
        // the tile must start that exact component instead of the store.
        shadowOf(packageManager).addActivityIfNotPresent(sleepy);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(sleepy, launcher);
        AppHarness.tap(activity, R.id.sleepyLinearLayout);
        assertEquals(sleepy, shadowOf(AppHarness.app()).getNextStartedActivity().getComponent());
    }
}
