/*
 * Builds the Google Pay request JSON and the payments client used by SettingsActivity. Both
 * request builders share baseRequest and cardPaymentMethod, so the readiness check and the payment
 * sheet offer the same card methods. Each builder returns an empty Optional instead of throwing
 * when building the JSON fails.
 */
package com.zenroro.analyzer;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google Pay requests of the settings screen: card payments in roubles.
 */
public class PaymentsUtil {

    /**
     * Static helpers only, so no instances are made.
     */
    private PaymentsUtil() {
    }

    public static PaymentsClient createPaymentsClient(Activity activity) {
        // The environment chosen here applies to every request made through the returned client.
        Wallet.WalletOptions options = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                .build();
        return Wallet.getPaymentsClient(activity, options);
    }

    private static JSONObject baseRequest() throws JSONException {
        // Every request starts from API version 2.0, with the other keys added on top.
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    private static JSONObject cardPaymentMethod() throws JSONException {
        // Mastercard and Visa cards are accepted both as plain card numbers and as device tokens
        // carrying 3-D Secure cryptograms.
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("MASTERCARD").put("VISA"));
        // The payment token is produced for a payment gateway, named in parameters together with
        // its merchant id.
        JSONObject tokenization = new JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", new JSONObject().put("gateway", "example").put("gatewayMerchantId", "exampleGatewayMerchantId"));
        return new JSONObject().put("type", "CARD").put("parameters", parameters)
                .put("tokenizationSpecification", tokenization);
    }

    public static Optional<JSONObject> getIsReadyToPayRequest() {
        try {
            return Optional.of(baseRequest().put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod())));
        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    /** price: in kopecks. */
    public static Optional<JSONObject> getPaymentDataRequest(long price) {
        try {
            // price is split into whole units and two-digit kopecks: 1000 gives 10.00, 12345 gives
            // 123.45 and 5 gives 0.05, so price must not be negative. Locale.ROOT keeps the digits
            // ASCII whatever the device locale.
            JSONObject transaction = new JSONObject()
                    .put("totalPrice", String.format(java.util.Locale.ROOT, "%d.%02d", price / 100, price % 100))
                    .put("totalPriceStatus", "FINAL")
                    .put("currencyCode", "RUB");
            return Optional.of(baseRequest()
                    .put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod()))
                    .put("transactionInfo", transaction)
                    .put("merchantInfo", new JSONObject().put("merchantName", "Analyzer")));
        } catch (JSONException e) {
            return Optional.empty();
        }
    }
}
