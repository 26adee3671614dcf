/*
 * Holds the process-wide billing state: the item ids checked for ownership, the shared helper, the
 * premium flag read by Utilities.showOnlyInPRO, and the purchase callback that can raise that
 * flag.
 */
package com.quadanex.pixelfilter.business;

import com.quadanex.pixelfilter.inapp.IabHelper;
import com.quadanex.pixelfilter.inapp.IabResult;
import com.quadanex.pixelfilter.inapp.Purchase;

/**
 * In-app donations. Utilities.initInApp sets up mHelper and reads what is owned; any owned item,
 * or a purchase that succeeds, makes this a premium copy.
 */
public class Billing {
    public static final String SKU_PATRONAGE_LICENSE = "patronage";
    public static final String SKU_EXPRESSO_LICENSE = "expresso";
    public static final String SKU_CHOCOLATE_LICENSE = "chocolate";
    public static final String SKU_BEER_LICENSE = "beer";
    public static final String SKU_COCKTAIL_LICENSE = "cocktail";

    public static IabHelper mHelper = null;
    /**
     * Set to true by the purchase callback below, and overwritten by each successful inventory
     * query in Utilities.initInApp; it starts false in every new process.
     */
    public static boolean isPremiumLicenseVersion = false;

    public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A failed or cancelled purchase leaves the flag as it was.
            if (result.isSuccess() && purchase != null) {
                isPremiumLicenseVersion = true;
            }
        }
    };
}
