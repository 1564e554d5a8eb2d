package com.daldetix.backwardsvideo.ads.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.BillingService;

/**
 * Talks to the store's billing service: setup, the owned products and purchases.
 */
public class BillingHelper {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    private final Context context;
    private final String publicKey;
    private BillingService service;
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    /**
     * Binds the billing service; the listener hears whether billing can be used.
     */
    public void startSetup(PurchaseListener listener) {
        BillingService billingService = BillingService.of(context);
        if (!billingService.isBillingSupported(context.getPackageName())) {
            listener.onResult(new BillingResult(RESPONSE_BILLING_UNAVAILABLE));
            return;
        }
        service = billingService;
        listener.onResult(new BillingResult(RESPONSE_OK));
    }

    public void queryInventory(PurchaseQueryListener listener) throws BillingException {
        checkSetup();
        listener.onQueryFinished(new BillingResult(RESPONSE_OK), new Inventory(service.getPurchases(context.getPackageName())));
    }

    /**
     * Starts the purchase of sku. The store's answer comes back as its purchase screen's result,
     * through handleActivityResult with this request code.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) throws BillingException {
        checkSetup();
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(service.purchaseIntent(activity, sku), requestCode);
    }

    /**
     * True when the result answers a purchase started here; its listener then hears the outcome.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        int response = resultCode == Activity.RESULT_OK && data != null
                ? data.getIntExtra(BillingService.RESPONSE_CODE, RESPONSE_USER_CANCELED) : RESPONSE_USER_CANCELED;
        listener.onResult(new BillingResult(response));
        return true;
    }

    /**
     * Unbinds the service; startSetup binds it again.
     */
    public void reset() {
        service = null;
        purchaseListener = null;
    }

    private void checkSetup() throws BillingException {
        if (service == null) {
            throw new BillingException("Billing is not set up");
        }
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public interface PurchaseListener {
        void onResult(BillingResult result);
    }

    public interface PurchaseQueryListener {
        void onQueryFinished(BillingResult result, Inventory inventory);
    }
}
