/*
 * Holds the parameters of one pixel filter setup together with pixel counts about it. Pattern
 * type, off-pixel size, on-pixel color, dimensions and the reverse flag are set only in the
 * constructor and have no setters. The start pixel, custom pattern and its size can be changed
 * later through setters. The totals and percentages start at 0 and stay there until a caller sets
 * them; this class neither computes them nor checks them against each other.
 */
package com.quadanex.pixelfilter.business;

import com.quadanex.pixelfilter.business.PixelFilterEngine.TypeFilter;
import com.quadanex.pixelfilter.business.global.Utilities;

public class PixelFilterInfo {

	/**
	 * The constructor overwrites these defaults, except for the total and percentage fields below.
	 */
	private TypeFilter typeFilter = null;
	private int sizePixelsOff = 0;
	private int colorPixelsOn = Utilities.getColor(0, 0, 0, 0);
	private int widthPixels = 0;
	private int heightPixels = 0;
	private boolean reversePixels = false;
	private int pixelIni = 0;
	private int sizeCustomPattern = 0;
	private String customPattern ="";
	private int totalPixels = 0;
	private int totalOnPixels = 0;
	private int totalOffPixels = 0;
	/**
	 * These are stored as ints. Nothing here makes the on and off percentages add up to 100 or the
	 * on and off totals add up to totalPixels.
	 */
	private int percentageOnPixels = 0;
	private int percentageOffPixels = 0;
	
	
	
	
	public PixelFilterInfo(TypeFilter type, int sizeOff, int colorOn, int widthPixels, int heightPixels,
			boolean reversePixels, int pixelIni, int sizeCustomPattern, String customPattern) {
		super();
		this.typeFilter = type;
		this.sizePixelsOff = sizeOff;
		this.colorPixelsOn = colorOn;
		this.widthPixels = widthPixels;
		this.heightPixels = heightPixels;
		this.reversePixels = reversePixels;
		// This goes through the setter instead of a direct assignment; the setter only assigns, so
		// the effect is the same.
		this.setPixelIni(pixelIni);
		this.sizeCustomPattern = sizeCustomPattern;
		// The pattern is stored as given, so a null argument replaces the empty-string default
		// with null.
		this.customPattern = customPattern;
	}
	
	public int getColorPixelsOn() {
		return colorPixelsOn;
	}
	public String getCustomPattern() {
		return customPattern;
	}
	public int getHeightPixels() {
		return heightPixels;
	}
	public int getPercentageOffPixels() {
		return percentageOffPixels;
	}
	public int getPercentageOnPixels() {
		return percentageOnPixels;
	}
	public int getPixelIni() {
		return pixelIni;
	}
	public boolean getReversePixels() {
		return reversePixels;
	}
	public int getSizeCustomPattern() {
		return sizeCustomPattern;
	}
	public int getSizePixelsOff() {
		return sizePixelsOff;
	}
	public int getTotalOffPixels() {
		return totalOffPixels;
	}
	public int getTotalOnPixels() {
		return totalOnPixels;
	}
	public int getTotalPixels() {
		return totalPixels;
	}
	
	public TypeFilter getTypeFilter(){
		return this.typeFilter;
	}
	
	public int getWidthPixels() {
		return widthPixels;
	}
	
	public void setCustomPattern(String customPattern) {
		this.customPattern = customPattern;
	}
	public void setPercentageOffPixels(int percentageOffPixels) {
		this.percentageOffPixels = percentageOffPixels;
	}
	public void setPercentageOnPixels(int percentageOnPixels) {
		this.percentageOnPixels = percentageOnPixels;
	}
	public void setPixelIni(int pixelIni) {
		this.pixelIni = pixelIni;
	}

	public void setSizeCustomPattern(int sizeCustomPattern) {
		this.sizeCustomPattern = sizeCustomPattern;
	}
	public void setTotalOffPixels(int totalOffPixels) {
		this.totalOffPixels = totalOffPixels;
	}
	public void setTotalOnPixels(int totalOnPixels) {
		this.totalOnPixels = totalOnPixels;
	}
	public void setTotalPixels(int totalPixels) {
		this.totalPixels = totalPixels;
	}
	
	
	
	
}
