/*
 * Shows a donation screen with five tappable rows, and each row starts a Google Play in-app
 * billing purchase for a different product through the shared static helper in Billing. Every
 * click handler runs the same steps in order. It launches the purchase flow with request code
 * 10001 and Billing's shared finished listener, logs and swallows the exception if another billing
 * operation is still running, and then calls Utilities.initInApp. The purchase result goes to
 * Billing.mPurchaseFinishedListener, not to this activity.
 */
package com.quadanex.pixelfilter.business;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quadanex.pixelfilter.R;
import com.quadanex.pixelfilter.business.global.Utilities;
import com.quadanex.pixelfilter.inapp.IabHelper;

public class DonationActivity extends Activity {
	
	/**
	 * These fields are public and are assigned only in onCreate, so they stay null until
	 * setContentView and findViewById have run.
	 */
	public LinearLayout patrongeLinearLayout;
	public LinearLayout expressoLinearLayout;
	public LinearLayout chocolateLinearLayout;
	public LinearLayout beerLienarLayout;
	public LinearLayout cocktailLinearLayout;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the findViewById calls below, which return null without the
        // inflated layout and would make setOnClickListener throw.
        setContentView(R.layout.donation_layout);

        
        
        patrongeLinearLayout = (LinearLayout)findViewById(R.id.patrongeLinearLayout);
        patrongeLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
	        	try {
					// The patronage row is the only one that uses the subscription flow; the other
					// four use one-time purchases through launchPurchaseFlow. The empty string is
					// the developer payload.
					Billing.mHelper.launchSubscriptionPurchaseFlow(DonationActivity.this, Billing.SKU_PATRONAGE_LICENSE, 10001,   Billing.mPurchaseFinishedListener, "");
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e(Utilities.TAG_LOG, e.getMessage());
				}		        	
	        	// This runs whether the launch succeeded or threw.
	        	Utilities.initInApp(getBaseContext());
			}
		});
        
        expressoLinearLayout = (LinearLayout)findViewById(R.id.expressoLinearLayout);
        expressoLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
	        	try {
					// Every product uses the same request code 10001, so the SKU, not the request
					// code, tells the products apart.
					Billing.mHelper.launchPurchaseFlow(DonationActivity.this, Billing.SKU_EXPRESSO_LICENSE, 10001,   Billing.mPurchaseFinishedListener, "");
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e(Utilities.TAG_LOG, e.getMessage());
				}		        	
	        	Utilities.initInApp(getBaseContext());
			}
		});
        
        
        chocolateLinearLayout = (LinearLayout)findViewById(R.id.chocolateLinearLayout);
        chocolateLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
	        	try {
					Billing.mHelper.launchPurchaseFlow(DonationActivity.this, Billing.SKU_CHOCOLATE_LICENSE, 10001,   Billing.mPurchaseFinishedListener, "");
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e(Utilities.TAG_LOG, e.getMessage());
				}		        	
	        	Utilities.initInApp(getBaseContext());
			}
		});
        
        beerLienarLayout = (LinearLayout)findViewById(R.id.beerLienarLayout);
        beerLienarLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
	        	try {
					Billing.mHelper.launchPurchaseFlow(DonationActivity.this, Billing.SKU_BEER_LICENSE, 10001,   Billing.mPurchaseFinishedListener, "");
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e(Utilities.TAG_LOG, e.getMessage());
				}		        	
	        	Utilities.initInApp(getBaseContext());
			}
		});

        cocktailLinearLayout = (LinearLayout)findViewById(R.id.cocktailLinearLayout);
        cocktailLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
	        	try {
					Billing.mHelper.launchPurchaseFlow(DonationActivity.this, Billing.SKU_COCKTAIL_LICENSE, 10001,   Billing.mPurchaseFinishedListener, "");
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e(Utilities.TAG_LOG, e.getMessage());
				}		        	
	        	Utilities.initInApp(getBaseContext());
			}
		});
        
        
     
    }
}
