/*
 * Builds Android bitmaps that cover an image with a repeating pattern of "off" and "on" pixels,
 * chosen by the filter type and size held in a PixelFilterInfo, and writes pixel totals and
 * percentages back into that same object. getBitmapPixelFilter selects a built-in tile or parses
 * the custom pattern text into rows of "B" and "W" characters, may rotate the tile by getPixelIni,
 * and passes it to getBitmapPattern, which paints each "B" in the off color and every other
 * character in the on color. getBitmapPixelFilterOLD instead fills a full width by height pixel
 * array in one pass driven by row and column counters. getDrawablePixelFilter wraps the tile
 * result for display using the Context held since construction. Both bitmap builders catch every
 * Exception, log its message and return null, so callers must expect null.
 */
package com.quadanex.pixelfilter.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.quadanex.pixelfilter.business.global.Utilities;

import java.util.ArrayList;

/**
 * Keeps no per-call state of its own; everything a call learns about the pattern is written into
 * the PixelFilterInfo it was given, so two calls on the same PixelFilterInfo overwrite each
 * other's totals and percentages.
 */
public class PixelFilterEngine {

	/**
	 * Selects the pattern scheme in both builders: CUSTOM reads the pattern from getCustomPattern
	 * and getSizeCustomPattern, while the other four pick a fixed tile or counter rule by
	 * getSizePixelsOff, which the tile builder handles for values 0 to 13.
	 */
	public enum TypeFilter {
		
		COLUMNS,
        ROWS,
        MESH,
        GRID,
        CUSTOM
	}
	
	/**
	 * Tag passed to every Log.e call in this class, both in the outer catch blocks and in the
	 * per-pixel catch of the custom branch of getBitmapPixelFilterOLD.
	 */
	private String LOG_TAG="PIXELFILTER";
	/**
	 * Read only by getDrawablePixelFilter, which needs its Resources for the BitmapDrawable.
	 */
	private Context context;
	
	/**
	 * Stores the context without checking it; a null context only causes a failure once
	 * getDrawablePixelFilter asks it for Resources.
	 */
	public PixelFilterEngine(Context context){
		this.context=context;
	}
	
	/**
	 * Turns a list of text rows into a bitmap with one pixel per character: the width comes from
	 * the first row and the height from the row count, so ["BW","BW"] gives a 2 by 2 bitmap whose
	 * left column is off and right column is on. An empty list makes get(0) throw, and a later row
	 * shorter than the first makes substring throw; both reach the caller's catch, which returns
	 * null. Rows longer than the first are cut at the first row's width.
	 */
	private Bitmap getBitmapPattern(ArrayList<String> pattern,int colorPixelsOff,int colorPixelsOn){
		int width=pattern.get(0).length();
		Bitmap bitmapSquale= Bitmap.createBitmap(width,pattern.size(), Bitmap.Config.ARGB_8888);
		// Here x walks rows and y walks characters, while setPixel takes the column first, which
		// is why the calls below pass (y, x): character y of row x lands at column y, row x.
		for(int x=0;x<pattern.size();x++){
			for(int y=0;y<width;y++){
				// Only an exact "B" counts as off; "W" and any other character, including a
				// lowercase "b", is painted in the on color.
				if(pattern.get(x).substring(y, y+1).equals("B")){
					bitmapSquale.setPixel(y, x, colorPixelsOff);
				}else{
					bitmapSquale.setPixel(y, x, colorPixelsOn);
				}
			}
		}
		// The bitmap is exactly tile-sized, for example 8 by 8 for COLUMNS size 1, not the image
		// size held in patternInfo.
		return bitmapSquale;
	}
	
