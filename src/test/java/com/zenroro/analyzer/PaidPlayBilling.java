/*
 * BillingClient whose calls answer at once on the calling thread with response code OK. Connection
 * setup, one product detail built from the first SKU asked for, and a billing flow that hands one
 * item_subscribe_new purchase straight to the listener given at construction are all that the
 * purchase path needs. Consume echoes the token back. Every call the tests do not expect throws
 * UnsupportedOperationException, so an unplanned call fails the test instead of passing quietly.
 */
package com.zenroro.analyzer;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;

import org.json.JSONException;

/**
 * Test double: Play billing answering paid, which only a test sets in place of the app's client
 * (that one answers unpaid here, with no Play Store). The purchase goes to the app's listener.
 */
final class PaidPlayBilling extends BillingClient {
    /**
     * The listener the activity registered for purchases, so a launched flow ends in the
     * activity's own purchase handling.
     */
    private final PurchasesUpdatedListener listener;

    PaidPlayBilling(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The one result every answer uses; no call here ever reports an error code.
     */
    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    @Override
    public void startConnection(BillingClientStateListener state) {
        // The callback runs before startConnection returns, so callers see the client set up with
        // no waiting.
        state.onBillingSetupFinished(ok());
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener details) {
        try {
            // Only the first SKU in params is used; extra SKUs are ignored, and an empty list
            // throws from get(0). The type and price are fixed for any SKU.
            details.onSkuDetailsResponse(ok(), Collections.singletonList(new SkuDetails(
                    "{\"productId\":\"" + params.getSkusList().get(0) + "\",\"type\":\"inapp\",\"price\":\"1000 RUB\"}")));
        } catch (JSONException e) {
            // The JSON is literal, so a parse failure means the test is broken; it is rethrown
            // unchecked because the overridden method cannot declare JSONException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        try {
            // The purchase reaches the listener before launchBillingFlow returns, whatever product
            // params named; the token and signature are fixed strings.
            listener.onPurchasesUpdated(ok(), Collections.singletonList(new Purchase(
                    "{\"productId\":\"item_subscribe_new\",\"purchaseToken\":\"paid-1\",\"purchaseState\":1}", "signed")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ok();
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumed) {
        // Consumption always succeeds and hands back the token it was given.
        consumed.onConsumeResponse(ok(), params.getPurchaseToken());
    }

    @Override
    public boolean isReady() {
        // Always ready and connected, so code that checks the client before querying goes ahead.
        return true;
    }

    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public void endConnection() {
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Not used by the tests; throwing makes any such call fail loudly.
        throw new UnsupportedOperationException(feature);
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String type) {
        throw new UnsupportedOperationException(type);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener done) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener done) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener done) {
        throw new UnsupportedOperationException(type);
    }

    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener done) {
        throw new UnsupportedOperationException(type);
    }
}
