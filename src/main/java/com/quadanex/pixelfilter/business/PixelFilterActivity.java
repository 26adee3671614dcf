/*
 * Main settings screen of the pixel filter. Every widget is tied to one stored configuration row
 * with id 1, read and written through ConfigDataAccess. updateUI copies that row into the tabbed
 * widgets. Each listener reads the row again, changes one field and writes it back, then redraws
 * the preview, reschedules alarms, or starts or stops the filter service through
 * PixelFilterHelper. The onUpdate flag lets guarded listeners ignore changes that updateUI makes
 * itself, and onUpdateTest keeps to one TestPixelFilterAsync preview at a time. A launch carrying
 * one of four boolean extras only relays a broadcast and finishes without building the screen.
 */
package com.quadanex.pixelfilter.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quadanex.pixelfilter.R;
import com.quadanex.pixelfilter.business.global.Utilities;
import com.quadanex.pixelfilter.dataaccess.ConfigDataAccess;
import com.quadanex.pixelfilter.domain.ConfigDomain;

import java.io.File;

/**
 * Activity that owns the battery receiver registration. onCreate either finishes at once for a
 * shortcut extra, or inflates the layout and wires every widget before calling updateUI and then
 * drawing a separate preview.
 */
public class PixelFilterActivity extends Activity {

    /**
     * Night filter color channels. Their positions are saved to nightFilter_Red, nightFilter_Green
     * and nightFilter_Blue only when a drag is released. updateUI sets them from the stored row.
     */
    public SeekBar redSeekBar, greenSeekBar, blueSeekBar;

    private Handler bgHandler;
    /**
     * Last wallpaper bitmap. Worker threads in saveWallpaper and in the updateUI load task write
     * it, and their onPostExecute steps read it to build the thumbnail. It stays null until a
     * decode or a copy succeeds.
     */
    private Bitmap background;
    /**
     * Most recent preview task. It is only assigned while onUpdateTest is false, so a second task
     * is not created before the first has reported back.
     */
    private TestPixelFilterAsync testPixelFilterAsync;
    private WallpaperManager wallpaperManager;

    /**
     * Handles for the wallpaper AsyncTasks. restoreWallpaper and saveWallpaper both store their
     * task in saveBg_AsyncTask, and updateUI stores its thumbnail loader in updateBg_AsyncTask.
     */
    private AsyncTask saveBg_AsyncTask, restoreBg_AsyncTask, updateBg_AsyncTask;
    /**
     * Set in onCreate when the launch intent carries one of the shortcut extras. While it is true,
     * onCreate skips setContentView and all widget wiring.
     */
    private boolean stopGeneral = false;
    private BatteryLevelReceiver batteryLevelReceiver;
    /**
     * Sticky ACTION_BATTERY_CHANGED intent returned when onCreate registers the receiver. updateUI
     * and the battery listeners read its "level" extra, with a default of 100, so a missing extra
     * counts as a full battery and never triggers auto-start.
     */
    public static Intent batteryStatusIntent;

    /**
     * Request code sent with the overlay permission screen. onActivityResult ignores results that
     * carry any other code.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;

    // Tabs
    private TabHost tabHost;
    /**
     * The five tabs are added in this order in onCreate. The title-styling code reaches them by
     * position 0 to 4, so adding, removing or reordering a tab means changing those lookups as
     * well.
     */
    private TabHost.TabSpec filterTabSpec;
    private TabHost.TabSpec colorTabSpec;
    private TabHost.TabSpec wallpaperTabSpec;
    private TabHost.TabSpec proximityTabSpec;
    private TabHost.TabSpec optionsTabSpec;

    // On/Off Filter
    private SeekBar delaySeekBar;
    /**
     * Proximity delay label. It shows the raw seek bar progress during a drag and the stored
     * timeProximity after updateUI.
     */
    private TextView delayValueTextView;
    /**
     * Filled by the preview callback with the on-pixel percentage of the full-screen pattern.
     */
    private ProgressBar barProgressBar;
    private CheckBox startBatteryLowCheckBox;
    private SeekBar batteryLowSeekBar;
    private Switch enableProximitySwitch;
    private CheckBox bootCheckBox;
    private ToggleButton enableFilterToggleButton;
    public LinearLayout erebusLinearLayout;
    public LinearLayout sleepyLinearLayout;

    // Night
    public Switch enableNightColorFilterSwitch;
    public Switch enableWallPaperSwitch;
    public ImageButton groupImageButton;
    public SeekBar alphaSeekBar;
    public CheckBox enableTimerRangeCheckBox;
    public SeekBar iniHourSeekBar;
    public TextView iniHourTextView;
    public SeekBar endHourSeekBar;
    public TextView endHourTextView;
    /**
     * Both notification checkboxes check onUpdate, so updateUI can set them without cancelling the
     * notification or restarting the service.
     */
    private CheckBox displayNotificationCheckBox;
    private CheckBox displayIconNotificationCheckBox;
    public SeekBar brightnessSeekBar;
    public ImageView iconImageView;
    public Button customButton;

    public ImageView quadanexImageButton;
    public ImageView restoreImageView;
    public ImageButton rateImageButton;

    private LinearLayout testLinearLayout;
    private TextView widthHeightTextView;
    private TextView pixelOnPercentTextView;
    private TextView pixelOffPercentTextView;
    private TextView pixelOnOffTextView;
    private LinearLayout selectTypeColumnsLinearLayout;
    private LinearLayout selectTypeRowsLinearLayout;
    private LinearLayout selectTypeGridLinearLayout;
    private LinearLayout selectTypeMeshLinearLayout;
    private LinearLayout selectTypeCustomLinearLayout;
    private RadioGroup densityRadioGroup;
    private SeekBar sizePixelsOffSeekBar;
    /**
     * Kept so the density radio group can call its onStopTrackingTouch directly. This reuses the
     * save step and the density limit without a user drag.
     */
    private SeekBar.OnSeekBarChangeListener sizePixelsOffListener;
    private TextView valueDensityTextView;
    private LinearLayout pixelfilterSCLinearlayout;
    private LinearLayout nightmodeSCLinearlayout;
    private LinearLayout algorithmSCLinearlayout;
    private LinearLayout densitySCLinearLayout;


    /**
     * Uneven wear controls. The checkbox stores a flag, and the seek bar stores a period code one
     * higher than its progress.
     */
    public CheckBox unevenWearCheckBox;
    private CheckBox reverseCheckBox;
    public SeekBar unevenWearSeekBar;
    private TextView unwearTextView;

    /**
     * Black wallpaper low-battery option. The checkbox stores startIfBattLowBlackWallpaper, and
     * the seek bar sets the threshold shown in the checkbox text.
     */
    public CheckBox wallpaperBatteryLowCheckBox;
    public SeekBar wallpaperBatteryLowSeekBar;

    /**
     * True while updateUI copies the stored row into widgets. setChecked and setProgress fire
     * change listeners, so listeners that check this flag skip their reads and writes.
     * setTestPixelFilter also does nothing while it is set.
     */
    public boolean onUpdate = false;
    /**
     * True from the start of a preview task until its callback runs. setTestPixelFilter calls made
     * in that window are dropped rather than queued, so the preview keeps the settings of the call
     * that started the task.
     */
    private Boolean onUpdateTest = false;