	/**
	 * Returns only the repeating tile, while the totals written into patternInfo describe the
	 * whole width by height image by scaling the tile's on and off shares. The order is fixed: the
	 * tile totals are set first, then turned into percentages, and only then is getTotalPixels
	 * replaced by the image size, because the rescaled totals read both the percentages and the
	 * new total.
	 */
	public Bitmap getBitmapPixelFilter(PixelFilterInfo patternInfo) {
        try {
            // The off color is the fixed value Utilities.getColor builds from 255, 0, 0, 0, and
            // the on color comes from patternInfo. Unlike getBitmapPixelFilterOLD, this method
            // never reads getReversePixels, so the two colors are never swapped here.
            int colorPixelsOff = Utilities.getColor(255, 0, 0, 0);
            int colorPixelsOn = patternInfo.getColorPixelsOn();
            //Create background array
            ArrayList<String> bitmapSquales = null;
            //Creo matri dinamicamente refreciando.
            switch (patternInfo.getTypeFilter()) {
                // Each branch leaves bitmapSquales holding the tile rows and sets the tile's off
                // and on totals. A null getTypeFilter makes the switch itself throw
                // NullPointerException, which the catch below turns into a null result.
                case CUSTOM:
                    ArrayList<String> bitmapSquale = new ArrayList<String>();
                    // Rows are cut from the custom text at offsets 0, 8, 16 and so on, each
                    // getSizeCustomPattern characters long, and the loop stops once it has that
                    // many rows or the offset passes the end. With size 4 and 32 characters of
                    // text the rows are [0,4), [8,12), [16,20) and [24,28), and the fourth row
                    // ends the loop. A row that would run past the end of the text makes substring
                    // throw, so the call returns null; empty text yields no rows and fails the
                    // same way inside getBitmapPattern.
                    for (int a = 0; a < patternInfo.getCustomPattern().length(); ) {
                        bitmapSquale.add(patternInfo.getCustomPattern().substring(a, a + patternInfo.getSizeCustomPattern()));
                        // The offset steps by a fixed 8 whatever the size, so only with size 8 are
                        // the rows consecutive slices of the text.
                        a += 8;
                        // The size bounds both the row count and the row length, so the tile is at
                        // most size by size; text that ends early yields fewer rows than that.
                        if (bitmapSquale.size() >= patternInfo.getSizeCustomPattern()) {
                            break;
                        }
                    }
                    bitmapSquales=bitmapSquale;
                    // The tile is counted from zero, so totals left by an earlier call on the same
                    // patternInfo do not flow into the percentages below.
                    patternInfo.setTotalOffPixels(0);
                    patternInfo.setTotalOnPixels(0);
                    // The totals come from counting the parsed tile itself, so rows "BWWB" and
                    // "WWWW" give 2 off and 6 on; using the same "B"-only test as getBitmapPattern
                    // keeps the counts and the painted colors in step.
                    for (String row : bitmapSquales) {
                        for (int c = 0; c < row.length(); c = c + 1) {
                            if (row.substring(c, c + 1).equals("B")) {
                                patternInfo.setTotalOffPixels(patternInfo.getTotalOffPixels() + 1);
                            } else {
                                patternInfo.setTotalOnPixels(patternInfo.getTotalOnPixels() + 1);
                            }
                        }

                    }

                    break;
                // For sizes 1 to 7 the tile is one off column followed by on columns, square and
                // shrinking, so the off share grows from 1 in 8 (8 by 8) to 1 in 2 (2 by 2); sizes
                // 8 to 13 flip this to one on column and a growing run of off columns, up to 7 off
                // in 8. The hard-coded totals match each tile's own character counts, for example
                // size 3 is six rows of "BWWWWW", giving 6 off and 30 on.
                case COLUMNS:
                    bitmapSquales = new ArrayList<String>();
                    // A size outside 0 to 13 matches no case and leaves the list empty, so
                    // getBitmapPattern throws and the call returns null.
                    switch (patternInfo.getSizePixelsOff()) {
                        // Size 0 is a single on pixel, so the whole image is reported as 0 percent
                        // off and 100 percent on.
                        case 0:
                            bitmapSquales.add("W");
                            patternInfo.setTotalOffPixels(0);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 1:
                            bitmapSquales.add("BWWWWWWW");
                            bitmapSquales.add("BWWWWWWW");
                            bitmapSquales.add("BWWWWWWW");
                            bitmapSquales.add("BWWWWWWW");
                            bitmapSquales.add("BWWWWWWW");
                            bitmapSquales.add("BWWWWWWW");
                            bitmapSquales.add("BWWWWWWW");
                            bitmapSquales.add("BWWWWWWW");
                            patternInfo.setTotalOffPixels(8);
                            patternInfo.setTotalOnPixels(56);
                            break;
                        case 2:
                            bitmapSquales.add("BWWWWWW");
                            bitmapSquales.add("BWWWWWW");
                            bitmapSquales.add("BWWWWWW");
                            bitmapSquales.add("BWWWWWW");
                            bitmapSquales.add("BWWWWWW");
                            bitmapSquales.add("BWWWWWW");
                            bitmapSquales.add("BWWWWWW");
                            patternInfo.setTotalOffPixels(7);
                            patternInfo.setTotalOnPixels(42);
                            break;
                        case 3:
                            bitmapSquales.add("BWWWWW");
                            bitmapSquales.add("BWWWWW");
                            bitmapSquales.add("BWWWWW");
                            bitmapSquales.add("BWWWWW");
                            bitmapSquales.add("BWWWWW");
                            bitmapSquales.add("BWWWWW");
                            patternInfo.setTotalOffPixels(6);
                            patternInfo.setTotalOnPixels(30);
                            break;
                        case 4:
                            bitmapSquales.add("BWWWW");
                            bitmapSquales.add("BWWWW");
                            bitmapSquales.add("BWWWW");
                            bitmapSquales.add("BWWWW");
                            bitmapSquales.add("BWWWW");
                            patternInfo.setTotalOffPixels(5);
                            patternInfo.setTotalOnPixels(20);
                            break;
                        case 5:
                            bitmapSquales.add("BWWW");
                            bitmapSquales.add("BWWW");
                            bitmapSquales.add("BWWW");
                            bitmapSquales.add("BWWW");
                            patternInfo.setTotalOffPixels(4);
                            patternInfo.setTotalOnPixels(12);
                            break;
                        case 6:
                            bitmapSquales.add("BWW");
                            bitmapSquales.add("BWW");
                            bitmapSquales.add("BWW");
                            patternInfo.setTotalOffPixels(3);
                            patternInfo.setTotalOnPixels(6);
                            break;
                        case 7:
                            bitmapSquales.add("BW");
                            bitmapSquales.add("BW");
                            patternInfo.setTotalOffPixels(2);
                            patternInfo.setTotalOnPixels(2);
                            break;
                        // From size 8 the roles swap: the single column is on and the rest off, so
                        // this 3 by 3 tile reports 6 off and 3 on.
                        case 8:
                            bitmapSquales.add("WBB");
                            bitmapSquales.add("WBB");
                            bitmapSquales.add("WBB");
                            patternInfo.setTotalOffPixels(6);
                            patternInfo.setTotalOnPixels(3);
                            break;
                        case 9:
                            bitmapSquales.add("WBBB");
                            bitmapSquales.add("WBBB");
                            bitmapSquales.add("WBBB");
                            bitmapSquales.add("WBBB");
                            patternInfo.setTotalOffPixels(12);
                            patternInfo.setTotalOnPixels(4);
                            break;
                        case 10:
                            bitmapSquales.add("WBBBB");
                            bitmapSquales.add("WBBBB");
                            bitmapSquales.add("WBBBB");
                            bitmapSquales.add("WBBBB");
                            bitmapSquales.add("WBBBB");
                            patternInfo.setTotalOffPixels(20);
                            patternInfo.setTotalOnPixels(5);
                            break;
                        case 11:
                            bitmapSquales.add("WBBBBB");
                            bitmapSquales.add("WBBBBB");
                            bitmapSquales.add("WBBBBB");
                            bitmapSquales.add("WBBBBB");
                            bitmapSquales.add("WBBBBB");
                            bitmapSquales.add("WBBBBB");
                            patternInfo.setTotalOffPixels(30);
                            patternInfo.setTotalOnPixels(6);
                            break;
                        case 12:
                            bitmapSquales.add("WBBBBBB");
                            bitmapSquales.add("WBBBBBB");
                            bitmapSquales.add("WBBBBBB");
                            bitmapSquales.add("WBBBBBB");
                            bitmapSquales.add("WBBBBBB");
                            bitmapSquales.add("WBBBBBB");
                            bitmapSquales.add("WBBBBBB");
                            patternInfo.setTotalOffPixels(42);
                            patternInfo.setTotalOnPixels(7);
                            break;
                        case 13:
                            bitmapSquales.add("WBBBBBBB");
                            bitmapSquales.add("WBBBBBBB");
                            bitmapSquales.add("WBBBBBBB");
                            bitmapSquales.add("WBBBBBBB");
                            bitmapSquales.add("WBBBBBBB");
                            bitmapSquales.add("WBBBBBBB");
                            bitmapSquales.add("WBBBBBBB");
                            patternInfo.setTotalOffPixels(56);
                            patternInfo.setTotalOnPixels(8);
                            break;
                    }
                    // A positive getPixelIni rotates every row left by two characters, or by one
                    // when the row has at most two, which moves the off column within the tile
                    // without changing the totals. For example size 3 turns "BWWWWW" into "WWWWBW"
                    // and size 7 turns "BW" into "WB"; the single "W" of size 0 stays "W" because
                    // substring(1) is empty.
                    if (patternInfo.getPixelIni() > 0) {
                        //Muderno la matris para la izquierda
                        ArrayList<String> shiftedSquales = new ArrayList<String>();
                        for (String row : bitmapSquales) {
                            if (row.length() > 2) {
                                shiftedSquales.add(row.substring(2) + row.substring(0, 2));
                            } else {
                                shiftedSquales.add(row.substring(1) + row.substring(0, 1));
                            }
                        }
                        bitmapSquales = shiftedSquales;

                    }
                    break;
                // Same scheme as COLUMNS turned on its side: sizes 1 to 7 put one off row above a
                // stack of on rows, sizes 8 to 13 put one on row above a stack of off rows, and
                // the totals equal those of COLUMNS for the same size.
                case ROWS:
                    bitmapSquales = new ArrayList<String>();
                    switch (patternInfo.getSizePixelsOff()) {
                        case 0:
                            bitmapSquales.add("W");
                            patternInfo.setTotalOffPixels(0);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 1:
                            bitmapSquales.add("BBBBBBBB");
                            bitmapSquales.add("WWWWWWWW");
                            bitmapSquales.add("WWWWWWWW");
                            bitmapSquales.add("WWWWWWWW");
                            bitmapSquales.add("WWWWWWWW");
                            bitmapSquales.add("WWWWWWWW");
                            bitmapSquales.add("WWWWWWWW");
                            bitmapSquales.add("WWWWWWWW");
                            patternInfo.setTotalOffPixels(8);
                            patternInfo.setTotalOnPixels(56);
                            break;
                        case 2:
                            bitmapSquales.add("BBBBBBB");
                            bitmapSquales.add("WWWWWWW");
                            bitmapSquales.add("WWWWWWW");
                            bitmapSquales.add("WWWWWWW");
                            bitmapSquales.add("WWWWWWW");
                            bitmapSquales.add("WWWWWWW");
                            bitmapSquales.add("WWWWWWW");
                            patternInfo.setTotalOffPixels(7);
                            patternInfo.setTotalOnPixels(42);
                            break;
                        case 3:
                            bitmapSquales.add("BBBBBB");
                            bitmapSquales.add("WWWWWW");
                            bitmapSquales.add("WWWWWW");
                            bitmapSquales.add("WWWWWW");
                            bitmapSquales.add("WWWWWW");
                            bitmapSquales.add("WWWWWW");
                            patternInfo.setTotalOffPixels(6);
                            patternInfo.setTotalOnPixels(30);
                            break;
                        case 4:
                            bitmapSquales.add("BBBBB");
                            bitmapSquales.add("WWWWW");
                            bitmapSquales.add("WWWWW");
                            bitmapSquales.add("WWWWW");
                            bitmapSquales.add("WWWWW");
                            patternInfo.setTotalOffPixels(5);
                            patternInfo.setTotalOnPixels(20);
                            break;
                        case 5:
                            bitmapSquales.add("BBBB");
                            bitmapSquales.add("WWWW");
                            bitmapSquales.add("WWWW");
                            bitmapSquales.add("WWWW");
                            patternInfo.setTotalOffPixels(4);
                            patternInfo.setTotalOnPixels(12);
                            break;
                        case 6:
                            bitmapSquales.add("BBB");
                            bitmapSquales.add("WWW");
                            bitmapSquales.add("WWW");
                            patternInfo.setTotalOffPixels(3);
                            patternInfo.setTotalOnPixels(6);
                            break;
                        case 7:
                            bitmapSquales.add("BB");
                            bitmapSquales.add("WW");
                            patternInfo.setTotalOffPixels(2);
                            patternInfo.setTotalOnPixels(2);
                            break;
                        case 8:
                            bitmapSquales.add("WWW");
                            bitmapSquales.add("BBB");
                            bitmapSquales.add("BBB");
                            patternInfo.setTotalOffPixels(6);
                            patternInfo.setTotalOnPixels(3);
                            break;
                        case 9:
                            bitmapSquales.add("WWWW");
                            bitmapSquales.add("BBBB");
                            bitmapSquales.add("BBBB");
                            bitmapSquales.add("BBBB");
                            patternInfo.setTotalOffPixels(12);
                            patternInfo.setTotalOnPixels(4);
                            break;
                        case 10:
                            bitmapSquales.add("WWWWW");
                            bitmapSquales.add("BBBBB");
                            bitmapSquales.add("BBBBB");
                            bitmapSquales.add("BBBBB");
                            bitmapSquales.add("BBBBB");
                            patternInfo.setTotalOffPixels(20);
                            patternInfo.setTotalOnPixels(5);
                            break;
                        case 11:
                            bitmapSquales.add("WWWWWW");
                            bitmapSquales.add("BBBBBB");
                            bitmapSquales.add("BBBBBB");
                            bitmapSquales.add("BBBBBB");
                            bitmapSquales.add("BBBBBB");
                            bitmapSquales.add("BBBBBB");
                            patternInfo.setTotalOffPixels(30);
                            patternInfo.setTotalOnPixels(6);
                            break;
                        case 12:
                            bitmapSquales.add("WWWWWWW");
                            bitmapSquales.add("BBBBBBB");
                            bitmapSquales.add("BBBBBBB");
                            bitmapSquales.add("BBBBBBB");
                            bitmapSquales.add("BBBBBBB");
                            bitmapSquales.add("BBBBBBB");
                            bitmapSquales.add("BBBBBBB");
                            patternInfo.setTotalOffPixels(42);
                            patternInfo.setTotalOnPixels(7);
                            break;
                        case 13:
                            bitmapSquales.add("WWWWWWWW");
                            bitmapSquales.add("BBBBBBBB");
                            bitmapSquales.add("BBBBBBBB");
                            bitmapSquales.add("BBBBBBBB");
                            bitmapSquales.add("BBBBBBBB");
                            bitmapSquales.add("BBBBBBBB");
                            bitmapSquales.add("BBBBBBBB");
                            bitmapSquales.add("BBBBBBBB");
                            patternInfo.setTotalOffPixels(56);
                            patternInfo.setTotalOnPixels(8);
                            break;
                    }
                    // Here the rows themselves rotate instead of the characters: with three or
                    // more rows the first two move to the end, otherwise only the first one does.
                    // Size 3 changes B,W,W,W,W,W into W,W,W,W,B,W; size 7 simply swaps its two
                    // rows; size 0's single row is added back and removed, ending where it
                    // started.
                    if (patternInfo.getPixelIni() > 0) {
                        if (bitmapSquales.size() >= 3) {
                            // Both rows are appended before the removals, and each remove(0) takes
                            // the current head, so the first removes original row 0 and the second
                            // original row 1.
                            bitmapSquales.add(bitmapSquales.get(0));
                            bitmapSquales.add(bitmapSquales.get(1));
                            bitmapSquales.remove(0);
                            bitmapSquales.remove(0);
                        } else {
                            bitmapSquales.add(bitmapSquales.get(0));
                            bitmapSquales.remove(0);
                        }
                    }
                    break;
                // Sizes 1 to 4 keep an L of three off pixels in the top-left corner of a shrinking
                // square tile, size 5 keeps two, sizes 6 and 7 stagger off pixels over two rows,
                // and sizes 8 to 13 leave a single on pixel in a growing square of off pixels.
                // Totals again match the tiles, for example size 4 is 4 by 4 with 3 off and 13 on,
                // and size 10 is 4 by 4 with 15 off and 1 on.
                case GRID:
                    bitmapSquales = new ArrayList<String>();
                    switch (patternInfo.getSizePixelsOff()) {
                        case 0:
                            bitmapSquales.add("W");
                            //set value total
                            patternInfo.setTotalOffPixels(0);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 1:
                            bitmapSquales.add("BBWWWWW");
                            bitmapSquales.add("BWWWWWW");
                            bitmapSquales.add("WWWWWWW");
                            bitmapSquales.add("WWWWWWW");
                            bitmapSquales.add("WWWWWWW");
                            bitmapSquales.add("WWWWWWW");
                            bitmapSquales.add("WWWWWWW");
                            patternInfo.setTotalOffPixels(3);
                            patternInfo.setTotalOnPixels(46);
                            break;
                        case 2:
                            bitmapSquales.add("BBWWWW");
                            bitmapSquales.add("BWWWWW");
                            bitmapSquales.add("WWWWWW");
                            bitmapSquales.add("WWWWWW");
                            bitmapSquales.add("WWWWWW");
                            bitmapSquales.add("WWWWWW");
                            patternInfo.setTotalOffPixels(3);
                            patternInfo.setTotalOnPixels(33);
                            break;
                        case 3:
                            bitmapSquales.add("BBWWW");
                            bitmapSquales.add("BWWWW");
                            bitmapSquales.add("WWWWW");
                            bitmapSquales.add("WWWWW");
                            bitmapSquales.add("WWWWW");
                            patternInfo.setTotalOffPixels(3);
                            patternInfo.setTotalOnPixels(22);
                            break;
                        case 4:
                            bitmapSquales.add("BBWW");
                            bitmapSquales.add("BWWW");
                            bitmapSquales.add("WWWW");
                            bitmapSquales.add("WWWW");
                            patternInfo.setTotalOffPixels(3);
                            patternInfo.setTotalOnPixels(13);
                            break;
                        case 5:
                            bitmapSquales.add("BBW");
                            bitmapSquales.add("WWW");
                            bitmapSquales.add("WWW");
                            patternInfo.setTotalOffPixels(2);
                            patternInfo.setTotalOnPixels(7);
                            break;
                        case 6:
                            bitmapSquales.add("BWW");
                            bitmapSquales.add("WWB");
                            patternInfo.setTotalOffPixels(2);
                            patternInfo.setTotalOnPixels(4);
                            break;
                        case 7:
                            bitmapSquales.add("BBWW");
                            bitmapSquales.add("WWBB");
                            patternInfo.setTotalOffPixels(4);
                            patternInfo.setTotalOnPixels(4);
                            break;
                        case 8:
                            bitmapSquales.add("WBB");
                            bitmapSquales.add("BBW");
                            patternInfo.setTotalOffPixels(4);
                            patternInfo.setTotalOnPixels(2);
                            break;
                        case 9:
                            bitmapSquales.add("WBB");
                            bitmapSquales.add("BBB");
                            bitmapSquales.add("BBB");
                            patternInfo.setTotalOffPixels(8);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 10:
                            bitmapSquales.add("WBBB");
                            bitmapSquales.add("BBBB");
                            bitmapSquales.add("BBBB");
                            bitmapSquales.add("BBBB");
                            patternInfo.setTotalOffPixels(15);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 11:
                            bitmapSquales.add("WBBBB");
                            bitmapSquales.add("BBBBB");
                            bitmapSquales.add("BBBBB");
                            bitmapSquales.add("BBBBB");
                            bitmapSquales.add("BBBBB");
                            patternInfo.setTotalOffPixels(24);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 12:
                            bitmapSquales.add("WBBBBB");
                            bitmapSquales.add("BBBBBB");
                            bitmapSquales.add("BBBBBB");
                            bitmapSquales.add("BBBBBB");
                            bitmapSquales.add("BBBBBB");
                            bitmapSquales.add("BBBBBB");
                            patternInfo.setTotalOffPixels(35);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 13:
                            bitmapSquales.add("WBBBBBB");
                            bitmapSquales.add("BBBBBBB");
                            bitmapSquales.add("BBBBBBB");
                            bitmapSquales.add("BBBBBBB");
                            bitmapSquales.add("BBBBBBB");
                            bitmapSquales.add("BBBBBBB");
                            bitmapSquales.add("BBBBBBB");
                            patternInfo.setTotalOffPixels(48);
                            patternInfo.setTotalOnPixels(1);
                            break;
                    }
                    // Combines both shifts, rows first and then characters, so size 4
                    // "BBWW","BWWW","WWWW","WWWW" first becomes "WWWW","WWWW","BBWW","BWWW" and
                    // then "WWWW","WWWW","WWBB","WWBW".
                    if (patternInfo.getPixelIni() > 0) {
                        if (bitmapSquales.size() >= 3) {
                            bitmapSquales.add(bitmapSquales.get(0));
                            bitmapSquales.add(bitmapSquales.get(1));
                            bitmapSquales.remove(0);
                            bitmapSquales.remove(0);
                        } else {
                            bitmapSquales.add(bitmapSquales.get(0));
                            bitmapSquales.remove(0);
                        }
                        // A new list is built because the rotated strings replace whole rows;
                        // rotation keeps every row's character counts, so the totals set above
                        // stay valid.
                        ArrayList<String> shiftedSquales = new ArrayList<String>();
                        for (String row : bitmapSquales) {
                            if (row.length() > 2) {
                                shiftedSquales.add(row.substring(2) + row.substring(0, 2));
                            } else {
                                shiftedSquales.add(row.substring(1) + row.substring(0, 1));
                            }
                        }
                        bitmapSquales = shiftedSquales;
                    }
                    break;
                // Each tile is a two by two checkerboard of square blocks: side 8 at size 1
                // shrinking to side 2 at size 7, then growing back to side 8 at size 13 with the
                // top-left block on instead of off. Every tile is half off, and the totals are set
                // to 1 and 1 rather than the real counts, which gives the same 50 and 50
                // percentages because only their ratio is used below.
                case MESH:
                    bitmapSquales = new ArrayList<String>();
                    switch (patternInfo.getSizePixelsOff()) {
                        case 0:
                            bitmapSquales.add("W");
                            patternInfo.setTotalOffPixels(0);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 1:
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            patternInfo.setTotalOffPixels(1);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 2:
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            patternInfo.setTotalOffPixels(1);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 3:
                            bitmapSquales.add("BBBBBBWWWWWW");
                            bitmapSquales.add("BBBBBBWWWWWW");
                            bitmapSquales.add("BBBBBBWWWWWW");
                            bitmapSquales.add("BBBBBBWWWWWW");
                            bitmapSquales.add("BBBBBBWWWWWW");
                            bitmapSquales.add("BBBBBBWWWWWW");
                            bitmapSquales.add("WWWWWWBBBBBB");
                            bitmapSquales.add("WWWWWWBBBBBB");
                            bitmapSquales.add("WWWWWWBBBBBB");
                            bitmapSquales.add("WWWWWWBBBBBB");
                            bitmapSquales.add("WWWWWWBBBBBB");
                            bitmapSquales.add("WWWWWWBBBBBB");
                            patternInfo.setTotalOffPixels(1);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 4:
                            bitmapSquales.add("BBBBBWWWWW");
                            bitmapSquales.add("BBBBBWWWWW");
                            bitmapSquales.add("BBBBBWWWWW");
                            bitmapSquales.add("BBBBBWWWWW");
                            bitmapSquales.add("BBBBBWWWWW");
                            bitmapSquales.add("WWWWWBBBBB");
                            bitmapSquales.add("WWWWWBBBBB");
                            bitmapSquales.add("WWWWWBBBBB");
                            bitmapSquales.add("WWWWWBBBBB");
                            bitmapSquales.add("WWWWWBBBBB");
                            patternInfo.setTotalOffPixels(1);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 5:
                            bitmapSquales.add("BBBBWWWW");
                            bitmapSquales.add("BBBBWWWW");
                            bitmapSquales.add("BBBBWWWW");
                            bitmapSquales.add("BBBBWWWW");
                            bitmapSquales.add("WWWWBBBB");
                            bitmapSquales.add("WWWWBBBB");
                            bitmapSquales.add("WWWWBBBB");
                            bitmapSquales.add("WWWWBBBB");
                            patternInfo.setTotalOffPixels(1);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 6:
                            bitmapSquales.add("BBBWWW");
                            bitmapSquales.add("BBBWWW");
                            bitmapSquales.add("BBBWWW");
                            bitmapSquales.add("WWWBBB");
                            bitmapSquales.add("WWWBBB");
                            bitmapSquales.add("WWWBBB");
                            patternInfo.setTotalOffPixels(1);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 7:
                            bitmapSquales.add("BBWW");
                            bitmapSquales.add("BBWW");
                            bitmapSquales.add("WWBB");
                            bitmapSquales.add("WWBB");
                            patternInfo.setTotalOffPixels(1);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 8:
                            bitmapSquales.add("WWWBBB");
                            bitmapSquales.add("WWWBBB");
                            bitmapSquales.add("WWWBBB");
                            bitmapSquales.add("BBBWWW");
                            bitmapSquales.add("BBBWWW");
                            bitmapSquales.add("BBBWWW");
                            patternInfo.setTotalOffPixels(1);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 9:
                            bitmapSquales.add("WWWWBBBB");
                            bitmapSquales.add("WWWWBBBB");
                            bitmapSquales.add("WWWWBBBB");
                            bitmapSquales.add("WWWWBBBB");
                            bitmapSquales.add("BBBBWWWW");
                            bitmapSquales.add("BBBBWWWW");
                            bitmapSquales.add("BBBBWWWW");
                            bitmapSquales.add("BBBBWWWW");
                            patternInfo.setTotalOffPixels(1);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 10:
                            bitmapSquales.add("WWWWWBBBBB");
                            bitmapSquales.add("WWWWWBBBBB");
                            bitmapSquales.add("WWWWWBBBBB");
                            bitmapSquales.add("WWWWWBBBBB");
                            bitmapSquales.add("WWWWWBBBBB");
                            bitmapSquales.add("BBBBBWWWWW");
                            bitmapSquales.add("BBBBBWWWWW");
                            bitmapSquales.add("BBBBBWWWWW");
                            bitmapSquales.add("BBBBBWWWWW");
                            bitmapSquales.add("BBBBBWWWWW");
                            patternInfo.setTotalOffPixels(1);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 11:
                            bitmapSquales.add("WWWWWWBBBBBB");
                            bitmapSquales.add("WWWWWWBBBBBB");
                            bitmapSquales.add("WWWWWWBBBBBB");
                            bitmapSquales.add("WWWWWWBBBBBB");
                            bitmapSquales.add("WWWWWWBBBBBB");
                            bitmapSquales.add("WWWWWWBBBBBB");
                            bitmapSquales.add("BBBBBBWWWWWW");
                            bitmapSquales.add("BBBBBBWWWWWW");
                            bitmapSquales.add("BBBBBBWWWWWW");
                            bitmapSquales.add("BBBBBBWWWWWW");
                            bitmapSquales.add("BBBBBBWWWWWW");
                            bitmapSquales.add("BBBBBBWWWWWW");
                            patternInfo.setTotalOffPixels(1);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 12:
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            bitmapSquales.add("WWWWWWWBBBBBBB");
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            bitmapSquales.add("BBBBBBBWWWWWWW");
                            patternInfo.setTotalOffPixels(1);
                            patternInfo.setTotalOnPixels(1);
                            break;
                        case 13:
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("WWWWWWWWBBBBBBBB");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            bitmapSquales.add("BBBBBBBBWWWWWWWW");
                            patternInfo.setTotalOffPixels(1);
                            patternInfo.setTotalOnPixels(1);
                            break;
                    }
                    //Invierto el orden de las filas.

                    if (patternInfo.getPixelIni() > 0) {
                        // Reading the rows backwards swaps the two block bands, which in a
                        // half-and-half checkerboard looks the same as swapping the colors; size 7
                        // becomes "WWBB","WWBB","BBWW","BBWW".
                        ArrayList<String> shiftedSquales = new ArrayList<String>();
                        for (int z = bitmapSquales.size() - 1; z >= 0; z--) {
                            shiftedSquales.add(bitmapSquales.get(z));
                        }
                        bitmapSquales = shiftedSquales;
                    }
                    break;
            }
            //Refresco mi bitmap con la info a pintar.
            Bitmap bitmap = getBitmapPattern(bitmapSquales,colorPixelsOff,colorPixelsOn);
            //Refresco patron info.
            //total pixeles
            patternInfo.setTotalPixels(patternInfo.getTotalOnPixels() + patternInfo.getTotalOffPixels());
            //Porcentages iguales
            patternInfo.setPercentageOffPixels(patternInfo.getTotalOffPixels() * 100 / patternInfo.getTotalPixels());
            // Percentages use integer division on the tile totals, so they truncate and may not
            // sum to 100: COLUMNS size 3 has 6 off and 30 on out of 36, giving 600/36 = 16 off and
            // 3000/36 = 83 on.
            patternInfo.setPercentageOnPixels(patternInfo.getTotalOnPixels() * 100 / patternInfo.getTotalPixels());
            //Porcentajes finales
            //Refresco info a pintar.
            patternInfo.setTotalPixels(patternInfo.getWidthPixels() * patternInfo.getHeightPixels());
            // getTotalPixels now holds width times height, and each total becomes that image size
            // times its truncated percentage, cast down to int. For a 100 by 100 image with the
            // example above this gives 1600 off and 8300 on, so the two totals can add up to less
            // than getTotalPixels.
            patternInfo.setTotalOffPixels((int) (patternInfo.getTotalPixels() * (patternInfo.getPercentageOffPixels() / 100.0)));
            patternInfo.setTotalOnPixels((int) (patternInfo.getTotalPixels() * (patternInfo.getPercentageOnPixels() / 100.0)));
            //return final.
            return bitmap;
        } catch (Exception e) {
            //Log error exception.
            // Any failure ends here and the caller gets null. That includes an unknown size,
            // an empty or short pattern row, or a zero total. On this path, patternInfo can be
            // left partly updated.
            Log.e(LOG_TAG, e.getMessage());
            return null;
        }
	}
	
	
	/**
	 * Paints a full width by height bitmap pixel by pixel instead of returning a small tile.
	 * Like the tile version's custom branch, it sets both totals to zero before counting.
	 */
	public Bitmap getBitmapPixelFilterOLD(PixelFilterInfo patternInfo) {
        // Unlike the tile builder, every branch here counts pixels as it paints them, so the
        // totals are real counts for the full image rather than scaled shares.
        try {
            int colorPixelsOff = Utilities.getColor(255, 0, 0, 0);
            int colorPixelsOn = patternInfo.getColorPixelsOn();
            // The size is read once and drives every counter rule below except CUSTOM, which uses
            // getSizeCustomPattern instead.
            int sizePixelsOff = patternInfo.getSizePixelsOff();
            // Reverse mode swaps the two colors before painting, and the percentage step at the
            // end swaps its outputs to match, so the reported on percentage still refers to pixels
            // painted in getColorPixelsOn.
            if (patternInfo.getReversePixels()) {
                colorPixelsOff = patternInfo.getColorPixelsOn();
                colorPixelsOn = Utilities.getColor(255, 0, 0, 0);
            }

            // The image size comes from patternInfo; a zero or negative width or height makes
            // createBitmap throw IllegalArgumentException, which the outer catch turns into a null
            // result.
            Bitmap bitmap = Bitmap.createBitmap(patternInfo.getWidthPixels(), patternInfo.getHeightPixels(), Bitmap.Config.ARGB_8888);
                  /*
                   * Fill an array with our bitmap pixels. Later we will 
                   * go in and change selected points.
                   */
            int height = bitmap.getHeight();
            // The array is sized from the bitmap, while getPixels and the loop below use the
            // patternInfo width; the two agree because the bitmap was created from that width and
            // height.
            int width = bitmap.getWidth();

            // Empty Pixel Array
            int[] pixels = null;

            // Only Exception is caught here; an OutOfMemoryError from a large allocation is an
            // Error, so neither this catch nor the outer one handles it and it propagates to the
            // caller.
            try {
                // Allocate the pixel array
                pixels = new int[height * width];
            } catch (Exception ex) {
        	
            }

            // Retrieve the bitmaps pixel data
            bitmap.getPixels(pixels, 0, patternInfo.getWidthPixels(), 0, 0, patternInfo.getWidthPixels(), patternInfo.getHeightPixels());

            // Counters shared by the single pass: v and v2 track the position along the current
            // image row, contador counts rows within a band, contador2 counts pixels within a run
            // along the row, and p with PP hold the band parity that flips each time a band ends.
            // The type is fixed for the whole call, so only one branch updates them.
            int contador = 1;
            int contador2 = 1;
            int v = 0;
            int v2 = 0;
            // Starting v2 at the width makes the row-change test pass on the very first pixel, so
            // ROWS and GRID advance contador once before painting anything; for ROWS with width
            // 100 and size 3 the first row starts at contador 2 instead of 1, shortening the first
            // band of off rows by one.
            if (patternInfo.getPixelIni() > 0) {
                v2 = patternInfo.getWidthPixels();
            }
            int p = 1;
            int PP = 1;
            // For MESH a positive getPixelIni swaps the colors after any reverse swap, so reverse
            // and pixelIni together cancel out.
            if (patternInfo.getTypeFilter() == TypeFilter.MESH) {
                if (patternInfo.getPixelIni() > 0) {
                    int mv = colorPixelsOff;
                    colorPixelsOff = colorPixelsOn;
                    colorPixelsOn = mv;
                }
            }
            // Totals start at zero so the counts below cover this image only; earlier values left
            // in patternInfo are discarded.
            patternInfo.setTotalOnPixels(0);
            patternInfo.setTotalOffPixels(0);

            // The custom text is parsed here for every filter type, not only CUSTOM, so text that
            // fails to parse, such as a row running past its end, sends any type to the outer
            // catch and a null result.
            ArrayList<String> bitmapSquale = new ArrayList<String>();
            for (int a = 0; a < patternInfo.getCustomPattern().length(); ) {
                bitmapSquale.add(patternInfo.getCustomPattern().substring(a, a + patternInfo.getSizeCustomPattern()));
                a += 8;
                if (bitmapSquale.size() >= patternInfo.getSizeCustomPattern()) {
                    break;
                }
            }
            // Column and row index into the parsed custom rows; both wrap at getSizeCustomPattern
            // so the custom tile repeats across and down the image.
            int positionX = 0;
            int positionY = 0;

            // The array holds the image in row-major order, since getPixels used the width as its
            // stride, so index i is column i % width of row i / width.
            for (int i = 0; i < pixels.length; i++) {
                switch (patternInfo.getTypeFilter()) {
                    
                    case CUSTOM:
                        // The row-change test fires when v reaches width - 1; since v starts at 0
                        // that happens on the last pixel of each image row, which is therefore
                        // already read from the next pattern row at column 0.
                        if (v > patternInfo.getWidthPixels() - 2) {
                            //Nueva fila.
                            v = 0;
                            contador += 1;
                            positionY += 1;
                            // When the text ended early there are fewer parsed rows than
                            // getSizeCustomPattern, so positionY can point past the list; the
                            // resulting exception is caught just below.
                            if (positionY >= patternInfo.getSizeCustomPattern()) {
                                positionY = 0;
                            }
                            positionX = 0;
                        } else {
                            v += 1;
                        }
                        
                        // Defaults to "W" so that a failed read, a row index past the list or a
                        // row shorter than positionX, is logged and then painted and counted as on
                        // instead of aborting the whole bitmap.
                        String actualPixel = "W";
                        try {
                            actualPixel = bitmapSquale.get(positionY).substring(positionX, positionX + 1);
                        } catch (Exception ex) {
                            Log.e(LOG_TAG, ex.getMessage());
                        }
                        if (actualPixel.compareTo("B") == 0) {
                            pixels[i] = colorPixelsOff;
                            patternInfo.setTotalOffPixels(patternInfo.getTotalOffPixels() + 1);
                        } else {
                            pixels[i] = colorPixelsOn;
                            patternInfo.setTotalOnPixels(patternInfo.getTotalOnPixels() + 1);
                        }
                        //End pattern.
                        positionX += 1;
                        // With size 4, one image row reads pattern columns 0, 1, 2, 3, 0, 1, 2, 3
                        // and so on, so the custom tile repeats every four pixels.
                        if (positionX >= patternInfo.getSizeCustomPattern()) {
                            positionX = 0;
                        }
                        break;
                    // Rows repeat in cycles of size + 1: while contador is 1 to size the pixel is
                    // off, at size + 1 it is on, and then contador wraps to 1. Size 2 gives two
                    // off rows then one on row; size 0 makes every pixel on, because contador is
                    // then always at least 1.
                    case ROWS:
                        if (v2 > patternInfo.getWidthPixels() - 2) {
                            contador += 1;
                            v2 = 0;
                            if (contador > sizePixelsOff + 1) {
                                contador = 1;
                            }
                        } else {
                            v2 += 1;
                        }

                        if (contador >= sizePixelsOff + 1) {
                            pixels[i] = colorPixelsOn;
                            patternInfo.setTotalOnPixels(patternInfo.getTotalOnPixels() + 1);
                        } else {
                            pixels[i] = colorPixelsOff;
                            patternInfo.setTotalOffPixels(patternInfo.getTotalOffPixels() + 1);
                        }

                        break;
                    // Combines a column run with a row band. Along each row contador2 restarts at
                    // getPixelIni and the first test paints size off pixels then one on pixel, for
                    // example off, off, on repeating at size 2 from 0. The second test then paints
                    // every row whose contador is below size fully off, so in each band only the
                    // row where contador equals size shows the column pattern; with size 2 an
                    // all-off row alternates with a row of off, off, on.
                    case GRID:
                        if (v2 > patternInfo.getWidthPixels() - 2) {
                            contador += 1;
                            v2 = 0;
                            contador2 = patternInfo.getPixelIni();
                            p = 0;
                            if (contador > sizePixelsOff) {
                                p = PP;
                                if (p == 0) {
                                    p = 1;
                                } else {
                                    p = 0;
                                }
                                PP = p;
                                contador = 1;
                            } else {
                                p = PP;
                            }
                        } else {
                            v2 += 1;
                        }

                        // Starting a row at getPixelIni instead of 0 shortens that row's first off
                        // run: with size 3 and a start of 2 the row begins off, on, then continues
                        // off, off, off, on.
                        if (contador2 < sizePixelsOff) {
                            //aqui colorPixelsOff pixel
                            if (i < pixels.length) {
                                pixels[i] = colorPixelsOff;
                            }

                            patternInfo.setTotalOffPixels(patternInfo.getTotalOffPixels() + 1);
                            contador2 += 1;
                        } else {
                            //aqui colorPixelsOn pixel
                            if (i < pixels.length) {
                                pixels[i] = colorPixelsOn;
                            }

                            patternInfo.setTotalOnPixels(patternInfo.getTotalOnPixels() + 1);
                            contador2 = 0;
                        }
                        if (contador >= sizePixelsOff) {
                            //aqui colorPixelsOn pixel
                            p += 1;
                        } else {
                            //aqui colorPixelsOff pixel
                            if (i < pixels.length) {
                                pixels[i] = colorPixelsOff;
                            }

                            // Counted once: a pixel the column test counted as on (contador2 is
                            // then 0) moves to the off count.
                            if (contador2 == 0) {
                                patternInfo.setTotalOnPixels(patternInfo.getTotalOnPixels() - 1);
                                patternInfo.setTotalOffPixels(patternInfo.getTotalOffPixels() + 1);
                            }
                            p = 0;
                        }

                        break;
                    // Along a row the color changes after runs of size + 1 pixels, and down the
                    // image contador counts size rows per band before PP flips, so the starting
                    // color alternates band by band. With size 2 each row reads three off, three
                    // on, three off and so on, and each two-row band starts with the opposite
                    // color from the band above. Size 0 gives single-pixel runs and one-row bands,
                    // a pixel-level checkerboard.
                    case MESH:
                        if (v > patternInfo.getWidthPixels() - 2) {
                            contador += 1;
                            v = 0;
                            contador2 = 0;
                            if (contador > sizePixelsOff) {
                                p = PP;
                                if (p == 0) {
                                    p = 1;
                                } else {
                                    p = 0;
                                }
                                PP = p;
                                contador = 1;
                            } else {
                                p = PP;
                            }
                        } else {
                            v += 1;
                        }

                        // p carries the current run's color from pixel to pixel: non-zero paints
                        // off, zero paints on, and each branch sets p for the next pixel, flipping
                        // it when contador2 passes size.
                        if (p != 0) {
                            if (contador2 <= sizePixelsOff) {
                                pixels[i] = colorPixelsOff;
                                patternInfo.setTotalOffPixels(patternInfo.getTotalOffPixels() + 1);
                                contador2 += 1;
                                p = 1;
                            } else {
                                pixels[i] = colorPixelsOn;
                                patternInfo.setTotalOnPixels(patternInfo.getTotalOnPixels() + 1);
                                contador2 = 1;
                                p = 0;
                            }
                        } else {
                            if (contador2 <= sizePixelsOff) {
                                pixels[i] = colorPixelsOn;
                                patternInfo.setTotalOnPixels(patternInfo.getTotalOnPixels() + 1);
                                contador2 += 1;
                                p = 0;
                            } else {
                                pixels[i] = colorPixelsOff;
                                patternInfo.setTotalOffPixels(patternInfo.getTotalOffPixels() + 1);
                                contador2 = 1;
                                p = 1;
                            }
                        }

                        break;
                    // Only the column run applies: each row restarts contador2 at getPixelIni and
                    // paints size off pixels then one on pixel, with no row test, so the off
                    // columns run the full height. Size 3 from 0 gives off, off, off, on
                    // repeating, 3 off pixels in every 4.
                    case COLUMNS:

                        if (v > patternInfo.getWidthPixels() - 2) {
                            contador += 1;
                            v = 0;
                            contador2 = patternInfo.getPixelIni();
                            if (contador > sizePixelsOff) {
                                p = PP;
                                if (p == 0) {
                                    p = 1;
                                } else {
                                    p = 0;
                                }
                                PP = p;
                                contador = 1;
                            } else {
                                p = PP;
                            }
                        } else {
                            v += 1;
                        }

                        // Same run rule as GRID's first test; size 0 makes every pixel on, since
                        // contador2 < 0 never holds.
                        if (contador2 < sizePixelsOff) {
                            //aqui colorPixelsOff pixel
                            if (i < pixels.length) {
                                pixels[i] = colorPixelsOff;
                            }

                            patternInfo.setTotalOffPixels(patternInfo.getTotalOffPixels() + 1);
                            contador2 += 1;
                        } else {
                            //aqui colorPixelsOn pixel
                            if (i < pixels.length) {
                                pixels[i] = colorPixelsOn;
                            }

                            patternInfo.setTotalOnPixels(patternInfo.getTotalOnPixels() + 1);
                            contador2 = 0;
                        }
                        break;

                }
            }
            //Calculate porcentages average 
            patternInfo.setTotalPixels(patternInfo.getTotalOnPixels() + patternInfo.getTotalOffPixels());
            // Every branch counts each pixel exactly once, GRID moving its recount rather than
            // adding one, so getTotalPixels here equals width times height. Integer division
            // truncates each percentage, and the products count times 100 stay within int range
            // only up to 21,474,836 pixels.
            if (patternInfo.getReversePixels() == false) {
                patternInfo.setPercentageOffPixels(patternInfo.getTotalOffPixels() * 100 / patternInfo.getTotalPixels());
                patternInfo.setPercentageOnPixels(patternInfo.getTotalOnPixels() * 100 / patternInfo.getTotalPixels());
            } else {
                // In reverse mode the pixels counted as off were painted in getColorPixelsOn, so
                // their share becomes the on percentage, and the on count's share becomes the off
                // percentage.
                patternInfo.setPercentageOnPixels(patternInfo.getTotalOffPixels() * 100 / patternInfo.getTotalPixels());
                patternInfo.setPercentageOffPixels(patternInfo.getTotalOnPixels() * 100 / patternInfo.getTotalPixels());
            }

            // And now load the data into the bitmap
            bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            // getPixels filled a separate array, so the colors reach the bitmap only through the
            // setPixels call just above; without it the returned bitmap would keep its initial
            // contents.
            return bitmap;
        } catch (Exception ex) {
            // Any exception, including the createBitmap and parsing failures noted above, is
            // logged and null is returned, possibly after the totals were zeroed or partly
            // counted.
            Log.e(LOG_TAG, ex.getMessage());
            return null;
        }
    }

    public Drawable getDrawablePixelFilter(PixelFilterInfo patternInfo) {

        // Wraps the tile from getBitmapPixelFilter, not the full image from
        // getBitmapPixelFilterOLD, using the context's Resources so the drawable takes their
        // display density. A failed build passes null on to the BitmapDrawable constructor
        // unchanged.
        return new BitmapDrawable(context.getResources(), getBitmapPixelFilter(patternInfo));
    }
}
