// Stand-in for the store's purchase screen, which comes up over the app and returns a result.
// There is no store here: it answers at once with what BillingService.buy() gives, canceled (not
// bought) unless a test's own call to own() made the product owned. It is the store's screen, so
// the app's manifest does not declare it.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class PurchaseScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = BillingService.of(this).buy(getPackageName(), getIntent().getStringExtra(BillingService.SKU));
        boolean owned = result.getIntExtra(BillingService.RESPONSE_CODE, 0) == BillingService.RESPONSE_ITEM_ALREADY_OWNED;
        setResult(owned ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