    /**
     * Shows a toast, then on a worker thread decodes the saved pixoff_wallpaper.png copy and sets
     * it as the system wallpaper. Without a saved copy nothing changes. Any decode or
     * WallpaperManager exception is swallowed, so callers get no sign of failure.
     */
    private void restoreWallpaper() {
        Toast.makeText(getBaseContext(), R.string.refreshwallpaper, Toast.LENGTH_LONG).show();

        saveBg_AsyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    // Read image
                    File file = new File(Environment.getExternalStorageDirectory() + File.separator + "pixoff_wallpaper.png");
                    if (file.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Requests 32-bit ARGB pixels for the decoded copy before it is handed to
                        // WallpaperManager.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        // Restore wallpaper
                        wallpaperManager.setBitmap(bitmap);
                    }
                } catch (Exception e) {
                }
                // The task has no result; onPostExecute is not overridden, so nothing on screen
                // changes apart from the toast already shown.
                return null;
            }
        };
        saveBg_AsyncTask.execute();
    }

    /**
     * Copies the current system wallpaper to pixoff_wallpaper.png on a worker thread, then
     * refreshes the thumbnail from background on the main thread. With force true the copy is
     * always rewritten. With force false it is written only when no copy exists yet, so an
     * existing copy is kept however the wallpaper changes later.
     */
    private void saveWallpaper(final Boolean force) {
        saveBg_AsyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    // Forced path, taken for taps on the thumbnail: the current wallpaper replaces
                    // any saved copy. Exceptions from the first save reach the outer catch and end
                    // the background step silently.
                    if (force) {
                        Utilities.savebitmap(Utilities.convertToBitmap(wallpaperManager.getDrawable()), "pixoff_wallpaper.png");
                        // background is filled here so that onPostExecute has a bitmap to scale.
                        // On the non-forced path, when the file already exists, background keeps
                        // whatever an earlier load left in it.
                        background = Utilities.convertToBitmap(wallpaperManager.getDrawable());
                        try {
                            Utilities.savebitmap(background, "pixoff_wallpaper.png");
                        } catch (Exception e) {
                            Log.e("ERROR", e.getMessage());
                        }
                    } else {
                        // Check if exist
                        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "pixoff_wallpaper.png");
                        // Only a missing copy is created, so a non-forced call never overwrites
                        // the first saved wallpaper.
                        if (file != null && !file.exists()) {
                            Utilities.savebitmap(Utilities.convertToBitmap(wallpaperManager.getDrawable()), "pixoff_wallpaper.png");
                            background = Utilities.convertToBitmap(wallpaperManager.getDrawable());
                            try {
                                Utilities.savebitmap(background, "pixoff_wallpaper.png");
                            } catch (Exception e) {
                                Log.e("ERROR", e.getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Runs on the main thread. If background is still null, the scale call throws and
                // the catch leaves the thumbnail as it was.
                try {
                    // Resize
                    // Thumbnail is a 100 dp square without filtering, so the wallpaper's aspect
                    // ratio is not kept. For example, 100 dp at density 2.0 gives 200 x 200 px.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(background, Utilities.convertDpToPixel(100, getBaseContext()), Utilities.convertDpToPixel(100, getBaseContext()), false);

                    // Set in ImageView
                    restoreImageView.setImageBitmap(scaledBitmap);
                } catch (Exception e) {
                }
            }
        };
        saveBg_AsyncTask.execute();
    }

    /**
     * Starts one preview task for the given configuration, sized to the measured preview box,
     * unless updateUI is running or a preview is already in flight. The callback either paints the
     * tiled pattern into the preview box when the filter is off, or calls startPixelFilterService
     * when it is on. It then fills the statistics labels and clears onUpdateTest, which lets the
     * next request start a new task.
     */
    private void setTestPixelFilter(final ConfigDomain configDomain) {

        if (!onUpdate) {
            if (!onUpdateTest) {

                onUpdateTest = true;

                // The preview box's measured size is taken now and passed to the task. Android
                // reports 0 for both values before the first layout pass.
                testPixelFilterAsync = new TestPixelFilterAsync(PixelFilterActivity.this, configDomain, testLinearLayout.getMeasuredWidth(), testLinearLayout.getMeasuredHeight(), new AsyncResponse() {
                    @Override
                    public void processFinish(PixelFilterInfo pixelFilterInfResultTest, PixelFilterInfo pixelFilterInfoResult) {

                        // Set pixelfilter TEST
                        if (configDomain.pixelFilter_Active == 0) {
                            PixelFilterEngine pixelFilterEngine = new PixelFilterEngine(getBaseContext());
                            // The cast expects getDrawablePixelFilter to return a BitmapDrawable.
                            // REPEAT tiling in both directions lets one pattern tile fill the
                            // whole preview box.
                            BitmapDrawable bd = (BitmapDrawable) pixelFilterEngine.getDrawablePixelFilter(pixelFilterInfResultTest);
                            bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            testLinearLayout.setBackground(bd);
                        } else {
                            PixelFilterHelper.startPixelFilterService(getBaseContext());
                        }

                        // The statistics come from the full-screen info, not the preview one, so
                        // they describe the display at its real pixel size.
                        pixelOnPercentTextView.setText(pixelFilterInfoResult.getPercentageOnPixels() + "%");
                        pixelOffPercentTextView.setText(pixelFilterInfoResult.getPercentageOffPixels() + "%");
                        // Progress holds the on-pixel percentage; for example, a pattern that
                        // keeps three of every four pixels lit shows 75.
                        barProgressBar.setProgress(pixelFilterInfoResult.getPercentageOnPixels());
                        widthHeightTextView.setText(pixelFilterInfoResult.getWidthPixels() + " x " + pixelFilterInfoResult.getHeightPixels());
                        pixelOnOffTextView.setText(pixelFilterInfoResult.getTotalOnPixels() + " / " + pixelFilterInfoResult.getTotalOffPixels());

                        // Cleared last. Until this line runs, any other setTestPixelFilter call is
                        // ignored.
                        onUpdateTest = false;
                    }
                });
                testPixelFilterAsync.execute();
            }
        }
    }

    /**
     * UI
     */
    private void updateUI() {

        // The body runs only when onUpdate is false, and onUpdate stays true until the last line.
        // Listeners fired by the setChecked and setProgress calls below can then tell the change
        // came from here, and nested updateUI calls from listeners without their own check return
        // at once.
        if (!onUpdate) {
            onUpdate = true;

            // Get configuration
            ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
            ConfigDomain configDomain = new ConfigDomain();
            configDomain.id = 1;
            // getItem returns the stored row, or null when there is none. The block that fills the
            // widgets runs only for a stored row.
            configDomain = configDataAccess.getItem(configDomain);
            if (configDomain != null) {

                // Read wallpaper. if no exists then create
                final File fileWallPaperCurrent = new File(Environment.getExternalStorageDirectory() + File.separator + "pixoff_wallpaper.png");
                // An existing copy is decoded off the main thread and shown as the thumbnail.
                // Without one, saveWallpaper(false) makes the first copy from the current
                // wallpaper and shows that instead.
                if (fileWallPaperCurrent.exists()) {
                    // Set in ImageView

                    updateBg_AsyncTask = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] objects) {
                            // Read
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // Runs on a worker thread and only writes background. The views are
                            // touched in onPostExecute on the main thread.
                            background = BitmapFactory.decodeFile(fileWallPaperCurrent.getAbsolutePath(), options);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            // An empty or corrupt copy decodes to null: the thumbnail stays as it is.
                            if (background == null)
                                return;
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(background, Utilities.convertDpToPixel(100, getBaseContext()), Utilities.convertDpToPixel(100, getBaseContext()), false);

                            // Set in ImageView
                            restoreImageView.setImageBitmap(scaledBitmap);
                        }
                    };
                    updateBg_AsyncTask.execute();

                } else {
                    saveWallpaper(false);
                }

                // Whenever the screen refreshes with the filter off and black wallpaper on, the
                // saved copy is put back as the system wallpaper.
                if (configDomain.pixelFilter_Active == 0 && configDomain.enableBlackWallpaper) {
                    // Restore wallpaper
                    restoreWallpaper();
                }

                // These setProgress calls fire the color listeners' onProgressChanged, which are
                // empty. Saving happens only on onStopTrackingTouch, which programmatic changes do
                // not fire.
                redSeekBar.setProgress(configDomain.nightFilter_Red);
                greenSeekBar.setProgress(configDomain.nightFilter_Green);
                blueSeekBar.setProgress(configDomain.nightFilter_Blue);
                alphaSeekBar.setProgress(configDomain.nightFilter_Alpha);
                bootCheckBox.setChecked(configDomain.startOnBoot);
                displayNotificationCheckBox.setChecked(configDomain.displayNotification);
                displayIconNotificationCheckBox.setChecked(configDomain.displayIconNotification);
                startBatteryLowCheckBox.setChecked(configDomain.startIfBatteryLow);
                // The label carries the threshold; a stored whenBatteryLow of 20 reads as the text
                // followed by " (<20%)".
                startBatteryLowCheckBox.setText(getString(R.string.Auto_enable_if_low_battery) + " (<" + configDomain.whenBatteryLow + "%)");
                batteryLowSeekBar.setProgress(configDomain.whenBatteryLow);
                // The wallpaper switch's listener has no onUpdate check. If the stored flag
                // differs from the switch, this call runs it: it saves the same flag and then
                // either restores the wallpaper or shows the refresh toast.
                enableWallPaperSwitch.setChecked(configDomain.enableBlackWallpaper);

                wallpaperBatteryLowCheckBox.setChecked(configDomain.startIfBattLowBlackWallpaper);
                wallpaperBatteryLowCheckBox.setText(getString(R.string.Only_enable_if_low_battery) + " (<" + configDomain.whenBattLowBlackWallpaper + "%)");
                wallpaperBatteryLowSeekBar.setProgress(configDomain.whenBattLowBlackWallpaper);

                // The timer checkbox's listener has no onUpdate check. If the stored flag differs
                // from the box, this call runs it, which also goes through showOnlyInPRO.
                enableTimerRangeCheckBox.setChecked(configDomain.enableTimeRangeNightFilter);

                // Enable seekBars only with time range
                iniHourSeekBar.setEnabled(configDomain.enableTimeRangeNightFilter);
                endHourSeekBar.setEnabled(configDomain.enableTimeRangeNightFilter);

                enableNightColorFilterSwitch.setChecked(configDomain.enableNightColorFilter);
                enableProximitySwitch.setChecked(configDomain.enableProximity);

                // The progress is minutes since midnight. For example, 1290 gives 21:30 and 0
                // gives 00:00.
                int hour = configDomain.iniTimeRangeNightFilter / 60;
                int minute = configDomain.iniTimeRangeNightFilter % 60;
                // Zero padding keeps two digits per field; minute 5 of hour 7 shows as 07:05.
                String ini = String.format("%02d", hour) + ":" + String.format("%02d", minute);
                iniHourTextView.setText(ini);
                iniHourSeekBar.setProgress(configDomain.iniTimeRangeNightFilter);

                // Same minutes-since-midnight conversion for the end of the range; 1439 gives 23
                // and 59, shown as 23:59.
                int hourEnd = configDomain.endTimeRangeNightFilter / 60;
                int minuteEnd = configDomain.endTimeRangeNightFilter % 60;
                String endTime = String.format("%02d", hourEnd) + ":" + String.format("%02d", minuteEnd);
                endHourTextView.setText(endTime);
                endHourSeekBar.setProgress(configDomain.endTimeRangeNightFilter);

                unevenWearCheckBox.setChecked(configDomain.unevenWear);
                // Maps the stored period code 1 to 8 onto a label, from one second up to one hour.
                // Any other code leaves the label empty, and the text view then shows " ()".
                String periodUnwearValue = "";
                if (configDomain.unevenWearPeriod == 1) {
                    periodUnwearValue = getString(R.string.second_1);
                } else if (configDomain.unevenWearPeriod == 2) {
                    periodUnwearValue = getString(R.string.seconds_30);
                } else if (configDomain.unevenWearPeriod == 3) {
                    periodUnwearValue = getString(R.string.minute_1);
                } else if (configDomain.unevenWearPeriod == 4) {
                    periodUnwearValue = getString(R.string.minutes_5);
                } else if (configDomain.unevenWearPeriod == 5) {
                    periodUnwearValue = getString(R.string.minutes_10);
                } else if (configDomain.unevenWearPeriod == 6) {
                    periodUnwearValue = getString(R.string.minutes_20);
                } else if (configDomain.unevenWearPeriod == 7) {
                    periodUnwearValue = getString(R.string.minutes_30);
                } else if (configDomain.unevenWearPeriod == 8) {
                    periodUnwearValue = getString(R.string.hour_1);
                }
                unwearTextView.setText(" (" + periodUnwearValue + ")");

                // The seek bar is zero-based: period 1 sits at progress 0 and period 8 at progress
                // 7.
                unevenWearSeekBar.setProgress(configDomain.unevenWearPeriod - 1);

                // When auto-start on low battery is on, every refresh checks it again. The filter
                // is switched on below the threshold and off at or above it, and the result is
                // saved before the toggle is set.
                if (configDomain.startIfBatteryLow) {
                    // Read battery status
                    int level = batteryStatusIntent.getIntExtra("level", 100);
                    // Strict comparison: with whenBatteryLow 20, level 19 starts the filter and
                    // level 20 stops it.
                    if (level < configDomain.whenBatteryLow) {
                        // Start PixelFilter
                        configDomain.pixelFilter_Active = 1;
                        configDataAccess.setItem(configDomain);
                        PixelFilterHelper.startPixelFilterService(getBaseContext());
                    } else {
                        configDomain.pixelFilter_Active = 0;
                        configDataAccess.setItem(configDomain);
                        PixelFilterHelper.stopPixelFilterService(getBaseContext());
                    }
                }

                // Set after the battery decision, so the toggle shows the final active state. Its
                // listener checks onUpdate and therefore neither saves nor starts anything here.
                enableFilterToggleButton.setChecked(configDomain.pixelFilter_Active == 1);
                // Pixel Filter
                sizePixelsOffSeekBar.setProgress(configDomain.sizePixelsOff);
                valueDensityTextView.setText("(" + configDomain.sizePixelsOff + ")");

                // All five type tiles are cleared first, and the switch then highlights exactly
                // one. A type outside the five cases highlights the Grid tile.
                selectTypeColumnsLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                selectTypeRowsLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                selectTypeGridLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                selectTypeMeshLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                selectTypeCustomLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                switch (configDomain.typeFilter) {
                    case COLUMNS:
                        selectTypeColumnsLinearLayout.setBackgroundResource(android.R.color.holo_blue_dark);
                        break;
                    case ROWS:
                        selectTypeRowsLinearLayout.setBackgroundResource(android.R.color.holo_blue_dark);
                        break;
                    case GRID:
                        selectTypeGridLinearLayout.setBackgroundResource(android.R.color.holo_blue_dark);
                        break;
                    case MESH:
                        selectTypeMeshLinearLayout.setBackgroundResource(android.R.color.holo_blue_dark);
                        break;
                    case CUSTOM:
                        selectTypeCustomLinearLayout.setBackgroundResource(android.R.color.holo_blue_dark);
                        break;
                    default:
                        selectTypeGridLinearLayout.setBackgroundResource(android.R.color.holo_blue_dark);
                        break;
                }
            }

            // Brightness
            int brightness = 0;
            // Reads the current system brightness. If the setting is missing, the slider is set to
            // 0.
            try {
                brightness = Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // If this moves the slider, its listener writes the same value straight back to the
            // system brightness setting.
            brightnessSeekBar.setProgress(brightness);

            // timeProximity is a boxed Integer; its text goes into the delay label unchanged.
            delaySeekBar.setProgress(configDomain.timeProximity);
            delayValueTextView.setText(configDomain.timeProximity.toString());

            setTestPixelFilter(configDomain);
            onUpdate = false;
        }
    }

    /**
     * Draw over apps permission
     */
    public void getOverlayPermission() {
        // Before Android M the overlay permission is granted with the app, so only M and later
        // open the system screen for this package. The answer comes back through onActivityResult
        // with OVERLAY_PERMISSION_REQ_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if Android M or higher
            if (!Settings.canDrawOverlays(this)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(myIntent, OVERLAY_PERMISSION_REQ_CODE);
            }
        }
    }

    // Check access to Draw over apps
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; the permission is checked again with canDrawOverlays. When it is
        // granted, the filter is marked active, saved and started, and the toggle is set on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
                if (Settings.canDrawOverlays(this)) {

                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDomain != null) {
                        // Set color transparent
                        testLinearLayout.setBackgroundColor(Color.TRANSPARENT);

                        // Start service
                        configDomain.pixelFilter_Active = 1;
                        configDataAccess.setItem(configDomain);
                        // Setting the toggle on just after this also fires its listener with b
                        // true. Because the permission is now granted, the listener saves the
                        // active flag and starts the service a second time.
                        PixelFilterHelper.startPixelFilterService(getBaseContext());

                        // Toggle On
                        enableFilterToggleButton.setChecked(true);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A shortcut launch finishes in onCreate before the receiver is created, so
     * batteryLevelReceiver is still null then and there is nothing to unregister.
     */
    @Override
    protected void onDestroy() {
        // The battery receiver that onCreate registered on the application context goes with
        // this screen.
        if (batteryLevelReceiver != null)
            getApplicationContext().unregisterReceiver(batteryLevelReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request permission
        if (!Utilities.verifyPermission(this)) {

        }
        stopGeneral = false;
        // A launch from one of the home-screen shortcuts built below carries one boolean extra.
        // The first extra found set, checked in the order toggle, night mode, type, density, is
        // relayed as a broadcast whose action has the same name. The activity then finishes
        // without showing anything.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean toggleFilter = bundle.getBoolean("com.quadanex.pixelfilter.TOGGLE_FILTER", false);
            if (toggleFilter) {

                Intent intent = new Intent();
                intent.setAction("com.quadanex.pixelfilter.TOGGLE_FILTER");
                this.sendBroadcast(intent);

                this.finish();
                // stopGeneral makes onCreate skip every step that builds the screen.
                stopGeneral = true;
                super.onDestroy();
            } else {
                boolean toggleMode = bundle.getBoolean("com.quadanex.pixelfilter.NIGHT_MODE", false);
                if (toggleMode) {

                    Intent intent = new Intent();
                    intent.setAction("com.quadanex.pixelfilter.NIGHT_MODE");
                    this.sendBroadcast(intent);

                    this.finish();
                    stopGeneral = true;
                    super.onDestroy();
                } else {
                    boolean toggleAlgorithm = bundle.getBoolean("com.quadanex.pixelfilter.TYPE", false);
                    if (toggleAlgorithm) {

                        Intent intent = new Intent();
                        intent.setAction("com.quadanex.pixelfilter.TYPE");
                        this.sendBroadcast(intent);

                        this.finish();
                        stopGeneral = true;
                        super.onDestroy();
                    } else {
                        boolean toggleDensity = bundle.getBoolean("com.quadanex.pixelfilter.DENSITY", false);
                        if (toggleDensity) {

                            Intent intent = new Intent();
                            intent.setAction("com.quadanex.pixelfilter.DENSITY");
                            this.sendBroadcast(intent);

                            this.finish();
                            stopGeneral = true;
                            super.onDestroy();
                        }
                    }
                }
            }
        }

        // Only a normal launch builds the screen. Everything below assumes setContentView has run
        // and every view id exists in the layout.
        if (!stopGeneral) {
            // Material UI
            setContentView(R.layout.pixelfilter_material_layout);

            // Called with the base context before any view or listener is set up.
            Utilities.initInApp(getBaseContext());

            wallpaperManager = WallpaperManager.getInstance(getBaseContext());

            // Check PRO
            if (getIntent().hasExtra("SHOW_PREMIUM")) {
                Utilities.showOnlyInPRO(this, "");
            }

            // BROADCAST Battery
            batteryLevelReceiver = new BatteryLevelReceiver();
            // Registered on the application context until onDestroy. The returned intent is the
            // current sticky battery broadcast and is used later as the battery snapshot.
            batteryStatusIntent = getApplicationContext().registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            valueDensityTextView = (TextView) findViewById(R.id.valueDensityTextView);
            unwearTextView = (TextView) findViewById(R.id.unwearTextView);

            // ShortCut PixFilter
            pixelfilterSCLinearlayout = (LinearLayout) findViewById(R.id.pixelfilterSCLinearlayout);
            pixelfilterSCLinearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a legacy launcher INSTALL_SHORTCUT broadcast. EXTRA_SHORTCUT_INTENT
                    // is put twice and the second put replaces the first, so the icon launches
                    // this activity with TOGGLE_FILTER set. onCreate turns that launch into a
                    // broadcast and an immediate finish.
                    Intent shortcutIntent = new Intent();
                    shortcutIntent.putExtra("duplicate", true);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.shortcut_onoff_pixelfilter));

                    Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon_pixelfilter_sc);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), PixelFilterActivity.class));

                    shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    Intent activityIntent = new Intent(PixelFilterActivity.this, PixelFilterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("com.quadanex.pixelfilter.TOGGLE_FILTER", true);
                    activityIntent.putExtras(bundle);

                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, activityIntent);

                    sendBroadcast(shortcutIntent);
                    Toast.makeText(PixelFilterActivity.this, getString(R.string.shortcut_created_desktop) + getString(R.string.shortcut_onoff_pixelfilter), Toast.LENGTH_SHORT).show();
                }
            });

            // ShortCut NightMode
            nightmodeSCLinearlayout = (LinearLayout) findViewById(R.id.nightmodeSCLinearlayout);
            nightmodeSCLinearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same shortcut recipe as the one above; this icon launches the activity with
                    // NIGHT_MODE set, and onCreate relays it as a broadcast.
                    Intent shortcutIntent = new Intent();
                    shortcutIntent.putExtra("duplicate", true);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.shortcut_onoff_nightmode));

                    Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon_nightmode);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), PixelFilterActivity.class));

                    shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    Intent activityIntent = new Intent(PixelFilterActivity.this, PixelFilterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("com.quadanex.pixelfilter.NIGHT_MODE", true);
                    activityIntent.putExtras(bundle);

                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, activityIntent);

                    sendBroadcast(shortcutIntent);
                    Toast.makeText(PixelFilterActivity.this, getString(R.string.shortcut_created_desktop) + getString(R.string.shortcut_onoff_nightmode), Toast.LENGTH_SHORT).show();
                }
            });

            // ShortCut Algorithm
            algorithmSCLinearlayout = (LinearLayout) findViewById(R.id.algorithmSCLinearlayout);
            algorithmSCLinearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same shortcut recipe; this icon launches the activity with TYPE set, which
                    // onCreate relays as a broadcast.
                    Intent shortcutIntent = new Intent();
                    shortcutIntent.putExtra("duplicate", true);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.shortcut_switch_algorithm));

                    Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon_pattern);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), PixelFilterActivity.class));

                    shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    Intent activityIntent = new Intent(PixelFilterActivity.this, PixelFilterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("com.quadanex.pixelfilter.TYPE", true);
                    activityIntent.putExtras(bundle);

                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, activityIntent);

                    sendBroadcast(shortcutIntent);
                    Toast.makeText(PixelFilterActivity.this, getString(R.string.shortcut_created_desktop) + getString(R.string.shortcut_switch_algorithm), Toast.LENGTH_SHORT).show();
                }
            });

            // ShortCut Density
            densitySCLinearLayout = (LinearLayout) findViewById(R.id.densitySCLinearLayout);
            densitySCLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same shortcut recipe; this icon launches the activity with DENSITY set,
                    // which onCreate relays as a broadcast.
                    Intent shortcutIntent = new Intent();
                    shortcutIntent.putExtra("duplicate", true);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.shortcut_switch_density));

                    Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon_density);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), PixelFilterActivity.class));

                    shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    Intent activityIntent = new Intent(PixelFilterActivity.this, PixelFilterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("com.quadanex.pixelfilter.DENSITY", true);
                    activityIntent.putExtras(bundle);

                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, activityIntent);

                    sendBroadcast(shortcutIntent);
                    Toast.makeText(PixelFilterActivity.this, getString(R.string.shortcut_created_desktop) + getString(R.string.shortcut_switch_density), Toast.LENGTH_SHORT).show();
                }
            });

            // Custom Pattern
            customButton = (Button) findViewById(R.id.customButton);
            customButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PixelFilterActivity.this, CustomFilterActivity.class);
                    startActivity(intent);
                }
            });

            // Sleepy
            sleepyLinearLayout = (LinearLayout) findViewById(R.id.sleepyLinearLayout);
            sleepyLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utilities.startSleepyApp(getBaseContext());
                }
            });

            // Erebus
            erebusLinearLayout = (LinearLayout) findViewById(R.id.erebusLinearLayout);
            erebusLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utilities.startErebusApp(getBaseContext());
                }
            });

            // Enable WallPaper Filter
            enableWallPaperSwitch = (Switch) findViewById(R.id.enableWallPaperSwitch);
            // Saves the black wallpaper flag and asks for a preview. Turning the flag off puts the
            // saved copy back as the wallpaper right away; turning it on only shows the refresh
            // toast.
            enableWallPaperSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDataAccess != null) {
                        configDomain.enableBlackWallpaper = b;
                        configDataAccess.setItem(configDomain);
                        setTestPixelFilter(configDomain);

                        if (!b) {
                            restoreWallpaper();
                        } else {
                            Toast.makeText(getBaseContext(), R.string.refreshwallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            // Wallpaper Filter
            wallpaperBatteryLowCheckBox = (CheckBox) findViewById(R.id.wallpaperBatteryLowCheckBox);
            wallpaperBatteryLowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // When showOnlyInPRO returns false, nothing is saved and updateUI sets the
                    // checkbox back from the stored row. The same pattern guards the timer range
                    // checkbox, the low-battery auto-start checkbox and the Custom tile.
                    if (Utilities.showOnlyInPRO(PixelFilterActivity.this, "")) {
                        // Get configuration
                        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                        ConfigDomain configDomain = new ConfigDomain();
                        configDomain.id = 1;
                        configDomain = configDataAccess.getItem(configDomain);
                        if (configDomain != null) {
                            configDomain.startIfBattLowBlackWallpaper = b;

                            configDataAccess.setItem(configDomain);
                            setTestPixelFilter(configDomain);
                        }
                    } else {
                        updateUI();
                    }
                }
            });

            wallpaperBatteryLowSeekBar = (SeekBar) findViewById(R.id.wallpaperBatteryLowSeekBar);
            // A drag only updates the checkbox text. The threshold is saved on release, and
            // updateUI then refreshes the whole screen.
            wallpaperBatteryLowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    wallpaperBatteryLowCheckBox.setText(getString(R.string.Only_enable_if_low_battery) + " (<" + progress + "%)");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDomain != null) {
                        // Save value
                        configDomain.whenBattLowBlackWallpaper = seekBar.getProgress();
                        wallpaperBatteryLowCheckBox.setText(getString(R.string.Only_enable_if_low_battery) + " (<" + configDomain.whenBattLowBlackWallpaper + "%)");

                        // Save config
                        configDataAccess.setItem(configDomain);
                        updateUI();
                    }
                }
            });

            // Click on restore wallpaper
            restoreImageView = (ImageView) findViewById(R.id.restoreImageView);
            // A tap copies the current wallpaper over the saved copy, except when black wallpaper
            // is on and the filter is active. In that case the tap does nothing.
            restoreImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDomain != null) {
                        if (!configDomain.enableBlackWallpaper) {
                            saveWallpaper(true);
                        }
                        if (configDomain.enableBlackWallpaper) {
                            if (configDomain.pixelFilter_Active == 0) {
                                saveWallpaper(true);
                            }
                        }
                    }
                }
            });

            // Enable Proximity
            enableProximitySwitch = (Switch) findViewById(R.id.enableProximitySwitch);
            // Only stores the proximity flag. The service is not restarted here, unlike the delay
            // seek bar.
            enableProximitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDomain != null) {
                        // Save config
                        configDomain.enableProximity = b;
                        configDataAccess.setItem(configDomain);
                    }
                }
            });

            // Ini Range Time
            iniHourTextView = (TextView) findViewById(R.id.iniHourTextView);
            iniHourSeekBar = (SeekBar) findViewById(R.id.iniHourSeekBar);
            iniHourSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // For example, progress 450 gives 7 and 30, shown as 07:30.
                    int hour = progress / 60;
                    int minute = progress % 60;
                    String iniTime = String.format("%02d", hour) + ":" + String.format("%02d", minute);
                    iniHourTextView.setText(iniTime);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // On release, and only outside updateUI: saves the start minute and asks for a
                // preview, then reschedules alarms through Utilities.setNightFilterAlarms. If the
                // filter is active, it also starts the service again and refreshes the screen.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (!onUpdate) {
                        // Get configuration
                        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                        ConfigDomain configDomain = new ConfigDomain();
                        configDomain.id = 1;
                        configDomain = configDataAccess.getItem(configDomain);
                        if (configDataAccess != null) {
                            configDomain.iniTimeRangeNightFilter = seekBar.getProgress();
                            configDataAccess.setItem(configDomain);
                            setTestPixelFilter(configDomain);

                            // Set Alarms
                            Utilities.setNightFilterAlarms(getBaseContext());

                            // Check if activate night filter run
                            if (configDomain.pixelFilter_Active == 1) {
                                PixelFilterHelper.startPixelFilterService(getBaseContext());
                                updateUI();
                            }
                        }
                    }
                }
            });

            endHourTextView = (TextView) findViewById(R.id.endHourTextView);
            endHourSeekBar = (SeekBar) findViewById(R.id.endHourSeekBar);
            // Same minutes-since-midnight label as the start bar, updated live during the drag.
            endHourSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    int hour = progress / 60;
                    int minute = progress % 60;
                    String endTime = String.format("%02d", hour) + ":" + String.format("%02d", minute);
                    endHourTextView.setText(endTime);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Release handling for the end minute mirrors the start bar: save, preview,
                // reschedule alarms, and restart the service and refresh the screen when the
                // filter is active.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDataAccess != null) {
                        configDomain.endTimeRangeNightFilter = seekBar.getProgress();
                        configDataAccess.setItem(configDomain);
                        setTestPixelFilter(configDomain);

                        // Set Alarms
                        Utilities.setNightFilterAlarms(getBaseContext());

                        // Check if activate night filter run
                        if (configDomain.pixelFilter_Active == 1) {
                            PixelFilterHelper.startPixelFilterService(getBaseContext());
                            updateUI();
                        }
                    }
                }
            });
            enableTimerRangeCheckBox = (CheckBox) findViewById(R.id.enableTimerRangeCheckBox);
            // Saving the flag also enables or disables both hour bars, so the hours can only be
            // dragged while the range is on. Alarms are rescheduled to match.
            enableTimerRangeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (Utilities.showOnlyInPRO(PixelFilterActivity.this, "")) {
                        // Get configuration
                        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                        ConfigDomain configDomain = new ConfigDomain();
                        configDomain.id = 1;
                        configDomain = configDataAccess.getItem(configDomain);
                        if (configDomain != null) {
                            configDomain.enableTimeRangeNightFilter = b;

                            // Save config
                            configDataAccess.setItem(configDomain);

                            // Enable seekBars only with time range
                            iniHourSeekBar.setEnabled(b);
                            endHourSeekBar.setEnabled(b);

                            // Set Alarms
                            Utilities.setNightFilterAlarms(getBaseContext());

                            // Check if activate night filter run
                            if (configDomain.pixelFilter_Active == 1) {
                                PixelFilterHelper.startPixelFilterService(getBaseContext());
                                updateUI();
                            }
                        }
                    } else {
                        updateUI();
                    }
                }
            });

            iconImageView = (ImageView) findViewById(R.id.iconImageView);

            // Night Color Filter
            enableNightColorFilterSwitch = (Switch) findViewById(R.id.enableNightColorFilterSwitch);
            // This flag decides whether the preview uses the stored alpha. TestPixelFilterAsync
            // passes alpha 0 for the preview color while it is off.
            enableNightColorFilterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDataAccess != null) {
                        configDomain.enableNightColorFilter = b;
                        configDataAccess.setItem(configDomain);

                        setTestPixelFilter(configDomain);
                    }
                }
            });

            redSeekBar = (SeekBar) findViewById(R.id.redSeekBar);
            // Color channels are saved only when a drag ends, and a preview is then requested; the
            // drag itself changes nothing stored.
            redSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDataAccess != null) {
                        configDomain.nightFilter_Red = seekBar.getProgress();
                        configDataAccess.setItem(configDomain);

                        setTestPixelFilter(configDomain);
                    }
                }
            });

            // Green channel, saved on release like red.
            greenSeekBar = (SeekBar) findViewById(R.id.greenSeekBar);
            greenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDataAccess != null) {
                        configDomain.nightFilter_Green = seekBar.getProgress();
                        configDataAccess.setItem(configDomain);

                        setTestPixelFilter(configDomain);
                    }
                }
            });

            // Blue channel, saved on release like red.
            blueSeekBar = (SeekBar) findViewById(R.id.blueSeekBar);
            blueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDataAccess != null) {
                        configDomain.nightFilter_Blue = seekBar.getProgress();
                        configDataAccess.setItem(configDomain);

                        setTestPixelFilter(configDomain);
                    }
                }
            });

            // Alpha is saved on release the same way. The preview applies it only while the night
            // color switch is on.
            alphaSeekBar = (SeekBar) findViewById(R.id.alphaSeekBar);
            alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDataAccess != null) {
                        configDomain.nightFilter_Alpha = seekBar.getProgress();
                        configDataAccess.setItem(configDomain);

                        setTestPixelFilter(configDomain);
                    }
                }
            });

            // Slider Brightness
            brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
            // Every progress change, whether from a drag or from setProgress, is written straight
            // into the system SCREEN_BRIGHTNESS setting. Nothing goes into the stored row.
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // CheckBox Start On Boot
            bootCheckBox = (CheckBox) findViewById(R.id.bootCheckBox);
            // Turning start-on-boot off also turns off auto-start on low battery and unchecks that
            // box. From this screen, startIfBatteryLow therefore cannot stay stored true while
            // startOnBoot is false. There is no onUpdate check here; during updateUI the nested
            // updateUI call simply returns.
            bootCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDomain != null) {
                        configDomain.startOnBoot = b;
                        configDataAccess.setItem(configDomain);

                        if (!b) {
                            configDomain.startIfBatteryLow = false;
                            // Save config
                            configDataAccess.setItem(configDomain);

                            startBatteryLowCheckBox.setChecked(false);
                        }
                        updateUI();
                    }
                }
            });

            // CheckBox Notification
            displayNotificationCheckBox = (CheckBox) findViewById(R.id.displayNotificationCheckBox);
            // Saves the notification flag and cancels the current notification by
            // PixelFilterService.ID_NOTIFICATION. If the filter is active, it then starts the
            // service again so the filter runs on with the saved flag.
            displayNotificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (!onUpdate) {
                        // Get configuration
                        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                        ConfigDomain configDomain = new ConfigDomain();
                        configDomain.id = 1;
                        configDomain = configDataAccess.getItem(configDomain);
                        if (configDomain != null) {
                            configDomain.displayNotification = b;
                            configDataAccess.setItem(configDomain);
                            setTestPixelFilter(configDomain);

                            // Hide notification
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.cancel(PixelFilterService.ID_NOTIFICATION);

                            // Update notificacion
                            if (configDomain.pixelFilter_Active == 1) {
                                PixelFilterHelper.startPixelFilterService(getBaseContext());
                            }
                        }
                    }
                }
            });

            displayIconNotificationCheckBox = (CheckBox) findViewById(R.id.displayIconNotificationCheckBox);
            // Same steps as the notification checkbox above, for the flag stored in
            // displayIconNotification.
            displayIconNotificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (!onUpdate) {
                        // Get configuration
                        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                        ConfigDomain configDomain = new ConfigDomain();
                        configDomain.id = 1;
                        configDomain = configDataAccess.getItem(configDomain);
                        if (configDomain != null) {
                            configDomain.displayIconNotification = b;
                            configDataAccess.setItem(configDomain);
                            setTestPixelFilter(configDomain);

                            // Hide notification
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.cancel(PixelFilterService.ID_NOTIFICATION);

                            // Update notificacion
                            if (configDomain.pixelFilter_Active == 1) {
                                PixelFilterHelper.startPixelFilterService(getBaseContext());
                            }
                        }
                    }
                }
            });

            // CheckBox Start When Battery Low
            startBatteryLowCheckBox = (CheckBox) findViewById(R.id.startBatteryLowCheckBox);
            // Only checking the box changes stored values. It forces startOnBoot on, checks the
            // boot box, then runs the same battery test as updateUI; for example, threshold 15 and
            // level 10 store active 1 and start the service. Unchecking only calls updateUI, which
            // sets the box from the stored row.
            startBatteryLowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!onUpdate) {
                        if (Utilities.showOnlyInPRO(PixelFilterActivity.this, "")) {
                            // Get configuration
                            ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                            ConfigDomain configDomain = new ConfigDomain();
                            configDomain.id = 1;
                            configDomain = configDataAccess.getItem(configDomain);
                            if (configDomain != null) {
                                if (b) {
                                    configDomain.startOnBoot = true;

                                    // Activate Start On Boot
                                    bootCheckBox.setChecked(true);

                                    // Read battery status
                                    int level = batteryStatusIntent.getIntExtra("level", 100);
                                    if (level < configDomain.whenBatteryLow) {
                                        // Start PixelFilter
                                        configDomain.pixelFilter_Active = 1;
                                        configDomain.startIfBatteryLow = b;
                                        configDataAccess.setItem(configDomain);
                                        PixelFilterHelper.startPixelFilterService(getBaseContext());
                                    } else {
                                        configDomain.pixelFilter_Active = 0;
                                        configDomain.startIfBatteryLow = b;
                                        configDataAccess.setItem(configDomain);
                                        PixelFilterHelper.stopPixelFilterService(getBaseContext());
                                    }
                                }
                                updateUI();
                            }
                        } else {
                            updateUI();
                        }
                    }
                }
            });

            // The label follows the drag. On release, outside updateUI, the threshold is saved. If
            // auto-start is on, the filter is then switched on or off by the same strict level
            // test, and updateUI refreshes everything.
            batteryLowSeekBar = (SeekBar) findViewById(R.id.batteryLowSeekBar);
            batteryLowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    startBatteryLowCheckBox.setText(getString(R.string.Auto_enable_if_low_battery) + " (<" + progress + "%)");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (!onUpdate) {
                        // Get configuration
                        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                        ConfigDomain configDomain = new ConfigDomain();
                        configDomain.id = 1;
                        configDomain = configDataAccess.getItem(configDomain);
                        if (configDomain != null) {
                            // Save value
                            configDomain.whenBatteryLow = seekBar.getProgress();
                            startBatteryLowCheckBox.setText(getString(R.string.Auto_enable_if_low_battery) + " (<" + configDomain.whenBatteryLow + "%)");
                            configDataAccess.setItem(configDomain);

                            if (configDomain.startIfBatteryLow) {
                                // Read battery status
                                int level = batteryStatusIntent.getIntExtra("level", 100);
                                if (level < configDomain.whenBatteryLow) {
                                    // Start PixelFilter
                                    configDomain.pixelFilter_Active = 1;
                                    configDataAccess.setItem(configDomain);
                                    PixelFilterHelper.startPixelFilterService(getBaseContext());
                                } else {
                                    configDomain.pixelFilter_Active = 0;
                                    configDataAccess.setItem(configDomain);
                                    PixelFilterHelper.stopPixelFilterService(getBaseContext());
                                }
                            }

                            updateUI();
                        }
                    }
                }
            });

            // Uneven Wear
            unevenWearCheckBox = (CheckBox) findViewById(R.id.unevenWearCheckBox);
            // Saves the uneven wear flag, refreshes the screen with updateUI, and then starts the
            // service again when the filter is active.
            unevenWearCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!onUpdate) {
                        // Get configuration
                        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                        ConfigDomain configDomain = new ConfigDomain();
                        configDomain.id = 1;
                        configDomain = configDataAccess.getItem(configDomain);
                        if (configDomain != null) {
                            // Save value
                            configDomain.unevenWear = b;

                            // Save config
                            configDataAccess.setItem(configDomain);

                            updateUI();

                            // Update notificacion
                            if (configDomain.pixelFilter_Active == 1) {
                                PixelFilterHelper.startPixelFilterService(getBaseContext());
                            }
                        }
                    }
                }
            });
            unevenWearSeekBar = (SeekBar) findViewById(R.id.unevenWearSeekBar);
            // Progress is zero-based, so progress + 1 is the stored period code. For example,
            // progress 4 gives code 5 and the ten-minute label.
            unevenWearSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    String periodUnwearValue = "";
                    if (progress + 1 == 1) {
                        periodUnwearValue = getString(R.string.second_1);
                    } else if (progress + 1 == 2) {
                        periodUnwearValue = getString(R.string.seconds_30);
                    } else if (progress + 1 == 3) {
                        periodUnwearValue = getString(R.string.minute_1);
                    } else if (progress + 1 == 4) {
                        periodUnwearValue = getString(R.string.minutes_5);
                    } else if (progress + 1 == 5) {
                        periodUnwearValue = getString(R.string.minutes_10);
                    } else if (progress + 1 == 6) {
                        periodUnwearValue = getString(R.string.minutes_20);
                    } else if (progress + 1 == 7) {
                        periodUnwearValue = getString(R.string.minutes_30);
                    } else if (progress + 1 == 8) {
                        periodUnwearValue = getString(R.string.hour_1);
                    }
                    unwearTextView.setText(" (" + periodUnwearValue + ")");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (!onUpdate) {
                        // Get configuration
                        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                        ConfigDomain configDomain = new ConfigDomain();
                        configDomain.id = 1;
                        configDomain = configDataAccess.getItem(configDomain);
                        if (configDataAccess != null) {
                            // Stores progress + 1, so progress 0 stores code 1. This matches
                            // updateUI, which sets the bar to the code minus 1.
                            configDomain.unevenWearPeriod = seekBar.getProgress() + 1;

                            String periodUnwearValue = "";
                            if (configDomain.unevenWearPeriod == 1) {
                                periodUnwearValue = getString(R.string.second_1);
                            } else if (configDomain.unevenWearPeriod == 2) {
                                periodUnwearValue = getString(R.string.seconds_30);
                            } else if (configDomain.unevenWearPeriod == 3) {
                                periodUnwearValue = getString(R.string.minute_1);
                            } else if (configDomain.unevenWearPeriod == 4) {
                                periodUnwearValue = getString(R.string.minutes_5);
                            } else if (configDomain.unevenWearPeriod == 5) {
                                periodUnwearValue = getString(R.string.minutes_10);
                            } else if (configDomain.unevenWearPeriod == 6) {
                                periodUnwearValue = getString(R.string.minutes_20);
                            } else if (configDomain.unevenWearPeriod == 7) {
                                periodUnwearValue = getString(R.string.minutes_30);
                            } else if (configDomain.unevenWearPeriod == 8) {
                                periodUnwearValue = getString(R.string.hour_1);
                            }
                            unwearTextView.setText(" (" + periodUnwearValue + ")");

                            // Save config
                            configDataAccess.setItem(configDomain);

                            updateUI();

                            // Update notificacion
                            if (configDomain.pixelFilter_Active == 1) {
                                PixelFilterHelper.startPixelFilterService(getBaseContext());
                            }
                        }
                    }
                }
            });

            // setup() must run before addTab here because the TabHost is found by id rather than
            // hosted by a TabActivity.
            tabHost = (TabHost) findViewById(R.id.tabHost);
            tabHost.setup();

            // Pixel filter
            filterTabSpec = tabHost.newTabSpec("PixelFilter");
            filterTabSpec.setIndicator(getString(R.string.Pixel_Filter));
            filterTabSpec.setContent(R.id.PixelFilter);
            tabHost.addTab(filterTabSpec);

            // Night filter
            colorTabSpec = tabHost.newTabSpec("ColorFilter");
            colorTabSpec.setIndicator(getString(R.string.Night_Filter));
            colorTabSpec.setContent(R.id.ColorFilter);
            tabHost.addTab(colorTabSpec);

            // Wallpaper filter
            wallpaperTabSpec = tabHost.newTabSpec("Wallpaper");
            wallpaperTabSpec.setIndicator(getString(R.string.Black_Filter));
            wallpaperTabSpec.setContent(R.id.Wallpaper);
            tabHost.addTab(wallpaperTabSpec);

            // Proximity
            proximityTabSpec = tabHost.newTabSpec("Proximity");
            proximityTabSpec.setIndicator(getString(R.string.Proximity_Filter));
            proximityTabSpec.setContent(R.id.Proximity);
            tabHost.addTab(proximityTabSpec);

            // Options
            optionsTabSpec = tabHost.newTabSpec("Options");
            optionsTabSpec.setIndicator(getString(R.string.Options));
            optionsTabSpec.setContent(R.id.Options);
            tabHost.addTab(optionsTabSpec);

            // CENTER TAB Text In Tab
            TabWidget tabWidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);
            TextView tv = (TextView) tabWidget.getChildTabViewAt(0).findViewById(android.R.id.title);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setTextSize(8);

            tv = (TextView) tabWidget.getChildTabViewAt(1).findViewById(android.R.id.title);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setTextSize(8);

            tv = (TextView) tabWidget.getChildTabViewAt(2).findViewById(android.R.id.title);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setTextSize(8);

            tv = (TextView) tabWidget.getChildTabViewAt(3).findViewById(android.R.id.title);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setTextSize(8);

            tv = (TextView) tabWidget.getChildTabViewAt(4).findViewById(android.R.id.title);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setTextSize(8);

            // The preview box and the statistics labels are found here, before the first updateUI.
            // setTestPixelFilter reads the box's measured size, and its callback fills these
            // labels.
            testLinearLayout = (LinearLayout) findViewById(R.id.testLinearLayout);
            widthHeightTextView = (TextView) findViewById(R.id.widthHeightTextView);
            pixelOnPercentTextView = (TextView) findViewById(R.id.pixelOnPercentTextView);
            pixelOffPercentTextView = (TextView) findViewById(R.id.pixelOffPercentTextView);
            pixelOnOffTextView = (TextView) findViewById(R.id.pixelOnOffTextView);

            selectTypeColumnsLinearLayout = (LinearLayout) findViewById(R.id.selectTypeColumnsLinearLayout);
            // Each type tile highlights itself, clears the other four, saves its type and requests
            // a preview. The highlight changes even if no stored row is found.
            selectTypeColumnsLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTypeColumnsLinearLayout.setBackgroundResource(android.R.color.holo_blue_dark);
                    selectTypeRowsLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    selectTypeGridLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    selectTypeMeshLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    selectTypeCustomLinearLayout.setBackgroundColor(Color.TRANSPARENT);

                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDomain != null) {
                        // Save type
                        configDomain.typeFilter = PixelFilterEngine.TypeFilter.COLUMNS;

                        // Save config
                        configDataAccess.setItem(configDomain);
                        setTestPixelFilter(configDomain);

                    }
                }
            });
            selectTypeRowsLinearLayout = (LinearLayout) findViewById(R.id.selectTypeRowsLinearLayout);
            // Same as the Columns tile, storing ROWS.
            selectTypeRowsLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectTypeColumnsLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    selectTypeRowsLinearLayout.setBackgroundResource(android.R.color.holo_blue_dark);
                    selectTypeGridLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    selectTypeMeshLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    selectTypeCustomLinearLayout.setBackgroundColor(Color.TRANSPARENT);

                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDomain != null) {
                        // Save type
                        configDomain.typeFilter = PixelFilterEngine.TypeFilter.ROWS;

                        // Save config
                        configDataAccess.setItem(configDomain);
                        setTestPixelFilter(configDomain);

                    }
                }
            });
            selectTypeGridLinearLayout = (LinearLayout) findViewById(R.id.selectTypeGridLinearLayout);
            // Same as the Columns tile, storing GRID.
            selectTypeGridLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectTypeColumnsLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    selectTypeRowsLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    selectTypeGridLinearLayout.setBackgroundResource(android.R.color.holo_blue_dark);
                    selectTypeMeshLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    selectTypeCustomLinearLayout.setBackgroundColor(Color.TRANSPARENT);

                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDomain != null) {
                        // Save type
                        configDomain.typeFilter = PixelFilterEngine.TypeFilter.GRID;

                        // Save config
                        configDataAccess.setItem(configDomain);
                        setTestPixelFilter(configDomain);
                    }
                }
            });
            selectTypeMeshLinearLayout = (LinearLayout) findViewById(R.id.selectTypeMeshLinearLayout);
            // Same as the Columns tile, storing MESH; here the own highlight is applied after the
            // other four are cleared.
            selectTypeMeshLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTypeColumnsLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    selectTypeRowsLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    selectTypeGridLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    selectTypeCustomLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                    selectTypeMeshLinearLayout.setBackgroundResource(android.R.color.holo_blue_dark);

                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDomain != null) {
                        // Save type
                        configDomain.typeFilter = PixelFilterEngine.TypeFilter.MESH;

                        // Save config
                        configDataAccess.setItem(configDomain);
                        setTestPixelFilter(configDomain);
                    }
                }
            });

            selectTypeCustomLinearLayout = (LinearLayout) findViewById(R.id.selectTypeCustomLinearLayout);
            selectTypeCustomLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Custom tile changes nothing, not even the highlight, unless
                    // showOnlyInPRO returns true. Unlike the checkboxes, no updateUI call is
                    // needed because nothing has moved.
                    if (Utilities.showOnlyInPRO(PixelFilterActivity.this, "")) {

                        selectTypeColumnsLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                        selectTypeRowsLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                        selectTypeGridLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                        selectTypeMeshLinearLayout.setBackgroundColor(Color.TRANSPARENT);
                        selectTypeCustomLinearLayout.setBackgroundResource(android.R.color.holo_blue_dark);


                        // Get configuration
                        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                        ConfigDomain configDomain = new ConfigDomain();
                        configDomain.id = 1;
                        configDomain = configDataAccess.getItem(configDomain);
                        if (configDomain != null) {
                            // Save type
                            configDomain.typeFilter = PixelFilterEngine.TypeFilter.CUSTOM;

                            // Save config
                            configDataAccess.setItem(configDomain);
                            setTestPixelFilter(configDomain);
                        }
                    }
                }
            });

            // This listener uses sizePixelsOffSeekBar and sizePixelsOffListener, which are
            // assigned just below. That works because it only runs on a later change of the
            // checked button.
            densityRadioGroup = (RadioGroup) findViewById(R.id.densityRadioGroup);
            densityRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // A button id not listed keeps the default 4. For example, density3RadioButton
                    // gives 3: the bar moves to 3, the label reads (3), and the stop handler saves
                    // 3.
                    int value = 4;
                    switch (i) {
                        case R.id.density0RadioButton:
                            value = 0;
                            break;
                        case R.id.density1RadioButton:
                            value = 1;
                            break;
                        case R.id.density2RadioButton:
                            value = 2;
                            break;
                        case R.id.density3RadioButton:
                            value = 3;
                            break;
                        case R.id.density4RadioButton:
                            value = 4;
                            break;
                        case R.id.density5RadioButton:
                            value = 5;
                            break;
                        case R.id.density6RadioButton:
                            value = 6;
                            break;
                        case R.id.density7RadioButton:
                            value = 7;
                            break;
                        case R.id.density8RadioButton:
                            value = 8;
                            break;
                    }
                    // Moves the seek bar, whose onProgressChanged redraws the preview, then saves
                    // the value as a release on the seek bar does.
                    sizePixelsOffSeekBar.setProgress(value);
                    valueDensityTextView.setText("(" + value + ")");
                    sizePixelsOffListener.onStopTrackingTouch(sizePixelsOffSeekBar);
                }
            });
            sizePixelsOffSeekBar = (SeekBar) findViewById(R.id.sizePixelsOffSeekBar);
            sizePixelsOffSeekBar.setOnSeekBarChangeListener(sizePixelsOffListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDataAccess != null) {
                        configDomain.sizePixelsOff = seekBar.getProgress();
                        configDomain.reversePixels = false;

                        setTestPixelFilter(configDomain);
                    }
                    valueDensityTextView.setText("(" + seekBar.getProgress() + ")");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Saves the size with reversePixels reset to false. Sizes above 7 are kept only
                // when showOnlyInPRO returns true; otherwise the stored value and the bar both
                // drop to 7, so a release at 8 saves 7. Moving the bar back to 7 fires
                // onProgressChanged, which asks for another preview.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDataAccess != null) {
                        configDomain.sizePixelsOff = seekBar.getProgress();
                        configDomain.reversePixels = false;
                    }

                    if (seekBar.getProgress() > 7) {
                        if (Utilities.showOnlyInPRO(PixelFilterActivity.this, getString(R.string.freeversionlimiteddensity))) {
                            configDataAccess.setItem(configDomain);
                        } else {
                            configDomain.sizePixelsOff = 7;
                            seekBar.setProgress(7);
                            configDataAccess.setItem(configDomain);
                        }
                    } else {
                        configDataAccess.setItem(configDomain);
                    }
                    setTestPixelFilter(configDomain);
                }
            });

            enableFilterToggleButton = (ToggleButton) findViewById(R.id.enableFilterToggleButton);
            // Outside updateUI, switching on needs the overlay permission on Android M and later.
            // Without it, the permission screen opens and the toggle is set back off, which runs
            // this listener again with b false. Switching off saves active 0, redraws the preview,
            // puts the saved wallpaper back when black wallpaper is on, and stops the service.
            enableFilterToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (!onUpdate) {

                        // Get configuration
                        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                        ConfigDomain configDomain = new ConfigDomain();
                        configDomain.id = 1;
                        configDomain = configDataAccess.getItem(configDomain);
                        if (configDomain != null) {
                            if (b) {
                                // Test draw over apps
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // With the permission granted, the preview box is cleared
                                    // because the live filter now covers the screen. The filter is
                                    // then marked active, saved and started.
                                    if (Settings.canDrawOverlays(PixelFilterActivity.this)) {
                                        // Set color transparent
                                        testLinearLayout.setBackgroundColor(Color.TRANSPARENT);

                                        // Start service
                                        configDomain.pixelFilter_Active = 1;
                                        configDataAccess.setItem(configDomain);
                                        PixelFilterHelper.startPixelFilterService(getBaseContext());
                                    } else {
                                        // Request permission
                                        getOverlayPermission();

                                        // Toggle off
                                        enableFilterToggleButton.setChecked(false);
                                    }
                                } else {
                                    // Set color transparent
                                    testLinearLayout.setBackgroundColor(Color.TRANSPARENT);

                                    // Start service
                                    configDomain.pixelFilter_Active = 1;
                                    configDataAccess.setItem(configDomain);
                                    PixelFilterHelper.startPixelFilterService(getBaseContext());
                                }
                            } else {
                                // Set before the preview call so the callback sees 0 and draws the
                                // pattern in the box instead of starting the service.
                                configDomain.pixelFilter_Active = 0;
                                configDataAccess.setItem(configDomain);

                                setTestPixelFilter(configDomain);

                                // Restore wallpaper
                                if (configDomain.enableBlackWallpaper) {
                                    restoreWallpaper();
                                }

                                PixelFilterHelper.stopPixelFilterService(getBaseContext());
                            }
                        }
                    }
                }
            });

            barProgressBar = (ProgressBar) findViewById(R.id.barProgressBar);

            delayValueTextView = (TextView) findViewById(R.id.delayValueTextView);

            delaySeekBar = (SeekBar) findViewById(R.id.delaySeekBar);
            // The label shows the raw progress during the drag. The release saves it as
            // timeProximity and starts the service again when the filter is active.
            delaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    delayValueTextView.setText(Integer.toString(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Get configuration
                    ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                    ConfigDomain configDomain = new ConfigDomain();
                    configDomain.id = 1;
                    configDomain = configDataAccess.getItem(configDomain);
                    if (configDataAccess != null) {
                        configDomain.timeProximity = seekBar.getProgress();

                        configDataAccess.setItem(configDomain);

                        // Update notificacion
                        if (configDomain.pixelFilter_Active == 1) {
                            PixelFilterHelper.startPixelFilterService(getBaseContext());
                        }
                    }
                }
            });

            // Test UI
            updateUI();

            // Runs after updateUI, which touches every widget, so all views and listeners must
            // exist by this point. The row is read again and previewed here because
            // setTestPixelFilter does nothing while updateUI still holds onUpdate.
            ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
            ConfigDomain configDomain = new ConfigDomain();
            configDomain.id = 1;
            configDomain = configDataAccess.getItem(configDomain);
            if (configDomain != null) {
                // Test PixelFilter
                setTestPixelFilter(configDomain);
            }
        }
    }

    /**
     * Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Every item, known or not, returns true and counts as handled. The store links start from the
     * base context, which is why they add FLAG_ACTIVITY_NEW_TASK.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_apps:
                // Asks before leaving the app. If no app can open the link,
                // ActivityNotFoundException is raised and ignored, and the dialog just closes.
                new AlertDialog.Builder(this)
                        .setTitle("Example Studio App's")
                        .setMessage("You want to take a look at Example Studio App's?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    Intent appStore = new Intent(Intent.ACTION_VIEW);
                                    appStore.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
                                    appStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getBaseContext().startActivity(appStore);
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        })
                        .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
            case R.id.action_community:
                // Opens the community page directly, without a dialog. A missing handler is
                // ignored in the same way.
                try {
                    Intent appStore = new Intent(Intent.ACTION_VIEW);
                    appStore.setData(Uri.parse("https://plus.google.com/u/0/communities/000000000000000000000"));
                    appStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getBaseContext().startActivity(appStore);
                } catch (ActivityNotFoundException e) {
                }
                break;
            case R.id.action_rate:
                // The rating prompt appears only when showOnlyInPRO returns true. The market: URI
                // targets this app's own package name, taken from the context.
                if (Utilities.showOnlyInPRO(this, "")) {
                    new AlertDialog.Builder(this)
                            .setTitle("Rate and Comment")
                            .setMessage("Help us be more visible in Google Play, rate and comment!")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        String appPackageName = getBaseContext().getPackageName();
                                        Intent appStore = new Intent(Intent.ACTION_VIEW);
                                        appStore.setData(Uri.parse("market://details?id=" + appPackageName));
                                        appStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getBaseContext().startActivity(appStore);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                }
                            })
                            .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                break;
            case R.id.action_youtube:
                // The negative button opens the store listing page, and the positive button only
                // closes the dialog. The message joins two string resources.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.Are_you_Youtuber)
                        .setMessage(getString(R.string.If_you_are_Youtuber) + getString(R.string.Send_us_review))
                        .setNegativeButton(R.string.All_apps, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent appStore = new Intent(Intent.ACTION_VIEW);
                                appStore.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
                                appStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getBaseContext().startActivity(appStore);
                            }
                        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Info PixelFilter
     */
    private class TestPixelFilterAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Callback that onPostExecute runs on the main thread with both results.
         */
        private AsyncResponse delegate = null;
        private Activity activity;
        private ConfigDomain configDomain;
        private Integer testMeasuredWidth, testMeasuredHeight;
        private LinearLayout testLinearLayout;

        /**
         * Results built in doInBackground and handed to the delegate in onPostExecute. They are
         * only read after the background step has finished.
         */
        private PixelFilterInfo pixelFilterInfoResult, pixelFilterInfoResultTest;

        /**
         * Width and height are the preview box's measured size at the moment setTestPixelFilter
         * ran; the task does not measure the box again.
         */
        public TestPixelFilterAsync(Activity activity, ConfigDomain configDomain, Integer testMeasuredWidth, Integer testMeasuredHeight, AsyncResponse delegate) {

            this.activity = activity;
            this.configDomain = configDomain;
            this.delegate = delegate;
            this.testMeasuredHeight = testMeasuredHeight;
            this.testMeasuredWidth = testMeasuredWidth;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Test configuration
            PixelFilterEngine pixelFilterEngine = new PixelFilterEngine(getBaseContext());
            // The preview info uses the preview box size. While the night color switch is off, 0
            // is passed as the alpha for the preview color, so the stored alpha has no effect on
            // the preview.
            pixelFilterInfoResultTest = new PixelFilterInfo(configDomain.typeFilter,
                    configDomain.sizePixelsOff,
                    Utilities.getColor(configDomain.enableNightColorFilter == true ? configDomain.nightFilter_Alpha : 0, configDomain.nightFilter_Red, configDomain.nightFilter_Green, configDomain.nightFilter_Blue),
                    testMeasuredWidth,
                    testMeasuredHeight, configDomain.reversePixels,
                    0,
                    configDomain.sizeCustromPattern,
                    configDomain.customPattern);


            // Screen configuration
            WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
            // The second info uses the full display size, from the default display's metrics, and
            // always the stored alpha. Its values feed the statistics labels.
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            PixelFilterInfo info = new PixelFilterInfo(configDomain.typeFilter,
                    configDomain.sizePixelsOff,
                    Utilities.getColor(configDomain.nightFilter_Alpha, configDomain.nightFilter_Red, configDomain.nightFilter_Green, configDomain.nightFilter_Blue),
                    metrics.widthPixels,
                    metrics.heightPixels,
                    configDomain.reversePixels,
                    0,
                    configDomain.sizeCustromPattern,
                    configDomain.customPattern);

            // The drawable returned here is discarded. The callback later reads the counts and
            // percentages from info itself.
            pixelFilterEngine.getDrawablePixelFilter(info);

            pixelFilterInfoResult = info;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, so the callback may update views directly.
            delegate.processFinish(pixelFilterInfoResultTest, pixelFilterInfoResult);
        }
    }

    /**
     * Main-thread callback of TestPixelFilterAsync. The first argument describes the pattern at
     * preview size, used for drawing; the second describes it at full screen size, used for the
     * statistics.
     */
    public interface AsyncResponse {
        void processFinish(PixelFilterInfo pixelFilterInfResultTest, PixelFilterInfo pixelFilterInfoResult);
    }
}
