/*
 * Drives the main screen and the overlay service under Robolectric and checks what each setting
 * changes: the saved config, the overlay window and its tile, the notification, scheduled alarms,
 * the wallpaper, proximity blackouts and the battery rule. A filter is started by the toggle or by
 * PixelFilterHelper and run once with AppHarness.runStartedService. Later restarts go to that same
 * service controller through deliverNextStart, so started services are cleared whenever the next
 * start must be the one under test. State shared with the code under test is read through statics:
 * PixelFilterService.mView for the overlay, and Utilities for the battery receiver and the sensor
 * helper.
 */
package com.quadanex.pixelfilter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.quadanex.pixelfilter.business.BatteryLevelReceiver;
import com.quadanex.pixelfilter.business.PixelFilterActivity;
import com.quadanex.pixelfilter.business.PixelFilterEngine;
import com.quadanex.pixelfilter.business.PixelFilterHelper;
import com.quadanex.pixelfilter.business.PixelFilterService;
import com.quadanex.pixelfilter.business.SensorHelper;
import com.quadanex.pixelfilter.business.global.Utilities;
import com.quadanex.pixelfilter.domain.ConfigDomain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.newInstall();
        // Overlay permission is granted by default so the toggle starts the service at once. The
        // permission test takes it away itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static AlarmManager alarms() {
        return (AlarmManager) AppHarness.app().getSystemService(Context.ALARM_SERVICE);
    }

    private static SeekBar seekBar(Activity activity, int id) {
        return (SeekBar) activity.findViewById(id);
    }

    /** Row 1 with a one-pixel tile, all on: the overlay's first pixel shows the tint. */
    private static void storeSinglePixelPattern() {
        ConfigDomain config = AppHarness.config();
        config.typeFilter = PixelFilterEngine.TypeFilter.COLUMNS;
        config.sizePixelsOff = 0;
        AppHarness.save(config);
    }

    /** Switches the filter on from the main screen and runs the service it starts. */
    private static ServiceController<PixelFilterService> switchFilterOn(PixelFilterActivity activity) {
        // Earlier starts are dropped so runStartedService runs the one this click asks for.
        shadowOf(AppHarness.app()).clearStartedServices();
        activity.findViewById(R.id.enableFilterToggleButton).performClick();
        return AppHarness.runStartedService();
    }

    @Test
    public void filterToggleStartsTheOverlayServiceAndStopsIt() {
        PixelFilterActivity activity = AppHarness.launchMain();

        ServiceController<PixelFilterService> service = switchFilterOn(activity);

        assertEquals(1, (int) AppHarness.config().pixelFilter_Active);
        assertTrue(PixelFilterService.mView.isAttachedToWindow());
        assertTrue(PixelFilterService.mView.getBackground() instanceof BitmapDrawable);
        // One notification is posted while the service runs, since displayNotification is on after
        // a fresh install.
        assertEquals(1, shadowOf(notifications()).size());

        activity.findViewById(R.id.enableFilterToggleButton).performClick();

        assertEquals(0, (int) AppHarness.config().pixelFilter_Active);
        // Turning off only records a stop request in Robolectric. Destroying the controller runs
        // the service's teardown, which the next asserts check.
        assertEquals(PixelFilterService.class.getName(), shadowOf(AppHarness.app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(PixelFilterService.mView.isAttachedToWindow());
        // The service's screen and battery receivers go with it.
        assertFalse(shadowOf(AppHarness.app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        // Any battery intent serves to ask which receivers remain, and the shared
        // Utilities.batteryLevelReceiver must not be one of them.
        assertFalse(shadowOf(AppHarness.app()).getReceiversForIntent(AppHarness.battery(50)).contains(Utilities.batteryLevelReceiver));
    }

    @Test
    public void beforeAndroid8TheOverlayIsASystemOverlay() {
        ConfigDomain config = AppHarness.config();
        config.displayNotification = false;
        AppHarness.save(config);
        // Reporting SDK 25 makes the service pick the window type it uses before Android 8, API
        // 26.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        PixelFilterHelper.startPixelFilterService(AppHarness.app());
        AppHarness.runStartedService();

        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, ((WindowManager.LayoutParams) PixelFilterService.mView.getLayoutParams()).type);
    }

    @Test
    public void withoutOverlayPermissionTheToggleAsksForItAndTurnsOnWhenGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        PixelFilterActivity activity = AppHarness.launchMain();
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.enableFilterToggleButton);

        // Without permission the click opens the overlay settings for a result instead of starting
        // the filter, and it leaves both the toggle and the config off.
        toggle.performClick();

        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertFalse(toggle.isChecked());
        assertEquals(0, (int) AppHarness.config().pixelFilter_Active);

        // Permission is granted before the result comes back, as after the user allows it in
        // settings. The result alone then ticks the toggle and saves the filter as on.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);

        assertTrue(toggle.isChecked());
        assertEquals(1, (int) AppHarness.config().pixelFilter_Active);
    }

    @Test
    public void typeAndDensityAreSavedShownAndRedrawTheRunningFilter() {
        PixelFilterActivity activity = AppHarness.launchMain();

        AppHarness.tap(activity, R.id.selectTypeColumnsLinearLayout);
        AppHarness.release(seekBar(activity, R.id.sizePixelsOffSeekBar), 3);

        assertEquals(PixelFilterEngine.TypeFilter.COLUMNS, AppHarness.config().typeFilter);
        assertEquals(3, (int) AppHarness.config().sizePixelsOff);
        // The chosen type row gets a colour background and the other rows are set to transparent.
        assertTrue(activity.findViewById(R.id.selectTypeColumnsLinearLayout).getBackground() instanceof ColorDrawable);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.findViewById(R.id.selectTypeGridLinearLayout).getBackground()).getColor());
        // One column off in six: 16% off, 83% on.
        assertEquals("16%", AppHarness.text(activity, R.id.pixelOffPercentTextView));
        // Both figures are truncated: 1/6 is 16.7, shown as 16, and 5/6 is 83.3, shown as 83. They
        // need not add to 100, and the bar shows the on figure.
        assertEquals("83%", AppHarness.text(activity, R.id.pixelOnPercentTextView));
        assertEquals(83, ((android.widget.ProgressBar) activity.findViewById(R.id.barProgressBar)).getProgress());

        // The radio group moves the seek bar and saves the value.
        ((RadioButton) activity.findViewById(R.id.density2RadioButton)).setChecked(true);
        // Pending work is run before reading back what the radio change moved and saved.
        AppHarness.finishBackgroundWork();
        assertEquals(2, seekBar(activity, R.id.sizePixelsOffSeekBar).getProgress());
        assertEquals(2, (int) AppHarness.config().sizePixelsOff);
        assertEquals("(2)", AppHarness.text(activity, R.id.valueDensityTextView));

        switchFilterOn(activity);
        // With the filter running, a new type is saved and the service is started again to redraw.
        // switchFilterOn already took the first start, so the next one is this restart.
        AppHarness.tap(activity, R.id.selectTypeMeshLinearLayout);
        assertEquals(PixelFilterEngine.TypeFilter.MESH, AppHarness.config().typeFilter);
        assertEquals(PixelFilterService.class.getName(), shadowOf(AppHarness.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nightTintIsSavedAndTintsTheOverlay() {
        storeSinglePixelPattern();
        PixelFilterActivity activity = AppHarness.launchMain();

        activity.findViewById(R.id.enableNightColorFilterSwitch).performClick();
        AppHarness.release(seekBar(activity, R.id.redSeekBar), 10);
        AppHarness.release(seekBar(activity, R.id.greenSeekBar), 20);
        AppHarness.release(seekBar(activity, R.id.blueSeekBar), 30);
        // The tint is alpha 200 over red 10, green 20, blue 30. The all-on tile lets the first
        // overlay pixel show that tint alone.
        AppHarness.release(seekBar(activity, R.id.alphaSeekBar), 200);
        switchFilterOn(activity);

        assertTrue(AppHarness.config().enableNightColorFilter);
        assertEquals(Color.argb(200, 10, 20, 30), AppHarness.overlayPixel());
    }

    @Test
    public void timeRangeIsSavedAndItsAlarmsStartAndEndTheTint() throws Exception {
        AppHarness.becomePremium();
        storeSinglePixelPattern();
        PixelFilterActivity activity = AppHarness.launchMain();
        activity.findViewById(R.id.enableNightColorFilterSwitch).performClick();
        ServiceController<PixelFilterService> service = switchFilterOn(activity);

        activity.findViewById(R.id.enableTimerRangeCheckBox).performClick();
        // The range is set in minutes of the day: 0 is 00:00 and 1439 is 23:59.
        AppHarness.release(seekBar(activity, R.id.iniHourSeekBar), 0);
        AppHarness.release(seekBar(activity, R.id.endHourSeekBar), 1439);

        ConfigDomain config = AppHarness.config();
        assertTrue(config.enableTimeRangeNightFilter);
        assertEquals(1439, (int) config.endTimeRangeNightFilter);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = nightFilterAlarms();
        // Turning the range on schedules one service alarm for each end of it.
        assertEquals(2, scheduled.size());
        // Daily at the start, 00:00, and at the end, 23:59: the end turns the tint off, the start on.
        int minutesSum = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            int minute = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
            minutesSum += minute;
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            // Starts are cleared before each alarm fires, so deliverNextStart hands the service
            // the start that alarm caused.
            shadowOf(AppHarness.app()).clearStartedServices();
            shadowOf(alarms()).fireAlarm(alarm);
            AppHarness.deliverNextStart(service);
            // After the start alarm the tile shows the tint at alpha 100. After the end alarm its
            // alpha is 0.
            assertEquals(minute == 0 ? 100 : 0, Color.alpha(AppHarness.overlayPixel()));
        }
        assertEquals(1439, minutesSum);

        // Unticking the range cancels both alarms.
        activity.findViewById(R.id.enableTimerRangeCheckBox).performClick();
        assertTrue(nightFilterAlarms().isEmpty());
    }

    /** The alarms that start the service: the night tint's. */
    private static List<ShadowAlarmManager.ScheduledAlarm> nightFilterAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> result = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // Alarms whose PendingIntent starts a service are kept. The wear watcher's alarm is a
            // broadcast and is left out.
            if (shadowOf(alarm.operation).isServiceIntent()) {
                result.add(alarm);
            }
        }
        return result;
    }

    /** Draws the overlay with the range from ini to end minutes around now and gives its tint alpha. */
    private static int tintAlphaWithRange(ServiceController<PixelFilterService> service, int iniFromNow, int endFromNow) {
        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        ConfigDomain config = AppHarness.config();
        // 1440 is added before the modulo so a negative offset wraps to the day before. For
        // example, at now = 30 an offset of -60 gives (30 - 60 + 1440) % 1440 = 1410.
        config.iniTimeRangeNightFilter = (now + iniFromNow + 1440) % 1440;
        config.endTimeRangeNightFilter = (now + endFromNow + 1440) % 1440;
        AppHarness.save(config);
        // A restart makes the running service redraw with the range just saved.
        PixelFilterHelper.startPixelFilterService(AppHarness.app());
        AppHarness.deliverNextStart(service);
        return Color.alpha(AppHarness.overlayPixel());
    }

    @Test
    public void tintIsDrawnOnlyInsideTheTimeRange() {
        storeSinglePixelPattern();
        ConfigDomain config = AppHarness.config();
        config.pixelFilter_Active = 1;
        config.enableNightColorFilter = true;
        config.enableTimeRangeNightFilter = true;
        AppHarness.save(config);
        PixelFilterHelper.startPixelFilterService(AppHarness.app());
        ServiceController<PixelFilterService> service = AppHarness.runStartedService();

        // Now inside the range draws the tint, while ranges wholly later or earlier today do not.
        assertEquals(100, tintAlphaWithRange(service, -60, 60));
        assertEquals(0, tintAlphaWithRange(service, 60, 120));
        assertEquals(0, tintAlphaWithRange(service, -120, -60));
        // A start after the end wraps past midnight. Here the range runs from an hour ahead round
        // to an hour ago, which leaves now outside.
        assertEquals(0, tintAlphaWithRange(service, 60, -60));
        // A start equal to the end, both at now, still draws the tint.
        assertEquals(100, tintAlphaWithRange(service, 0, 0));
    }

    /** Sets a wallpaper of one colour. */
    private static void setWallpaper(int color) throws Exception {
        // The bitmap is 4 x 4 of one colour, so any pixel read back gives that colour.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        WallpaperManager.getInstance(AppHarness.app()).setBitmap(bitmap);
    }

    /** The first pixel of the wallpaper. */
    private static int wallpaperPixel() {
        // Reads the bitmap the wallpaper shadow stored for the system wallpaper.
        return shadowOf(WallpaperManager.getInstance(AppHarness.app())).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0);
    }

    @Test
    public void blackWallpaperReplacesTheWallpaperWhileTheFilterIsOnAndTheCopyComesBack() throws Exception {
        setWallpaper(Color.RED);
        // The wallpaper copy is kept in external storage under this name, and turning the black
        // wallpaper on writes it.
        File copy = new File(Environment.getExternalStorageDirectory(), "pixoff_wallpaper.png");
        PixelFilterActivity activity = AppHarness.launchMain();

        activity.findViewById(R.id.enableWallPaperSwitch).performClick();
        ServiceController<PixelFilterService> service = switchFilterOn(activity);

        assertTrue(copy.exists());
        // While the filter runs with the option on, the wallpaper is replaced by black.
        assertEquals(Color.BLACK, wallpaperPixel());

        activity.findViewById(R.id.enableWallPaperSwitch).performClick();
        // Turning the option off puts the copy back as the wallpaper. That runs as background
        // work, which is finished before reading.
        AppHarness.finishBackgroundWork();
        assertEquals(Color.RED, wallpaperPixel());

        AppHarness.release(seekBar(activity, R.id.wallpaperBatteryLowSeekBar), 40);
        assertEquals(40, (int) AppHarness.config().whenBattLowBlackWallpaper);
        // The checkbox label ends with the threshold just set.
        assertTrue(AppHarness.text(activity, R.id.wallpaperBatteryLowCheckBox).endsWith("(<40%)"));

        // Tapping the thumbnail takes the current wallpaper as the new copy.
        setWallpaper(Color.BLUE);
        activity.findViewById(R.id.restoreImageView).performClick();
        AppHarness.finishBackgroundWork();
        // The copy is decoded straight from disk to check that it now holds the blue wallpaper.
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(copy.getPath()).getPixel(0, 0));
    }

    @Test
    public void anEmptyWallpaperCopyStillOpensTheScreen() throws Exception {
        // As on a device, a file with no image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // An empty file is written where the screen reads the copy when it opens.
        new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "pixoff_wallpaper.png")).close();

        PixelFilterActivity activity = AppHarness.launchMain();

        // The screen still opens, and the thumbnail is left without a drawable.
        assertNull(((ImageView) activity.findViewById(R.id.restoreImageView)).getDrawable());
    }

    @Test
    public void blackWallpaperOnLowBatteryFollowsTheLevelAtEachStart() throws Exception {
        setWallpaper(Color.RED);
        ConfigDomain config = AppHarness.config();
        config.pixelFilter_Active = 1;
        config.enableBlackWallpaper = true;
        config.startIfBattLowBlackWallpaper = true;
        AppHarness.save(config);
        PixelFilterHelper.startPixelFilterService(AppHarness.app());
        ServiceController<PixelFilterService> service = AppHarness.runStartedService();
        // Before any battery level is sent, starting the service leaves the red wallpaper in
        // place.
        assertEquals(Color.RED, wallpaperPixel());

        // A level one under the threshold is sent sticky, so it is still there to be read at the
        // next start.
        AppHarness.app().sendStickyBroadcast(AppHarness.battery(config.whenBattLowBlackWallpaper - 1));
        PixelFilterHelper.startPixelFilterService(AppHarness.app());
        // The restart checks the level again and now blackens the wallpaper.
        AppHarness.deliverNextStart(service);

        assertEquals(Color.BLACK, wallpaperPixel());
    }

    /** The windows on the screen. */
    private static int windowCount() {
        WindowManager windowManager = (WindowManager) AppHarness.app().getSystemService(Context.WINDOW_SERVICE);
        // Counts the views Robolectric's window manager holds, overlay and blackout windows
        // included.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size();
    }

    @Test
    public void proximityBlackoutCoversTheScreenAfterTheDelayWhileNear() {
        SensorManager sensorManager = (SensorManager) AppHarness.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A proximity sensor is registered so the service can find one and listen to it.
        shadowOf(sensorManager).addSensor(proximity);
        PixelFilterActivity activity = AppHarness.launchMain();

        activity.findViewById(R.id.enableProximitySwitch).performClick();
        AppHarness.release(seekBar(activity, R.id.delaySeekBar), 3);
        assertEquals(3, (int) AppHarness.config().timeProximity);
        ServiceController<PixelFilterService> service = switchFilterOn(activity);
        // The count with the overlay showing is the base that the blackout windows are measured
        // from.
        int windows = windowCount();

        // The service listens through the shared Utilities.sensorHelper.
        assertTrue(shadowOf(sensorManager).hasListener(Utilities.sensorHelper, proximity));
        // A reading of 0 is near.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two seconds into the three-second delay nothing is added. At three seconds the blackout
        // adds two windows.
        assertEquals(windows, windowCount());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(windows + 2, windowCount());

        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        // A far reading of 5 removes the blackout at once, with no delay.
        assertEquals(windows, windowCount());

        // A second near reading during the delay starts it again and gives one blackout.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second near reading one second in restarts the delay. Three seconds later there is one
        // blackout of two windows, not two blackouts.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(windows + 2, windowCount());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        assertEquals(windows, windowCount());

        // A blackout still waiting when the service goes is dropped with it.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        // Destroying the service while a blackout is pending removes the overlay, so the count
        // falls one below the base. The pending blackout never adds its windows.
        service.destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(windows - 1, windowCount());
    }

    @Test
    public void aBlackoutTheSystemRefusesDoesNotStopTheApp() {
        ConfigDomain config = AppHarness.config();
        config.pixelFilter_Active = 1;
        config.enableProximity = true;
        AppHarness.save(config);
        // This window manager throws BadTokenException on every call, as when the system refuses
        // the window.
        final WindowManager refusing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class},
                (proxy, method, args) -> {
                    throw new WindowManager.BadTokenException("permission denied for this window type");
                });
        // The helper is set up directly with a context that hands out the refusing window manager
        // and the usual services otherwise.
        SensorHelper sensorHelper = new SensorHelper();
        sensorHelper.inicialize(new ContextWrapper(AppHarness.app()) {
            @Override
            public Object getSystemService(String name) {
                return Context.WINDOW_SERVICE.equals(name) ? refusing : super.getSystemService(name);
            }
        });

        sensorHelper.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY), new float[]{0f}).build());
        // The looper runs past the delay so the blackout is tried. The test passes if no exception
        // comes out of it.
        ShadowLooper.idleMainLooper(config.timeProximity, TimeUnit.SECONDS);
    }

    @Test
    public void notificationOptionsRepostOrCancelTheNotification() {
        PixelFilterActivity activity = AppHarness.launchMain();
        ServiceController<PixelFilterService> service = switchFilterOn(activity);
        // Starts so far are cleared so each deliverNextStart takes the start that a tap asks for.
        shadowOf(AppHarness.app()).clearStartedServices();

        AppHarness.tap(activity, R.id.displayNotificationCheckBox);
        assertFalse(AppHarness.config().displayNotification);
        // Unticking cancels the notification at once, and the restart does not post it again.
        assertEquals(0, shadowOf(notifications()).size());
        AppHarness.deliverNextStart(service);
        assertEquals(0, shadowOf(notifications()).size());

        AppHarness.tap(activity, R.id.displayNotificationCheckBox);
        AppHarness.deliverNextStart(service);
        assertEquals(1, shadowOf(notifications()).size());

        AppHarness.tap(activity, R.id.displayIconNotificationCheckBox);
        AppHarness.deliverNextStart(service);
        // The icon option keeps the notification but posts it at minimum priority.
        assertEquals(Notification.PRIORITY_MIN, shadowOf(notifications()).getAllNotifications().get(0).priority);
    }

    @Test
    public void brightnessSliderWritesTheSystemBrightness() throws Exception {
        PixelFilterActivity activity = AppHarness.launchMain();

        // Setting the progress from code is enough: the value is written to the system setting
        // without a touch.
        seekBar(activity, R.id.brightnessSeekBar).setProgress(77);

        assertEquals(77, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    /** The watcher alarm the service set, or null. */
    private static ShadowAlarmManager.ScheduledAlarm watcherAlarm() {
        // The watcher is the one broadcast alarm. The night tint alarms start the service instead.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).isBroadcastIntent()) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void antiUnevenWearRestartsTheFilterOnItsPeriodWithTheOtherOffset() {
        ConfigDomain config = AppHarness.config();
        config.typeFilter = PixelFilterEngine.TypeFilter.COLUMNS;
        AppHarness.save(config);
        PixelFilterActivity activity = AppHarness.launchMain();

        // Progress 0 saves period 1, which is labelled as one second.
        AppHarness.release(seekBar(activity, R.id.unevenWearSeekBar), 0);
        assertEquals(1, (int) AppHarness.config().unevenWearPeriod);
        assertEquals(" (1 second)", AppHarness.text(activity, R.id.unwearTextView));
        ServiceController<PixelFilterService> service = switchFilterOn(activity);
        // The first overlay pixel before the watcher fires, kept to compare with the pixel after.
        int firstPixel = AppHarness.overlayPixel();

        ShadowAlarmManager.ScheduledAlarm alarm = watcherAlarm();
        // Firing the watcher sends its broadcast. Its work is finished and the restart it asks for
        // is delivered, which draws the tile with the other offset.
        shadowOf(alarms()).fireAlarm(alarm);
        AppHarness.finishBackgroundWork();
        AppHarness.deliverNextStart(service);

        // Columns at density 7 is B W: the other offset swaps the two.
        assertTrue(firstPixel != AppHarness.overlayPixel());
    }

    @Test
    public void unevenWearPeriodsSetTheWatcherAlarm() {
        ConfigDomain config = AppHarness.config();
        config.pixelFilter_Active = 1;
        AppHarness.save(config);
        PixelFilterHelper.startPixelFilterService(AppHarness.app());
        ServiceController<PixelFilterService> service = AppHarness.runStartedService();
        // Each pair is a saved period and the least delay in milliseconds the watcher alarm must
        // be set ahead by. A delay up to one second longer is accepted.
        int[][] periods = {{1, 5000}, {2, 30000}, {3, 60000}, {6, 1200000}, {8, 3600000}, {9, 600000}};

        for (int[] period : periods) {
            config.unevenWearPeriod = period[0];
            AppHarness.save(config);
            PixelFilterHelper.startPixelFilterService(AppHarness.app());
            // Now is taken before the start is delivered, so the measured delay is never shorter
            // than the one the service sets.
            long now = System.currentTimeMillis();
            AppHarness.deliverNextStart(service);
            long delay = watcherAlarm().triggerAtTime - now;
            assertTrue(period[0] + " gave " + delay, delay >= period[1] && delay < period[1] + 1000);
        }
    }

    @Test
    public void batteryLowOptionFollowsTheLevelOnTheScreenAndInTheReceiver() throws Exception {
        AppHarness.becomePremium();
        // A sticky level of 20 is what the screen and the battery rule read as the current level.
        AppHarness.app().sendStickyBroadcast(AppHarness.battery(20));
        PixelFilterActivity activity = AppHarness.launchMain();

        // With the option off a new threshold is kept, and applied once the option is ticked.
        AppHarness.release(seekBar(activity, R.id.batteryLowSeekBar), 35);
        // With the option off, moving the bar only saves and labels the threshold; no service is
        // started.
        assertEquals(35, (int) AppHarness.config().whenBatteryLow);
        assertTrue(AppHarness.text(activity, R.id.startBatteryLowCheckBox).endsWith("(<35%)"));
        assertNull(shadowOf(AppHarness.app()).getNextStartedService());

        // Ticking the option while 20 is below 35 turns the filter on and starts it, and also
        // ticks start at boot.
        AppHarness.tap(activity, R.id.startBatteryLowCheckBox);

        ConfigDomain config = AppHarness.config();
        assertTrue(config.startIfBatteryLow);
        assertEquals(35, (int) config.whenBatteryLow);
        assertTrue(((CheckBox) activity.findViewById(R.id.bootCheckBox)).isChecked());
        assertEquals(1, (int) config.pixelFilter_Active);
        assertEquals(PixelFilterService.class.getName(), shadowOf(AppHarness.app()).getNextStartedService().getComponent().getClassName());

        // At the threshold the battery is not low.
        AppHarness.release(seekBar(activity, R.id.batteryLowSeekBar), 20);
        // Lowering the threshold to the current level turns the filter off and stops its service.
        assertEquals(20, (int) AppHarness.config().whenBatteryLow);
        assertEquals(0, (int) AppHarness.config().pixelFilter_Active);
        assertTrue(shadowOf(AppHarness.app()).getNextStoppedService() != null);

        AppHarness.app().sendBroadcast(AppHarness.battery(19));
        // The broadcast's work is finished before reading. 19 is below 20, so the filter is on
        // again.
        AppHarness.finishBackgroundWork();
        assertEquals(1, (int) AppHarness.config().pixelFilter_Active);
        assertTrue(shadowOf(AppHarness.app()).getNextStartedService() != null);
    }

    @Test
    public void batteryReceiverActsOnlyWhenTheRuleChangesTheFilter() {
        ConfigDomain config = AppHarness.config();
        // The receiver is called directly, so these checks depend only on the saved rule and the
        // level passed in.
        BatteryLevelReceiver receiver = new BatteryLevelReceiver();

        // With the option off, even level 5 changes nothing.
        receiver.onReceive(AppHarness.app(), AppHarness.battery(5));
        assertEquals(0, (int) AppHarness.config().pixelFilter_Active);

        config.startIfBatteryLow = true;
        AppHarness.save(config);
        // Level 30 is not below the stored threshold. The filter is already off, so no stop is
        // sent either.
        receiver.onReceive(AppHarness.app(), AppHarness.battery(30));
        assertEquals(0, (int) AppHarness.config().pixelFilter_Active);
        assertNull(shadowOf(AppHarness.app()).getNextStoppedService());

        // Level 29 is below the threshold, so the filter is saved as on and its service started.
        receiver.onReceive(AppHarness.app(), AppHarness.battery(29));
        assertEquals(1, (int) AppHarness.config().pixelFilter_Active);
        assertTrue(shadowOf(AppHarness.app()).getNextStartedService() != null);
        // A lower level while the filter is already on sends no second start.
        receiver.onReceive(AppHarness.app(), AppHarness.battery(10));
        assertNull(shadowOf(AppHarness.app()).getNextStartedService());

        // Back at 30, the filter is saved as off and stopped.
        receiver.onReceive(AppHarness.app(), AppHarness.battery(30));
        assertEquals(0, (int) AppHarness.config().pixelFilter_Active);
        assertTrue(shadowOf(AppHarness.app()).getNextStoppedService() != null);
    }
}
