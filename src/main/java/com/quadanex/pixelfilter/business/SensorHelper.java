/*
 * Blacks out the screen while the proximity sensor reads near, after a configurable delay, by
 * adding two opaque black full-screen windows, and takes them away when the reading goes far.
 * inicialize registers the listener only when the filter is active and proximity is enabled, and
 * takes the delay in seconds from the config. onSensorChanged posts a delayed runnable on near,
 * and on far cancels it or removes the windows; dispose undoes both and unregisters. The two
 * windows are added and removed as a pair, and a non-null mViewScreenOFF marks the blackout as
 * showing.
 */
package com.quadanex.pixelfilter.business;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quadanex.pixelfilter.dataaccess.ConfigDataAccess;
import com.quadanex.pixelfilter.domain.ConfigDomain;

public class SensorHelper implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mProximity;
    private Context mContext;
    private LinearLayout mViewScreenOFF = null;
    private LinearLayout mViewScreenOFF_Over = null;
    /**
     * Blackout delay in seconds; 2 until inicialize reads timeProximity.
     */
    private Integer delayActivate=2;
    /**
     * The pending blackout and the handler it was posted on; both are kept so it can be cancelled
     * before it fires.
     */
    private Runnable runnable=null;
    private Handler handle=null;


    /**
     * Cancels a pending blackout and removes any blackout windows and the listener. May be called
     * before inicialize or with proximity off; any error is swallowed.
     */
    public void dispose()
    {
        try {
            if (handle != null && runnable != null) {
                handle.removeCallbacks(runnable);
            }

            // Both windows are removed, and both fields cleared, so a later near reading can add
            // the pair again.
            if (mViewScreenOFF != null) {
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                wm.removeViewImmediate(mViewScreenOFF);
                wm.removeViewImmediate(mViewScreenOFF_Over);
                mViewScreenOFF = null;
                mViewScreenOFF_Over=null;
            }

            mSensorManager.unregisterListener(this);
        }
        catch (Exception x)
        {

        }
    }

    public void inicialize(Context context)
    {
        try {
            this.mContext = context;

            ConfigDataAccess dataAccess = new ConfigDataAccess(mContext);
            ConfigDomain filterDomain = new ConfigDomain();
            filterDomain.id = 1;
            filterDomain = dataAccess.getItem(filterDomain);

            if (filterDomain != null) {
                if (filterDomain.pixelFilter_Active == 1)
                {
                    if(filterDomain.enableProximity==true)
                    {
                        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
                        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                        mSensorManager.registerListener(SensorHelper.this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
                        // Later readings use this delay, for example 3 seconds becomes 3000 ms
                        // when posted.
                        delayActivate=filterDomain.timeProximity;
                    }
                }

            }
        }
        catch (Exception x)
        {

        }
    }

    public void onSensorChanged(SensorEvent event) {
        // Near means a reading within 0.01 of zero: 0.0 counts as near, while 5.0 or any other
        // value counts as far.
        try {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                if (event.values[0] >= -0.01 && event.values[0] <= 0.01) {
                    // near
                    if (mViewScreenOFF == null) {
                        // A blackout still waiting is replaced, so only one pair of windows is added.
                        if (handle != null && runnable != null) {
                            handle.removeCallbacks(runnable);
                        }
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Runs outside onSensorChanged's catch: a window the system refuses
                                // is dropped here.
                                try {
                                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

                                ConfigDataAccess dataAccess = new ConfigDataAccess(mContext);
                                ConfigDomain filterDomain = new ConfigDomain();
                                filterDomain.id = 1;
                                filterDomain = dataAccess.getItem(filterDomain);

                                // The config is read again when the delay ends, so turning the
                                // filter or proximity off during the wait prevents the blackout.
                                if (filterDomain != null) {
                                    if (filterDomain.pixelFilter_Active == 1 && filterDomain.enableProximity==true)
                                    {

                                        // The first window uses TYPE_PHONE with
                                        // FLAG_SHOW_WHEN_LOCKED, so it also covers the lock
                                        // screen.
                                        mViewScreenOFF = new LinearLayout(mContext);
                                        mViewScreenOFF.setBackgroundColor(Color.BLACK);
                                        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                                                WindowManager.LayoutParams.MATCH_PARENT,
                                                WindowManager.LayoutParams.MATCH_PARENT,
                                                WindowManager.LayoutParams.TYPE_PHONE,
                                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,


                                                PixelFormat.TRANSLUCENT);

                                        wm.addView(mViewScreenOFF, mParams);



                                        // A second black window of TYPE_SYSTEM_OVERLAY is stacked
                                        // over the first.
                                        mViewScreenOFF_Over = new LinearLayout(mContext);
                                        mViewScreenOFF_Over.setBackgroundColor(Color.BLACK);
                                        WindowManager.LayoutParams mParams2 = new WindowManager.LayoutParams(
                                                WindowManager.LayoutParams.MATCH_PARENT,
                                                WindowManager.LayoutParams.MATCH_PARENT,
                                                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                                                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  //        When set, the window will never receive key events. This overrides FLAG_LOCAL_FOCUS_MODE
                                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,

                                                PixelFormat.TRANSLUCENT);
                                      wm.addView(mViewScreenOFF_Over, mParams2);

                                    }
                                }
                                }
                                catch (Exception x)
                                {

                                }
                            }
                        };
                        // The handler binds to the looper of the thread delivering the sensor
                        // event, where the runnable then adds the windows.
                        handle = new Handler();
                        // The delay is converted to milliseconds: the default of 2 seconds posts
                        // at 2000 ms.
                        handle.postDelayed(runnable, delayActivate * 1000);



                    }
                } else
                {
                    // A far reading cancels a blackout still waiting and removes one that is
                    // showing.
                    if (handle != null && runnable != null) {
                        handle.removeCallbacks(runnable);
                    }

                    if (mViewScreenOFF != null) {
                        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                        wm.removeViewImmediate(mViewScreenOFF);
                        wm.removeViewImmediate(mViewScreenOFF_Over);
                        mViewScreenOFF = null;
                        mViewScreenOFF_Over=null;
                    }
                }
            }
        }
        catch (Exception x)
        {

        }
    }

    @Override
   public  void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
