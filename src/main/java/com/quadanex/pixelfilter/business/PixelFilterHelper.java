/*
 * Static helpers that start or stop PixelFilterService with explicit intents, and every start
 * carries a TYPE_ALARM extra.
 */
package com.quadanex.pixelfilter.business;

import android.content.Context;
import android.content.Intent;

public class PixelFilterHelper {

	
	public static void startPixelFilterService(Context context){
     	// A plain start passes INI as the alarm type.
     	startPixelFilterService(context, "INI");
	}			
		
	public static void startPixelFilterService(Context context, String typeAlarm){            	
     	Intent startPixelFilterServiceIntent = new Intent(context, PixelFilterService.class);
     	startPixelFilterServiceIntent.putExtra("TYPE_ALARM", typeAlarm);
     	context.startService(startPixelFilterServiceIntent);
	}		
				
	public static void stopPixelFilterService(Context context){
     	// Any exception from stopService is caught and ignored, so callers get no sign of failure.
     	try{
     		Intent  stopPixelFilterServiceIntent = new Intent(context, PixelFilterService.class);
     		context.stopService(stopPixelFilterServiceIntent);
     	}catch (Exception e){

     	}
	}			
				
	private static boolean isActivePixelFilterService() {
	    
		// Treats the service as active when its static STATE equals 0.
		return PixelFilterService.STATE == 0;
	}

}
