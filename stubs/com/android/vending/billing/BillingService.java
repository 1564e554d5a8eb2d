// Stand-in for the store's in-app billing service. There is no store here: it answers unpaid,
// nothing is owned and a purchase comes back not bought. Only a test's own call to own() makes it
// own a product.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class BillingService {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String SKU = "SKU";
    private static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    private static final Map<Context, BillingService> services = new WeakHashMap<>();
    private final List<String> owned = new ArrayList<>();

    /** The service as the given app's process sees it. */
    public static synchronized BillingService of(Context context) {
        Context app = context.getApplicationContext();
        BillingService service = services.get(app);
        if (service == null) {
            service = new BillingService();
            services.put(app, service);
        }
        return service;
    }

    public boolean isBillingSupported(String packageName) {
        return true;
    }

    public List<String> getPurchases(String packageName) {
        return new ArrayList<>(owned);
    }

    /** Starts the store's purchase screen for sku; it answers with what buy() gives. */
    public Intent purchaseIntent(Context context, String sku) {
        return new Intent(context, PurchaseScreen.class).putExtra(SKU, sku);
    }

    /** The result of the store's purchase screen: not bought, or already owned. */
    public Intent buy(String packageName, String sku) {
        return new Intent().putExtra(RESPONSE_CODE, owned.contains(sku) ? RESPONSE_ITEM_ALREADY_OWNED : RESPONSE_USER_CANCELED);
    }

    public void own(String sku) {
        owned.add(sku);
    }
}
