/*
 * Handles five custom broadcast actions, each of which changes the single stored configuration
 * record. Every branch loads the record with id 1 through ConfigDataAccess, changes one or two
 * fields, and writes it back with setItem. It then starts PixelFilterService through
 * PixelFilterHelper with the default alarm type. A free user who steps past the filter types or
 * densities reserved for pro or premium is sent to PixelFilterActivity with the SHOW_PREMIUM
 * extra, and the value wraps back to its start.
 */
package com.quadanex.pixelfilter.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadanex.pixelfilter.business.global.Utilities;
import com.quadanex.pixelfilter.dataaccess.ConfigDataAccess;
import com.quadanex.pixelfilter.domain.ConfigDomain;

public class NotificationReceiver extends BroadcastReceiver {
   public final static String ACTION_NOTIFY_TOGGLE_FILTER = "com.quadanex.pixelfilter.TOGGLE_FILTER";
   public final static String ACTION_NOTIFY_SHOW = "com.quadanex.pixelfilter.SHOW";
   public final static String ACTION_NOTIFY_TYPE = "com.quadanex.pixelfilter.TYPE";
   public final static String ACTION_NOTIFY_DENSITY = "com.quadanex.pixelfilter.DENSITY";
   public final static String ACTION_NOTIFY_NIGHT_MODE = "com.quadanex.pixelfilter.NIGHT_MODE";
  
   @Override
   public void onReceive(Context context, Intent intent) {
     
      String action = intent.getAction();
      
      ConfigDataAccess configDataAccess = new ConfigDataAccess(context);
      ConfigDomain configDomain = new ConfigDomain();
      // The config is addressed by id 1; getItem returns the stored record, which replaces this
      // placeholder object.
      configDomain.id = 1;
      configDomain = configDataAccess.getItem(configDomain);
      
      // TOGGLE_FILTER and SHOW run identical code, and both flip pixelFilter_Active between 0 and
      // 1.
      switch (action) {
	         case ACTION_NOTIFY_TOGGLE_FILTER:
	        	 if(configDomain.pixelFilter_Active.intValue() == 0 ){
	        		 configDomain.pixelFilter_Active = 1;
	        	 }else{
	        		 configDomain.pixelFilter_Active = 0;
	        	 }
	        	 configDataAccess.setItem(configDomain);	        	 
	        	 PixelFilterHelper.startPixelFilterService(context);
	            break;
	         case ACTION_NOTIFY_SHOW:
	        	 if(configDomain.pixelFilter_Active.intValue() == 0 ){
	        		 configDomain.pixelFilter_Active = 1;
	        	 }else{
	        		 configDomain.pixelFilter_Active = 0;
	        	 }
	        	 configDataAccess.setItem(configDomain);	  
	        	 PixelFilterHelper.startPixelFilterService(context);
	            break;
	         case ACTION_NOTIFY_TYPE:
	        	 // Steps the pattern through COLUMNS, ROWS, GRID, MESH, CUSTOM and back to
	        	 // COLUMNS. GRID reaches MESH through the default branch, as does any other value
	        	 // not listed.
	        	 switch (configDomain.typeFilter) {
	        	 case COLUMNS:
	        		 configDomain.typeFilter = PixelFilterEngine.TypeFilter.ROWS;
					break;
				case ROWS:
					configDomain.typeFilter = PixelFilterEngine.TypeFilter.GRID;
					break;
				case MESH: 
					// CUSTOM needs a pro build or a premium license; otherwise the premium screen
					// opens and the cycle restarts at COLUMNS.
					if(Utilities.MODE_PRO || Billing.isPremiumLicenseVersion){
						configDomain.typeFilter = PixelFilterEngine.TypeFilter.CUSTOM;
					}else{
			        	Intent intentPixelFilterActivity = new Intent(context, PixelFilterActivity.class);
			            intentPixelFilterActivity.putExtra("SHOW_PREMIUM", 1);
			            // An activity started from a receiver's context needs
			            // FLAG_ACTIVITY_NEW_TASK.
			            intentPixelFilterActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            context.startActivity(intentPixelFilterActivity);
		        		configDomain.typeFilter = PixelFilterEngine.TypeFilter.COLUMNS;
					}
					break;
				case CUSTOM: 
		        	configDomain.typeFilter = PixelFilterEngine.TypeFilter.COLUMNS;
					break;
				default:
		        	configDomain.typeFilter = PixelFilterEngine.TypeFilter.MESH;
					break;
				}
	        	 configDataAccess.setItem(configDomain);	 
	        	 PixelFilterHelper.startPixelFilterService(context);
	            break;
	         case ACTION_NOTIFY_DENSITY:
	        	 // Increments the density and wraps around: pro or premium allows 0 to 13, and
	        	 // free allows 0 to 7. For example, a free user at 7 gets 8, which is above 7, so
	        	 // size resets to 0 and the premium screen is shown.
	        	 int size = configDomain.sizePixelsOff.intValue()+1;
	        	 if(Utilities.MODE_PRO || Billing.isPremiumLicenseVersion){
		        	 if(size > 13)
		        		 size = 0;
	        	 }else{
	        		 if(size > 7){
	        			 size = 0;
	        			 Intent intentPixelFilterActivity = new Intent(context, PixelFilterActivity.class);
	        	         intentPixelFilterActivity.putExtra("SHOW_PREMIUM", 1);
	        	         intentPixelFilterActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	         context.startActivity(intentPixelFilterActivity);
	        		 }
	        	 }
	        	 configDomain.sizePixelsOff = size;
	        	 configDataAccess.setItem(configDomain);	 
	        	 PixelFilterHelper.startPixelFilterService(context);
	            break;
	         case ACTION_NOTIFY_NIGHT_MODE:
	        	 // If the filter is already on, night mode flips; if it is off, night mode is
	        	 // switched on. In both cases the filter is then set active.
	        	 if(configDomain.pixelFilter_Active.intValue() == 1){
	        		 configDomain.enableNightColorFilter = !configDomain.enableNightColorFilter;
	        	 }else{
	        		 configDomain.enableNightColorFilter = true;
	        	 }
	        	 configDomain.pixelFilter_Active = 1;
	        	 configDataAccess.setItem(configDomain);	
	        	 PixelFilterHelper.startPixelFilterService(context);
	            break;
        }

   }
}
