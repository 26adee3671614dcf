/*
 * Runs a full-screen translucent overlay window that tiles a pixel-off pattern over everything on
 * screen, and keeps a status notification, an optional black-pattern wallpaper and the proximity
 * blackout in line with the stored configuration record with id 1. onCreate registers the screen
 * and battery receivers, posts the notification, adds the overlay view and then creates the
 * handler that applies the pattern. Each onStartCommand builds the pattern on a background task,
 * stores it in the static drawablePintar field and sends an empty message, so the handler sets it
 * as the view's background on the main thread. A configuration change rebuilds the pattern with
 * the same settings. onStartCommand also swaps the wallpaper for a pattern or restores the saved
 * copy, hands a period to WatcherReceiver and reinitializes the shared SensorHelper.
 */
package com.quadanex.pixelfilter.business;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quadanex.pixelfilter.R;
import com.quadanex.pixelfilter.business.global.Utilities;
import com.quadanex.pixelfilter.dataaccess.ConfigDataAccess;
import com.quadanex.pixelfilter.domain.ConfigDomain;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class PixelFilterService extends Service {
    /**
     * Extra key put on every notification action intent, always carrying ID_NOTIFICATION as its
     * value.
     */
    public static final String PARAM_ID_NOTIFICATION = "idnotification";
    /**
     * Used for notify and cancel and as the request code of all four notification PendingIntents;
     * their actions differ, so they stay distinct despite the shared code.
     */
    public static final int ID_NOTIFICATION = 1;

    public static final int MESH_SIZE=1;
    public static final int MESH_TYPE=3;
    public static final int ACTIVE=0;

    public static final int INACTIVE=0;
    /**
     * Handoff between the background tasks that write it and drawViewHandler, which reads it on
     * the main thread; null means the overlay is cleared to transparent.
     */
    public static Drawable drawablePintar = null;
    private Drawable drawablePintar0 = null;
    private Drawable drawablePintar250 = null;

    public static  int STATE=INACTIVE;

    /**
     * Empty layout whose background is the pattern; it is added to the window manager in onCreate
     * and removed in onDestroy.
     */
    public static LinearLayout mView = null;
    private AsyncTask asyncTask;
    private AsyncTask wallpaper_AsyncTask;
    private Timer timerLoopUnevenWear = new Timer();
    /**
     * Created at the end of onCreate; tasks send it message 0, and it ignores the message content
     * and re-reads drawablePintar.
     */
    private Handler drawViewHandler;

    private  static Intent batteryStatusIntent=null;

    private PowerManager powerManager= null;
    private PowerManager.WakeLock wakeLock = null;
    private NotificationManager notificationManager;

    /**
     * Pattern start offset passed to the engine; each onStartCommand flips it between 0 and 100.
     */
    private int lastPixelIni=0;
    /**
     * "INI" makes the tint follow the configured clock range; any other value forces the tint
     * alpha to 0.
     */
    private String lastAlarmNightFilter="INI";

    private File fileWallPaperCurrent=null;

    public PixelFilterService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the pattern because the display metrics it is sized from can change, for
        // example on rotation; it reuses the last offset and alarm value.
        super.onConfigurationChanged(newConfig);
        try
        {
            // The build reads the database and renders off the main thread, and the message hands
            // the result to the handler, which may touch the view.
            asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    drawablePintar= getDrawablePixelFilter(lastPixelIni,lastAlarmNightFilter);
                    drawViewHandler.sendEmptyMessage(0);
                    return null;
                }
            };
            asyncTask.execute();
        }
        catch (Exception ex)
        {
            Log.e("PIXELFILTERSERVICE",ex.getMessage());
        }
    }

    /**
     * Returns null when the config row is missing, when the filter is inactive or when any step
     * throws; a null result makes the handler clear the overlay. Otherwise it picks the tint,
     * takes the screen size and asks PixelFilterEngine for the drawable.
     */
    private Drawable getDrawablePixelFilter(int pixelIni,String alarmNightFilter)
    {
        Drawable drawable=null;
        try {
            ConfigDataAccess dataAccess = new ConfigDataAccess(getBaseContext());
            ConfigDomain filterDomain=new ConfigDomain();
            filterDomain.id=1;
            filterDomain = dataAccess.getItem(filterDomain);
            if(filterDomain!=null)
                {
                // An inactive filter yields null, so the overlay becomes transparent rather than
                // being removed.
                if(filterDomain.pixelFilter_Active==0)
                    drawable=null;
                else {
                    WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics metrics = new DisplayMetrics();
                    // The default display's pixel size becomes the width and height given to the
                    // engine.
                    wm.getDefaultDisplay().getMetrics(metrics);

                    int colorAlphaRGB=0;

                    // Three cases pick the tint: night filter off gives alpha 0; on without a time
                    // range gives the stored alpha; on with a range is decided by the alarm value
                    // or the clock.
                    if(filterDomain.enableNightColorFilter==true)
                    {
                        colorAlphaRGB = Utilities.getColor(filterDomain.nightFilter_Alpha, filterDomain.nightFilter_Red, filterDomain.nightFilter_Green, filterDomain.nightFilter_Blue);
                        if(filterDomain.enableTimeRangeNightFilter==true )
                        {
                            // An explicit alarm value other than "INI" turns the tint off whatever
                            // the current time.
                            if(alarmNightFilter.compareTo("INI")!=0) {
                                colorAlphaRGB = Utilities.getColor(0, filterDomain.nightFilter_Red, filterDomain.nightFilter_Green, filterDomain.nightFilter_Blue);
                            }
                            else
                            {
                                int ini = filterDomain.iniTimeRangeNightFilter;
                                int fin = filterDomain.endTimeRangeNightFilter;
                                int now = toMins(new SimpleDateFormat("HH:mm").format(new Date()));
                                // Tint off only when now lies outside ini..fin. Example:
                                // ini 1320 (22:00), fin 420 (07:00), now 720 (12:00): 720 < 1320
                                // and 720 > 420, so alpha 0. At 23:00 (1380) the tint stays on.
                                // A range within one day, ini 480, fin 1020, is off before 480
                                // and after 1020.
                                if( ini <= fin ? (now < ini || now > fin) : (now < ini && now > fin) )
                                    colorAlphaRGB = Utilities.getColor(0, filterDomain.nightFilter_Red, filterDomain.nightFilter_Green, filterDomain.nightFilter_Blue);
                                else
                                    colorAlphaRGB = Utilities.getColor(filterDomain.nightFilter_Alpha, filterDomain.nightFilter_Red, filterDomain.nightFilter_Green, filterDomain.nightFilter_Blue);
                            }
                        }
                    }
                    else
                    {
                        colorAlphaRGB = Utilities.getColor(0, filterDomain.nightFilter_Red, filterDomain.nightFilter_Green, filterDomain.nightFilter_Blue);
                    }

                    // The info bundles the pattern type, off size, tint, screen size, reverse
                    // flag, start offset and custom pattern for this render.
                    PixelFilterEngine pixelFilterEngine=new PixelFilterEngine(getBaseContext());
                    PixelFilterInfo info = new PixelFilterInfo(filterDomain.typeFilter,
                            filterDomain.sizePixelsOff,
                            colorAlphaRGB,
                            metrics.widthPixels,
                            metrics.heightPixels,
                            filterDomain.reversePixels,pixelIni,
                            filterDomain.sizeCustromPattern,
                            filterDomain.customPattern);
                    drawable= pixelFilterEngine.getDrawablePixelFilter(info);
                }

            }
        }
        catch (Exception ex)
        {
            Log.e("PIXELFILTERSERVICE",ex.getMessage());
        }

        return drawable;
    }

    /**
     * Convert time string to minutes. Time need to as "12:00"
     * @param time (HH:mm)
     */
    private static int toMins(String time) {

        // Expects "HH:mm"; "07:30" splits into 7 and 30, giving 7*60+30 = 450. A string without a
        // colon makes the index access throw.
        String[] hourMin = time.split(":");
        int hour = Integer.parseInt(hourMin[0]);
        int mins = Integer.parseInt(hourMin[1]);
        int hoursInMins = hour * 60;
        return hoursInMins + mins;
    }

    /**
     * Order matters: the receivers and notification come first, then the overlay window, and the
     * handler last, so a failure in addView skips the handler creation and lands in the catch
     * below.
     */
    public void onCreate() {
        super.onCreate();
        try {

            Utilities.initInApp(getBaseContext());

            // The receivers sit in static Utilities fields so onDestroy can unregister the same
            // instances.
            Utilities.screenReceiver=new ScreenReceiver();
            final IntentFilter theFilter = new IntentFilter();
            theFilter.addAction(Intent.ACTION_SCREEN_ON);
            theFilter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registered on the application context, the same one onDestroy unregisters from.
            this.getApplicationContext().registerReceiver(Utilities.screenReceiver, theFilter);


            Utilities.batteryLevelReceiver=new BatteryLevelReceiver();
            // ACTION_BATTERY_CHANGED is sticky, so registering returns the latest battery status
            // at once. onStartCommand reads it again before it uses the level.
            batteryStatusIntent=this.getApplicationContext().registerReceiver( Utilities.batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // Posted before the overlay is added, so the notification shows even if the window
            // cannot be added.
            showNewNotification();

            mView = new LinearLayout(this);
            // Before API 26, which brought TYPE_APPLICATION_OVERLAY, the overlay uses
            // TYPE_SYSTEM_OVERLAY. Both windows are full screen and translucent so the pattern's
            // transparent pixels show the apps beneath.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  //        When set, the window will never receive key events. This overrides FLAG_LOCAL_FOCUS_MODE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,

                        PixelFormat.TRANSLUCENT);
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE); // To add a new View or ViewGroup to the window. The parameters of the new View will be set to params.
                // Adding these window types needs the overlay permission; a refusal throws and is
                // logged by the catch at the end.
                wm.addView(mView, mParams);
            }
            else
            {
                // API 26 and later use TYPE_APPLICATION_OVERLAY and FLAG_NOT_TOUCHABLE, so every
                // touch passes through to the app underneath.
                WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  //        When set, the window will never receive key events. This overrides FLAG_LOCAL_FOCUS_MODE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,

                        PixelFormat.TRANSLUCENT);
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE); // To add a new View or ViewGroup to the window. The parameters of the new View will be set to params.
                wm.addView(mView, mParams);
            }

              // A no-argument Handler binds to the looper of the thread running onCreate, the main
              // thread, so the background updates reach the view there.
              drawViewHandler = new Handler(){
                @SuppressLint("NewApi")
                public void handleMessage(Message msg) {
                    if (drawablePintar != null)
                    {
                        // The cast requires the engine's drawable to be a BitmapDrawable; REPEAT
                        // on both axes tiles the bitmap if it is smaller than the view.
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawablePintar ;
                        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        mView.setBackground(bitmapDrawable);
                    }
                    else
                    {
                        // A null pattern clears the background so the overlay shows nothing.
                        mView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            };

        } catch (Exception e) {
            Log.e("PIXELFILTERSERVICE",e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Removes any proximity blackout windows and the sensor listener before the service goes.
        Utilities.sensorHelper.dispose();
        try
        {
            // Both were registered on the application context in onCreate. A failed unregister is
            // ignored so the rest of the teardown still runs.
            this.getApplicationContext().unregisterReceiver(Utilities.batteryLevelReceiver);
            this.getApplicationContext().unregisterReceiver(Utilities.screenReceiver);

        }
        catch (Exception x)
        {

        }
        // A cancelled Timer cannot schedule again, which is acceptable here since the service
        // instance is ending.
        timerLoopUnevenWear.cancel();
        if (mView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            // mView is static, so it is removed through the window manager that it was added to.
            wm.removeView(mView);
        }

        ConfigDataAccess dataAccess = new ConfigDataAccess(getBaseContext());
        ConfigDomain filterDomain=new ConfigDomain();
        filterDomain.id=1;
        filterDomain = dataAccess.getItem(filterDomain);
        if(filterDomain!=null) {
            // The notification is cancelled here only when the setting hides notifications; when
            // it is shown, it stays after the service stops.
            if ( filterDomain.displayNotification == false) {

                if (notificationManager == null) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(PixelFilterService.ID_NOTIFICATION);
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Returns START_STICKY, so the system restarts the service after it is killed and calls this
     * again with a null intent.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // "TYPE_ALARM" defaults to "INI" when absent, which makes this start's pattern follow
            // the clock range. It is read before the pattern task starts, which draws with it; a
            // sticky restart has no intent and keeps the last value.
            if (intent != null)
                lastAlarmNightFilter=intent.getExtras().getString("TYPE_ALARM", "INI");
            // Alternates the offset: the first start turns 0 into 100, the next turns 100 back
            // into 0, so successive starts hand the engine alternating offsets.
            if (lastPixelIni == 0)
                lastPixelIni = 100;
            else
                lastPixelIni = 0;

            // Same background build as in onConfigurationChanged; here a failure is swallowed
            // inside the task.
            asyncTask = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] arg0)
                {
                    try
                    {
                        drawablePintar= getDrawablePixelFilter(lastPixelIni,lastAlarmNightFilter);
                        drawViewHandler.sendEmptyMessage(0);
                    }
                    catch (Exception x)
                    {

                    }
                    return null;
                }
                };
            asyncTask.execute();

            // Set right away on the main thread, so drawablePintar may still hold the previous
            // start's drawable or null; the handler replaces it once the task posts.
            mView.setBackground(drawablePintar);
            // Refreshes the notification so its on/off text, type and density match the stored
            // config.
            showNewNotification();

            ConfigDataAccess dataAccess = new ConfigDataAccess(getBaseContext());
            ConfigDomain filterDomain=new ConfigDomain();
            filterDomain.id=1;
            filterDomain = dataAccess.getItem(filterDomain);

            if(filterDomain!=null)
            {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getBaseContext());
                // The black-pattern wallpaper is applied only when both the setting and the filter
                // are on; every other case takes the restore branch below.
                if(filterDomain.enableBlackWallpaper==true && filterDomain.pixelFilter_Active==1)
                {
                    boolean executeWallpaper=true;

                    // With the battery condition on, the wallpaper is applied only below the
                    // threshold: threshold 20 and level 15 applies it, level 20 restores. A
                    // missing level extra counts as 100.
                    if(filterDomain.startIfBattLowBlackWallpaper==true) {
                        batteryStatusIntent = this.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                        // Registering with a null receiver just returns the current sticky battery
                        // intent.
                        int level = batteryStatusIntent.getIntExtra("level", 100);

                        if( level  < filterDomain.whenBattLowBlackWallpaper)
                            executeWallpaper=true;
                        else
                            executeWallpaper=false;
                    }

                    if(executeWallpaper==true) {



                        // Saves the current wallpaper once, then sets an opaque black pattern
                        // built with offset 0 as the new wallpaper; any error is swallowed.
                        wallpaper_AsyncTask=new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] strings) {
                                try {
                                    ConfigDataAccess dataAccess = new ConfigDataAccess(getBaseContext());
                                    ConfigDomain filterDomain = new ConfigDomain();
                                    filterDomain.id = 1;
                                    filterDomain = dataAccess.getItem(filterDomain);

                                    if (filterDomain != null) {
                                        WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
                                        DisplayMetrics metrics = new DisplayMetrics();
                                        wm.getDefaultDisplay().getMetrics(metrics);


                                        // Alpha 255 and zero RGB give an opaque black tint for the
                                        // wallpaper pattern.
                                        int colorAlphaRGB = Utilities.getColor(255, 0, 0, 0);

                                        PixelFilterEngine pixelFilterEngine = new PixelFilterEngine(getBaseContext());
                                        PixelFilterInfo info = new PixelFilterInfo(filterDomain.typeFilter,
                                                filterDomain.sizePixelsOff,
                                                colorAlphaRGB,
                                                metrics.widthPixels,
                                                metrics.heightPixels,
                                                filterDomain.reversePixels, 0,
                                                filterDomain.sizeCustromPattern,
                                                filterDomain.customPattern);

                                        // Default location of the saved copy on external storage;
                                        // the file that savebitmap returns replaces it.
                                        if (fileWallPaperCurrent == null)
                                            fileWallPaperCurrent = new File(Environment.getExternalStorageDirectory() + File.separator + "pixoff_wallpaper.png");

                                        // The original is saved only while no copy exists, so
                                        // repeated starts do not overwrite it with the pattern
                                        // wallpaper.
                                        if (fileWallPaperCurrent == null || fileWallPaperCurrent.exists() == false) {
                                            Drawable wallPaperDrawable=wallpaperManager.getDrawable();
                                            Bitmap bit=Utilities.convertToBitmap(wallPaperDrawable);

                                            fileWallPaperCurrent=Utilities.savebitmap(bit,"pixoff_wallpaper.png");
                                        }

                                        wallpaperManager.setBitmap(pixelFilterEngine.getBitmapPixelFilter(info));
                                    }
                                } catch (Exception ex) {
                                }
                                return null;
                            }
                        };
                        wallpaper_AsyncTask.execute();

                    }
                    else
                    {
                        //restablecemos wallpaper
                        wallpaper_AsyncTask=new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] strings) {
                                try {
                                    if(fileWallPaperCurrent==null)
                                        fileWallPaperCurrent = new File(Environment.getExternalStorageDirectory() + File.separator + "pixoff_wallpaper.png");

                                    if (fileWallPaperCurrent != null && fileWallPaperCurrent.exists()) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // ARGB_8888 decodes the saved copy at full colour depth.
                                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                        Bitmap bitmap = BitmapFactory.decodeFile(fileWallPaperCurrent.getAbsolutePath(), options);
                                        wallpaperManager.setBitmap(bitmap);

                                        fileWallPaperCurrent.delete();
                                        fileWallPaperCurrent = null;
                                    }




                                } catch (Exception ex) {
                                }
                                return null;
                            }
                        };
                        wallpaper_AsyncTask.execute();
                    }


                }
                else {
                    //restablecemos wallpaper
                    wallpaper_AsyncTask=new AsyncTask() {
                      @Override
                      protected Object doInBackground(Object[] strings) {
                          try {
                              if(fileWallPaperCurrent==null)
                                  fileWallPaperCurrent = new File(Environment.getExternalStorageDirectory() + File.separator + "pixoff_wallpaper.png");

                              if (fileWallPaperCurrent != null && fileWallPaperCurrent.exists()) {
                                  BitmapFactory.Options options = new BitmapFactory.Options();
                                  options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                  Bitmap bitmap = BitmapFactory.decodeFile(fileWallPaperCurrent.getAbsolutePath(), options);
                                  wallpaperManager.setBitmap(bitmap);

                                  fileWallPaperCurrent.delete();
                                  fileWallPaperCurrent = null;
                              }
                          } catch (Exception ex) {
                          }
                          return null;
                      }
                  };
                    wallpaper_AsyncTask.execute();
                }


                // Maps the period code to milliseconds: code 3 gives 60000 (one minute), code 8
                // gives 3600000 (one hour); a code outside 1 to 8 keeps the default 600000.
                if(filterDomain.unevenWear)
                {
                    int time=600000;

                    if(filterDomain.unevenWearPeriod==1)
                        time=5000;
                    else if(filterDomain.unevenWearPeriod==2)
                        time=30000;
                    else if(filterDomain.unevenWearPeriod==3)
                        time=60000;
                    else if(filterDomain.unevenWearPeriod==4)
                        time=300000;
                    else if(filterDomain.unevenWearPeriod==5)
                        time=600000;
                    else if(filterDomain.unevenWearPeriod==6)
                        time=1200000;
                    else if(filterDomain.unevenWearPeriod==7)
                        time=1800000;
                    else if(filterDomain.unevenWearPeriod==8)
                        time=3600000;

                    // Hands the chosen period and the flag true to WatcherReceiver.
                    WatcherReceiver.setServiceWatcherTimer(getBaseContext(),true,time);
                }
            }

        } catch (Exception e) {
            Log.e("PIXELFILTERSERVICE",e.getMessage());
        }

        // Runs outside the try, so the helper is created if needed, disposed and initialized on
        // every start, even when reading the config failed; disposing first keeps a single
        // listener registered.
        if(Utilities.sensorHelper==null)
            Utilities.sensorHelper=new SensorHelper();
        Utilities.sensorHelper.dispose();
        Utilities.sensorHelper.inicialize(getBaseContext());

        return Service.START_STICKY;
    }

    @SuppressLint("NewApi")
    public void showNewNotification()
    {
        ConfigDataAccess dataAccess = new ConfigDataAccess(getBaseContext());
        ConfigDomain filterDomain=new ConfigDomain();
        filterDomain.id=1;
        filterDomain = dataAccess.getItem(filterDomain);

        if(filterDomain!=null) {
            if (filterDomain.displayNotification == false) {
                NotificationManager mNotifyMgr = (NotificationManager) getBaseContext().getSystemService(Service.NOTIFICATION_SERVICE);
                mNotifyMgr.cancel(PixelFilterService.ID_NOTIFICATION);
            } else {
                String text=" ";
                int id = R.drawable.typefilter_grid;
                // The small icon follows the pattern type; any type not listed falls back to the
                // grid icon.
                switch (filterDomain.typeFilter)
                {
                    case ROWS: {
                        id = R.drawable.typefilter_rows;
                        text=getString(R.string.ROWS);
                    }
                    break;
                    case COLUMNS: {
                        id = R.drawable.typefilter_columns;
                        text=getString(R.string.COLUMNS);
                    }
                    break;
                    case MESH:
                    {
                        id=R.drawable.typefilter_mesh;
                        text=getString(R.string.MESH);
                    }
                    break;
                    case CUSTOM:
                    {
                        id=R.drawable.cloth96_white;
                        text=getString(R.string.CUSTOM);
                    }
                    break;
                    default: {
                        id = R.drawable.typefilter_grid;
                        text=getString(R.string.GRID);
                    }
                    break;
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
                builder.setSmallIcon(id);
                Bitmap bitmap_image = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.icon_pixelfilter);
                builder.setLargeIcon(bitmap_image);
                builder.setColor(Color.BLACK);

                String title="Pixoff: Battery Saver AMOLED";
                builder.setContentTitle(title);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                // Top priority level; otherwise minimum priority.
                if(filterDomain.displayIconNotification==true)
                    builder.setPriority(Notification.PRIORITY_MAX);
                else
                    builder.setPriority(Notification.PRIORITY_MIN);



                // Ongoing only while the filter is active, so the user can swipe it away only when
                // it is off.
                if (filterDomain.pixelFilter_Active == 0) {
                    text = "Touch to toggle - OFF";
                    builder.setOngoing(false);

                } else {
                    text = "Touch to toggle - ON";
                    builder.setOngoing(true);
                }



                // Each button sends a broadcast with its own action; FLAG_UPDATE_CURRENT refreshes
                // the extras of an existing PendingIntent for the same action.
                Intent nightModeIntent = new Intent();
                nightModeIntent.setAction("com.quadanex.pixelfilter.NIGHT_MODE");
                nightModeIntent.putExtra(PARAM_ID_NOTIFICATION, ID_NOTIFICATION);
                PendingIntent nightModePendingIntent = PendingIntent.getBroadcast(getBaseContext(), ID_NOTIFICATION, nightModeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.moon24, "NIGHT MODE", nightModePendingIntent);


                //TYPE_FILTER
                Intent typePixelFilterIntent = new Intent();
                typePixelFilterIntent.setAction("com.quadanex.pixelfilter.TYPE");
                typePixelFilterIntent.putExtra(PARAM_ID_NOTIFICATION, ID_NOTIFICATION);
                PendingIntent typePixelFilterPendingIntent = PendingIntent.getBroadcast(getBaseContext(), ID_NOTIFICATION, typePixelFilterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The button label is the current type's string form, so it changes along with the
                // type.
                builder.addAction(R.drawable.ic_photo_filter_black_24dp, filterDomain.typeFilter.toString(), typePixelFilterPendingIntent);

                text=text+ " - "+ filterDomain.typeFilter.toString();

                Intent pixelFilterIntent = new Intent();
                pixelFilterIntent.setAction("com.quadanex.pixelfilter.DENSITY");
                pixelFilterIntent.putExtra(PARAM_ID_NOTIFICATION, ID_NOTIFICATION);
                PendingIntent pixelFilterPendingIntent = PendingIntent.getBroadcast(getBaseContext(), ID_NOTIFICATION, pixelFilterIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                // Density shown is off size plus one: off size 2 gives density 3 and the filter_3
                // icon; a density above 8 or below 1 keeps the 9 icon while the text shows the
                // real number.
                int density=filterDomain.sizePixelsOff+1;
                int densityIcon = R.drawable.ic_filter_9_black_24dp;

                if(density==1)
                    densityIcon = R.drawable.ic_filter_1_black_24dp;
                else if(density==2)
                    densityIcon = R.drawable.ic_filter_2_black_24dp;
                else if(density==3)
                    densityIcon = R.drawable.ic_filter_3_black_24dp;
                else if(density==4)
                    densityIcon = R.drawable.ic_filter_4_black_24dp;
                else if(density==5)
                    densityIcon = R.drawable.ic_filter_5_black_24dp;
                else if(density==6)
                    densityIcon = R.drawable.ic_filter_6_black_24dp;
                else if(density==7)
                    densityIcon = R.drawable.ic_filter_7_black_24dp;
                else if(density==8)
                    densityIcon = R.drawable.ic_filter_8_black_24dp;


                builder.addAction(densityIcon, "DENSITY", pixelFilterPendingIntent);



                // Final text reads like "Touch to toggle - ON - <type> - 3 DENSITY".
                text=text+ " - "+ density+ " DENSITY";
                builder.setContentText(text);
                Notification notification = builder.build();
                Intent intent = new Intent();
                intent.setAction("com.quadanex.pixelfilter.SHOW");
                intent.putExtra(PARAM_ID_NOTIFICATION, ID_NOTIFICATION);
                PendingIntent showPendingIntent = PendingIntent.getBroadcast(getBaseContext(), ID_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Tapping the notification body sends the SHOW broadcast; the intent is set on the
                // built notification.
                notification.contentIntent = showPendingIntent;
                NotificationManager mNotifyMgr = (NotificationManager) getBaseContext().getSystemService(Service.NOTIFICATION_SERVICE);
                // Issues the notification.
                mNotifyMgr.notify(ID_NOTIFICATION, notification);
            }
        }
    }
}
