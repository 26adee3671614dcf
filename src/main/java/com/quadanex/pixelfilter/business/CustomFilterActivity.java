/*
 * Each control reads config row 1 fresh and builds a new 64-character pattern or a new size. It
 * then passes both to savePattern, which refuses a pattern with no pixel on, stores it, restarts a
 * running filter and finally calls updateUI. updateUI redraws the grid from the stored values and
 * renders a preview tile with the same engine the overlay uses, together with the share of pixels
 * off.
 */
package com.quadanex.pixelfilter.business;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadanex.pixelfilter.R;
import com.quadanex.pixelfilter.business.global.Utilities;
import com.quadanex.pixelfilter.dataaccess.ConfigDataAccess;
import com.quadanex.pixelfilter.domain.ConfigDomain;

/**
 * Custom pattern editor. The pattern is stored in config row 1 as 8 lines of 8 characters, "B"
 * for a pixel off and "W" for a pixel on; only the first sizeCustromPattern lines and pixels are
 * used. Every change is saved, and a running filter restarts with it.
 */
public class CustomFilterActivity extends Activity {
    /**
     * Storage is always 8 by 8; a smaller size only hides lines and pixels, so a cell's index is
     * line * 8 + pixel whatever the size.
     */
    private static final int MAX_SIZE = 8;
    /**
     * Position i must hold the layout of line i, because each button's line tag comes from this
     * position.
     */
    private static final int[] LINE_IDS = {R.id.customLine0LinearLayout, R.id.customLine1LinearLayout,
            R.id.customLine2LinearLayout, R.id.customLine3LinearLayout, R.id.customLine4LinearLayout,
            R.id.customLine5LinearLayout, R.id.customLine6LinearLayout, R.id.customLine7LinearLayout};

