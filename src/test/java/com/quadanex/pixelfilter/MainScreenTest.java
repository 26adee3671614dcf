/*
 * Checks under Robolectric that a freshly reset install opens its main screen on the stored
 * defaults. Each test resets state in setUp, launches PixelFilterActivity, and then reads tabs,
 * toggles, seek bars, labels and backgrounds straight from the views it finds by id.
 */
package com.quadanex.pixelfilter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.ToggleButton;

import com.quadanex.pixelfilter.business.PixelFilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * JUnit runs this before every test method, so the reset always comes before the launch.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.newInstall();
    }

    @Test
    public void newInstallOpensOnTheStoredDefaults() {
        PixelFilterActivity activity = AppHarness.launchMain();

        // Five tabs are expected, and the filter toggle must start unchecked.
        assertEquals(5, ((TabHost) activity.findViewById(R.id.tabHost)).getTabWidget().getTabCount());
        assertFalse(((ToggleButton) activity.findViewById(R.id.enableFilterToggleButton)).isChecked());
        // GRID at density 7, highlighted, previewed with its figures.
        assertEquals(7, ((SeekBar) activity.findViewById(R.id.sizePixelsOffSeekBar)).getProgress());
        // The density label wraps the bar's value in parentheses, so progress 7 reads as "(7)".
        assertEquals("(7)", AppHarness.text(activity, R.id.valueDensityTextView));
        // The highlight and the preview are checked only by drawable class: a ColorDrawable on the
        // grid row and a BitmapDrawable on the preview layout, whatever their colours or pixels.
        assertTrue(activity.findViewById(R.id.selectTypeGridLinearLayout).getBackground() instanceof ColorDrawable);
        assertTrue(activity.findViewById(R.id.testLinearLayout).getBackground() instanceof BitmapDrawable);
        assertEquals("50%", AppHarness.text(activity, R.id.pixelOffPercentTextView));
        assertEquals("50%", AppHarness.text(activity, R.id.pixelOnPercentTextView));
        // The night tint, time range, battery, wear and proximity defaults of row 1.
        assertEquals(255, ((SeekBar) activity.findViewById(R.id.redSeekBar)).getProgress());
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.alphaSeekBar)).getProgress());
        assertEquals("00:00", AppHarness.text(activity, R.id.iniHourTextView));
        assertEquals("23:59", AppHarness.text(activity, R.id.endHourTextView));
        // Only the suffix is compared, so the wording before "(<30%)" may change without failing
        // the test.
        assertTrue(AppHarness.text(activity, R.id.startBatteryLowCheckBox).endsWith("(<30%)"));
        // The leading space is part of the expected text, so an exact match fails if the label
        // drops it.
        assertEquals(" (5 minutes)", AppHarness.text(activity, R.id.unwearTextView));
        assertEquals("2", AppHarness.text(activity, R.id.delayValueTextView));
    }
}
