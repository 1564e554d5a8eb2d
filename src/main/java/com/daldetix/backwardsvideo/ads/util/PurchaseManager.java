package com.daldetix.backwardsvideo.ads.util;

import android.app.Activity;
import android.content.Context;

import com.daldetix.backwardsvideo.ads.FbConfigs;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Checks and starts the subscription purchases and stores the payment state under
 * AdPrefs.PAYMENT_KEY.
 */
public class PurchaseManager {
    public static final PurchaseManager instance = new PurchaseManager();
    public static final String publicKey = "YOUR_BASE64_PUBLIC_KEY";
    public static final String noPaymentKey = "NO_PAYMENT";
    public static final String alreadyPaymentKey = "ALREADY_PAYMENT";
    public static final String trialPaymentKey = "TRIAL_PAYMENT";
    /** MainEditVideo refreshes the state when a result with this code comes back unhandled. */
    public static final int PURCHASE_REQUEST_CODE = 1111;

    public static String getPublicKey() {
        return publicKey;
    }

    public static String getNoPaymentKey() {
        return noPaymentKey;
    }

    public static String getAlreadyPaymentKey() {
        return alreadyPaymentKey;
    }

    public static String getTrialPaymentKey() {
        return trialPaymentKey;
    }

    /**
     * Sets up billing and stores the payment state from the owned products: the trial product
     * gives the trial key, the yearly one the already-paid key, nothing or no billing the
     * no-payment key. Returns whether the user has paid.
     */
    public static boolean checkPurchase(Activity activity, BillingHelper helper) {
        helper.startSetup(result -> {
            if (result.isSuccess()) {
                storePaymentState(activity, helper);
            } else {
                AdPrefs.putString(activity, AdPrefs.PAYMENT_KEY, noPaymentKey);
            }
        });
        return !noPaymentKey.equals(AdPrefs.load(AdPrefs.PAYMENT_KEY, activity));
    }

    /**
     * Starts the purchase of sku; once the store answers, the payment state is stored as
     * checkPurchase stores it.
     */
    public static void purchaseTrial(Activity activity, BillingHelper helper, String sku) throws BillingHelper.BillingException {
        helper.launchPurchaseFlow(activity, sku, PURCHASE_REQUEST_CODE, result -> storePaymentState(activity, helper));
    }

    private static void storePaymentState(Context context, BillingHelper helper) {
        try {
            helper.queryInventory((result, inventory) -> {
                String state = noPaymentKey;
                if (inventory.hasPurchase(FbConfigs.getInstance().getConfig().getString("key_trial"))) {
                    state = trialPaymentKey;
                } else if (inventory.hasPurchase(FbConfigs.getInstance().getConfig().getString("key_year"))) {
                    state = alreadyPaymentKey;
                }
                AdPrefs.putString(context, AdPrefs.PAYMENT_KEY, state);
            });
        } catch (BillingHelper.BillingException e) {
            AdPrefs.putString(context, AdPrefs.PAYMENT_KEY, noPaymentKey);
        }
    }

    public static void logEvent(String name, Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(name, null);
    }

    public static final class AdUnitIds {

        /** The payment state in which ads are shown. */
        public static String freeState() {
            return noPaymentKey;
        }
    }
}
