/*
 * STAND-IN for the in-app billing helper: no billing service is reached. It answers unpaid:
 * setup succeeds, nothing is owned and every purchase flow ends unpaid. Only a test's own call to
 * setAnswersPaid(true) makes it answer paid. Called members only.
 */
package com.quadanex.pixelfilter.inapp;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static boolean answersPaid = false;
    private static final Set<String> owned = new HashSet<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** For tests only: paid makes purchase flows succeed; unpaid also forgets what was bought. */
    public static void setAnswersPaid(boolean paid) {
        answersPaid = paid;
        if (!paid) {
            owned.clear();
        }
    }

    /**
     * Ignores the context and takes no public key, unlike the sample billing helper, whose
     * constructor also takes the key used to verify purchases.
     */
    public IabHelper(Context context) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Inventory(owned));
    }

    /**
     * Calls the listener at once, whereas the sample helper opens the Play purchase screen and
     * reports the result later through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        if (answersPaid) {
            owned.add(sku);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED), null);
        }
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(activity, sku, requestCode, listener, extraData);
    }
}