    private LinearLayout[] lineLinearLayouts = new LinearLayout[MAX_SIZE];
    /**
     * Filled once in onCreate so updateUI can colour, tag and hide each cell without further
     * lookups.
     */
    private ImageButton[][] pixelImageButtons = new ImageButton[MAX_SIZE][MAX_SIZE];
    private SeekBar sizePatternSeekBar;
    private TextView sizeTextView;
    private LinearLayout testLinearLayout;
    private TextView pixelOffPercentTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customfilter_layout);

        // One listener serves all 64 buttons and tells them apart by the line and pixel tags set
        // in the loop below.
        View.OnClickListener pixelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigDomain configDomain = getConfig();
                int index = (Integer) view.getTag(R.id.Line) * MAX_SIZE + (Integer) view.getTag(R.id.Pixel);
                // The Value tag holds what updateUI last drew, so the flip is based on the colour
                // the user sees.
                String value = "B".equals(view.getTag(R.id.Value)) ? "W" : "B";
                savePattern(configDomain, configDomain.customPattern.substring(0, index) + value
                        + configDomain.customPattern.substring(index + 1), configDomain.sizeCustromPattern);
            }
        };
        for (int line = 0; line < MAX_SIZE; line++) {
            lineLinearLayouts[line] = (LinearLayout) findViewById(LINE_IDS[line]);
            for (int pixel = 0; pixel < MAX_SIZE; pixel++) {
                // Relies on each line layout holding its 8 buttons as its first children, in pixel
                // order.
                pixelImageButtons[line][pixel] = (ImageButton) lineLinearLayouts[line].getChildAt(pixel);
                pixelImageButtons[line][pixel].setTag(R.id.Line, line);
                pixelImageButtons[line][pixel].setTag(R.id.Pixel, pixel);
                pixelImageButtons[line][pixel].setOnClickListener(pixelClickListener);
            }
        }

        sizeTextView = (TextView) findViewById(R.id.sizeTextView);
        sizePatternSeekBar = (SeekBar) findViewById(R.id.sizePatternSeekBar);
        // Progress 0 to 7 is a size of 1 to 8, saved on release.
        sizePatternSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only the label follows the drag; nothing is stored until the finger lifts.
                sizeTextView.setText((progress + 1) + " x " + (progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ConfigDomain configDomain = getConfig();
                // A size change keeps the whole 64-character pattern, so cells hidden by a smaller
                // size keep their values and reappear when the size grows.
                savePattern(configDomain, configDomain.customPattern, seekBar.getProgress() + 1);
            }
        });

        findViewById(R.id.allWhiteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigDomain configDomain = getConfig();
                savePattern(configDomain, repeat("W", MAX_SIZE * MAX_SIZE), configDomain.sizeCustromPattern);
            }
        });
        // Every pixel off but the first, which the rule keeps on.
        findViewById(R.id.allBlackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigDomain configDomain = getConfig();
                // With pixel 0 on, savePattern's check passes at every size from 1 to 8.
                savePattern(configDomain, "W" + repeat("B", MAX_SIZE * MAX_SIZE - 1), configDomain.sizeCustromPattern);
            }
        });
        findViewById(R.id.invertButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigDomain configDomain = getConfig();
                StringBuilder inverted = new StringBuilder();
                for (char value : configDomain.customPattern.toCharArray()) {
                    // Any character other than B becomes B, so only W and B round-trip through two
                    // inversions.
                    inverted.append(value == 'B' ? 'W' : 'B');
                }
                savePattern(configDomain, inverted.toString(), configDomain.sizeCustromPattern);
            }
        });

        testLinearLayout = (LinearLayout) findViewById(R.id.testLinearLayout);
        pixelOffPercentTextView = (TextView) findViewById(R.id.pixelOffPercentTextView);
        // Must run after every view above is found, since updateUI uses all of them.
        updateUI(getConfig());
    }

    /**
     * Each gesture reads the row again, so every change starts from what is stored rather than
     * from an older copy.
     */
    private ConfigDomain getConfig() {
        ConfigDomain configDomain = new ConfigDomain();
        configDomain.id = 1;
        return new ConfigDataAccess(getBaseContext()).getItem(configDomain);
    }

    /**
     * Example: repeat("B", 3) gives "BBB"; a count of zero gives an empty string.
     */
    private static String repeat(String value, int count) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++) {
            result.append(value);
        }
        return result.toString();
    }

    /**
     * Saves the pattern and size into row 1 unless every pixel of the size by size pattern would be
     * off, then shows what is stored.
     */
    private void savePattern(ConfigDomain configDomain, String pattern, int size) {
        boolean anyPixelOn = false;
        // Only the visible size by size corner is checked: for size 2 it looks at characters 0 to
        // 1 and 8 to 9, and cells outside that corner may all be B.
        for (int line = 0; line < size; line++) {
            anyPixelOn |= pattern.substring(line * MAX_SIZE, line * MAX_SIZE + size).contains("W");
        }
        if (anyPixelOn) {
            configDomain.customPattern = pattern;
            configDomain.sizeCustromPattern = size;
            new ConfigDataAccess(getBaseContext()).setItem(configDomain);
            // Only a running filter is restarted, so it redraws with the new pattern; a stopped
            // one stays stopped.
            if (configDomain.pixelFilter_Active == 1) {
                PixelFilterHelper.startPixelFilterService(getBaseContext());
            }
        } else {
            // On refusal the passed config keeps its stored pattern and size, so the updateUI call
            // below puts the grid and the seek bar back to what is stored.
            Toast.makeText(this, R.string.You_can_not_turn_OFF_all_pixels, Toast.LENGTH_SHORT).show();
        }
        updateUI(configDomain);
    }

    private void updateUI(ConfigDomain configDomain) {
        int size = configDomain.sizeCustromPattern;
        // Progress is the size minus one, the inverse of the seek bar listener's mapping.
        sizePatternSeekBar.setProgress(size - 1);
        sizeTextView.setText(size + " x " + size);
        for (int line = 0; line < MAX_SIZE; line++) {
            // GONE rather than INVISIBLE, so hidden lines and pixels take no space and the visible
            // grid shrinks.
            lineLinearLayouts[line].setVisibility(line < size ? View.VISIBLE : View.GONE);
            for (int pixel = 0; pixel < MAX_SIZE; pixel++) {
                String value = configDomain.customPattern.substring(line * MAX_SIZE + pixel, line * MAX_SIZE + pixel + 1);
                pixelImageButtons[line][pixel].setTag(R.id.Value, value);
                pixelImageButtons[line][pixel].setBackgroundColor(value.equals("B") ? Color.BLACK : Color.WHITE);
                pixelImageButtons[line][pixel].setVisibility(pixel < size ? View.VISIBLE : View.GONE);
            }
        }

        // A fully transparent colour is passed, so the preview shows only the pixel pattern. The
        // width and height are the preview's current size, which is 0 before the first layout
        // pass.
        PixelFilterInfo info = new PixelFilterInfo(PixelFilterEngine.TypeFilter.CUSTOM, configDomain.sizePixelsOff,
                Utilities.getColor(0, 0, 0, 0), testLinearLayout.getWidth(), testLinearLayout.getHeight(),
                configDomain.reversePixels, 0, size, configDomain.customPattern);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) new PixelFilterEngine(getBaseContext()).getDrawablePixelFilter(info);
        // Tiled in both directions so one pattern tile fills the whole preview.
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        testLinearLayout.setBackground(bitmapDrawable);
        // The percentage comes from the same info object that drew the preview, so the label and
        // the picture agree.
        pixelOffPercentTextView.setText(info.getPercentageOffPixels() + "%");
    }
}
