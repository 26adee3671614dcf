/*
 * Exercises the custom pattern editor under Robolectric. Each test opens the editor from the main
 * screen's button and then taps pixel views, buttons or the size bar. It then checks the stored
 * pattern, the pixel colours and the off percentage, and for a running filter it also checks the
 * overlay tile. The stored pattern is a 64-character string of W and B read in rows of eight: W is
 * a pixel left on, which is transparent in the tile, and B is a pixel turned off, which is black.
 * The editor shows only the top-left size x size block of it.
 */
package com.quadanex.pixelfilter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;

import com.quadanex.pixelfilter.business.CustomFilterActivity;
import com.quadanex.pixelfilter.business.PixelFilterActivity;
import com.quadanex.pixelfilter.business.PixelFilterEngine;
import com.quadanex.pixelfilter.business.PixelFilterInfo;
import com.quadanex.pixelfilter.business.PixelFilterService;
import com.quadanex.pixelfilter.domain.ConfigDomain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomFilterActivityTest {
    /**
     * Read in rows of eight, the top 4 x 4 block is W B W B, B B W W, W W B B, B W B W. That is
     * eight of sixteen off, hence the 50% shown on opening. The last four rows are all W.
     */
    private static final String STORED_PATTERN = "WBWBWWWWBBWWWWWWWWBBWWWWBWBWWWWW" + "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";

    @Before
    public void setUp() throws Exception {
        // A fresh install for each test means every test starts with STORED_PATTERN at size 4,
        // which the assertions compare against.
        AppHarness.newInstall();
    }

    /** Taps the main screen's custom pattern button and opens what it starts. */
    private static CustomFilterActivity openEditor() {
        PixelFilterActivity main = AppHarness.launchMain();
        // Earlier starts are cleared so the next started activity is the one this click launches.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.customButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomFilterActivity.class.getName(), intent.getComponent().getClassName());
        // The editor is built from the very intent the button sent, and setup() runs it through
        // create, start and resume.
        CustomFilterActivity editor = Robolectric.buildActivity(CustomFilterActivity.class, intent).setup().get();
        // Work the editor hands off while opening is finished here, so its views show the stored
        // pattern before the caller reads them.
        AppHarness.finishBackgroundWork();
        return editor;
    }

    private static int pixelId(int line, int pixel) {
        return R.id.customLine0LinearLayout + 9 * line + 1 + pixel;
    }

    /**
     * Reads the colour a pixel view is painted: white for on, black for off.
     */
    private static int color(CustomFilterActivity editor, int line, int pixel) {
        return ((ColorDrawable) editor.findViewById(pixelId(line, pixel)).getBackground()).getColor();
    }

    @Test
    public void editedPatternIsShownSavedPreviewedAndDrawnByTheRunningFilter() {
        ConfigDomain config = AppHarness.config();
        // The filter is stored as running with the custom type, so an edit in the editor restarts
        // the service.
        config.pixelFilter_Active = 1;
        config.typeFilter = PixelFilterEngine.TypeFilter.CUSTOM;
        AppHarness.save(config);
        CustomFilterActivity editor = openEditor();
        // Clears the services started while opening, so runStartedService later runs the restart
        // caused by the edit.
        shadowOf(AppHarness.app()).clearStartedServices();

        // The stored 4 x 4 pattern: line 0 is W B W B, line 4 and pixel 4 are hidden.
        assertEquals(Color.WHITE, color(editor, 0, 0));
        assertEquals(Color.BLACK, color(editor, 0, 1));
        assertEquals(View.GONE, editor.findViewById(R.id.customLine4LinearLayout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(pixelId(0, 4)).getVisibility());
        assertEquals("50%", AppHarness.text(editor, R.id.pixelOffPercentTextView));

        editor.findViewById(pixelId(0, 1)).performClick();

        assertEquals('W', AppHarness.config().customPattern.charAt(1));
        assertEquals(Color.WHITE, color(editor, 0, 1));
        assertEquals("43%", AppHarness.text(editor, R.id.pixelOffPercentTextView));
        // The test area behind the grid is redrawn with a bitmap of the edited pattern.
        assertTrue(editor.findViewById(R.id.testLinearLayout).getBackground() instanceof BitmapDrawable);
        // The running filter restarts and its overlay tile holds the edited pixel on.
        AppHarness.runStartedService();
        int[] tile = tilePixels();
        assertEquals(0, Color.alpha(tile[1]));
        assertEquals(Color.BLACK, tile[3]);
    }

    @Test
    public void sizeKeepsOnlyItsLinesAndPixels() {
        CustomFilterActivity editor = openEditor();

        // Progress 1 means size 2, since the bar's progress is the size less one.
        AppHarness.release((SeekBar) editor.findViewById(R.id.sizePatternSeekBar), 1);

        assertEquals(2, (int) AppHarness.config().sizeCustromPattern);
        assertEquals("2 x 2", AppHarness.text(editor, R.id.sizeTextView));
        assertEquals(View.VISIBLE, editor.findViewById(pixelId(1, 1)).getVisibility());
        assertEquals(View.GONE, editor.findViewById(pixelId(1, 2)).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.customLine2LinearLayout).getVisibility());
        // W B over B B: three of the four pixels are off.
        assertEquals("75%", AppHarness.text(editor, R.id.pixelOffPercentTextView));
    }

    @Test
    public void figuresOfAPatternBuiltTwiceAreTheSame() {
        // W B W, B B W, W W B: 4 of 9 pixels off.
        PixelFilterInfo info = new PixelFilterInfo(PixelFilterEngine.TypeFilter.CUSTOM, 0, Color.WHITE, 3, 3, false, 0, 3, STORED_PATTERN);
        PixelFilterEngine engine = new PixelFilterEngine(AppHarness.app());

        // Running the engine twice on one info checks that the off count is worked out afresh each
        // time, not added to. 4 of 9 is 44.4, shown as 44 both times.
        engine.getBitmapPixelFilter(info);
        assertEquals(44, info.getPercentageOffPixels());
        engine.getBitmapPixelFilter(info);
        assertEquals(44, info.getPercentageOffPixels());
    }

    @Test
    public void notEveryPixelMayBeOff() {
        CustomFilterActivity editor = openEditor();
        String refused = editor.getString(R.string.You_can_not_turn_OFF_all_pixels);

        // The last pixel on of a 1 x 1 pattern stays on.
        AppHarness.release((SeekBar) editor.findViewById(R.id.sizePatternSeekBar), 0);
        // At size 1 the only visible pixel is (0, 0), and turning it off would leave none on. So
        // the tap is refused: the whole stored string stays as it was, the pixel stays white and a
        // toast says why.
        editor.findViewById(pixelId(0, 0)).performClick();
        assertEquals(STORED_PATTERN, AppHarness.config().customPattern);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(Color.WHITE, color(editor, 0, 0));

        // All black keeps the first pixel on.
        editor.findViewById(R.id.allBlackButton).performClick();
        // All black rewrites all 64 characters, hidden ones too, except the first, which stays W.
        assertEquals("W" + STORED_PATTERN.substring(1).replace('W', 'B'), AppHarness.config().customPattern);

        // Inverting an all white pattern is refused.
        ShadowToast.reset();
        // All white turns every B to W. The toast was cleared just before, so the refusal read
        // below can only come from the invert.
        editor.findViewById(R.id.allWhiteButton).performClick();
        editor.findViewById(R.id.invertButton).performClick();
        assertEquals(STORED_PATTERN.replace('B', 'W'), AppHarness.config().customPattern);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invertFlipsEveryPixelAndASizeWithAllPixelsOffIsRefused() {
        CustomFilterActivity editor = openEditor();

        editor.findViewById(R.id.invertButton).performClick();

        // Swaps W and B through a placeholder character, since two plain replaces in a row would
        // leave the string all W or all B.
        String inverted = STORED_PATTERN.replace('W', 'x').replace('B', 'W').replace('x', 'B');
        assertEquals(inverted, AppHarness.config().customPattern);
        assertEquals(Color.BLACK, color(editor, 0, 0));
        // Line 0 starts B W: size 1 would leave every pixel off, so size 4 stays.
        SeekBar size = (SeekBar) editor.findViewById(R.id.sizePatternSeekBar);
        AppHarness.release(size, 0);
        assertEquals(4, (int) AppHarness.config().sizeCustromPattern);
        // The bar is moved back to progress 3, matching the kept size 4.
        assertEquals(3, size.getProgress());
    }

    /**
     * Reads the first four pixels of the tile's top row from the bitmap the service set as mView's
     * background. The stride of 4 matches the width read.
     */
    private static int[] tilePixels() {
        Bitmap bitmap = ((BitmapDrawable) PixelFilterService.mView.getBackground()).getBitmap();
        int[] pixels = new int[4];
        bitmap.getPixels(pixels, 0, 4, 0, 0, 4, 1);
        return pixels;
    }
}
