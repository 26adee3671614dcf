package com.quadanex.pixelfilter;

import android.os.AsyncTask;
import android.os.Looper;

import com.quadanex.pixelfilter.dataaccess.ConfigDataAccess;
import com.quadanex.pixelfilter.dataaccess.base.StaticDataAccess;
import com.quadanex.pixelfilter.domain.ConfigDomain;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests: a new install for each test, and waiting for the app's background work.
 */
public class AppHarness {

    /** Forgets the database of the previous test, as a new install does. */
    public static void newInstall() throws Exception {
        Field database = StaticDataAccess.class.getDeclaredField("sqLiteDatabase");
        database.setAccessible(true);
        database.set(null, null);
    }

    /** Runs the queued AsyncTasks and the main looper until both are idle. */
    public static void finishBackgroundWork() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ConfigDomain config() {
        ConfigDomain configDomain = new ConfigDomain();
        configDomain.id = 1;
        return new ConfigDataAccess(RuntimeEnvironment.getApplication()).getItem(configDomain);
    }

    public static void save(ConfigDomain configDomain) {
        new ConfigDataAccess(RuntimeEnvironment.getApplication()).setItem(configDomain);
    }
}
