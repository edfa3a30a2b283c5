/*
 * Runs one Google Pay purchase at a fixed price. onCreate builds the payments client, wires the
 * button and starts a readiness check whose outcome is only logged. A click disables the button,
 * builds the payment request through PaymentsUtil and opens the payment sheet; onActivityResult
 * then reads the token from the returned PaymentData and re-enables the button. Both requests need
 * the client, which is why onCreate creates it first.
 */
package com.zenroro.analyzer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a Google Pay purchase from the button in the settings layout and reads the payment token
 * from the result.
 */
public class SettingsActivity extends BaseActivity {
    /**
     * Created once in onCreate and used by both the readiness check and the payment request.
     */
    private PaymentsClient paymentsClient;
    // Arbitrarily-picked constant integer you define to track a request for payment data activity.
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;
    private Button googlePayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        paymentsClient = PaymentsUtil.createPaymentsClient(this);
        initializeUi();
        // Runs after initializeUi, so googlePayButton is already bound when the check completes.
        possiblyShowGooglePayButton();
    }

    private void initializeUi() {
        // Setup buy button to launch the payment selector and allow user to
        // start the payment process when ready.
        googlePayButton = findViewById(R.id.subscribe_reserv_bt);
        // The click handler receives the clicked view, which is passed on to requestPayment.
        googlePayButton.setOnClickListener(
                view -> requestPayment(view)
        );
    }


    /**
     * Checks whether Google Pay is available, using the
     * READY_TO_PAY request defined in PaymentsUtil.
     */
    private void possiblyShowGooglePayButton() {
        // An empty Optional means PaymentsUtil could not build the request JSON, so no readiness
        // check is made.
        final Optional<JSONObject> isReadyToPayJson = PaymentsUtil.getIsReadyToPayRequest();
        if (!isReadyToPayJson.isPresent()) {
            return;
        }

        // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
        // OnCompleteListener to be triggered when the result of the call is known.
        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.get().toString());
        Task<Boolean> task = paymentsClient.isReadyToPay(request);
        // Passing this activity ties the listener to its lifecycle, so the callback is dropped
        // once the activity stops.
        task.addOnCompleteListener(this,
                new OnCompleteListener<Boolean>() {
                    public void onComplete(Task<Boolean> task) {
                        // The outcome is only logged; the button is shown or hidden independently
                        // of it.
                        if (task.isSuccessful()) {
                            // On success getException is null, so only the tag is logged; the
                            // Boolean result of the task is not read.
                            Log.w("isReadyToPay success", task.getException());
                        } else {
                            // Unable to determine eligibility for Google Pay.
                            Log.w("isReadyToPay failed", task.getException());
                        }
                    }
                });
    }


    public void requestPayment(View view) {
        // Disables the button to prevent multiple clicks.
        googlePayButton.setClickable(false);

        // The price is passed to PaymentsUtil, which decides its unit and formatting.
        long price = 1000;

        Optional<JSONObject> paymentDataRequestJson = PaymentsUtil.getPaymentDataRequest(price);
        if (!paymentDataRequestJson.isPresent()) {
            return;
        }

        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());
        // The full request JSON, including the price and merchant name, goes to the log.
        Log.w("MY", request.toJson());


        if (request != null) {
            // Shows the payment sheet; the result arrives in onActivityResult under
            // LOAD_PAYMENT_DATA_REQUEST_CODE.
            AutoResolveHelper.resolveTask(
                    paymentsClient.loadPaymentData(request), this, LOAD_PAYMENT_DATA_REQUEST_CODE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w("MY", requestCode + " " + resultCode);
        // super runs first, so the base class and any fragments still see every result.
        super.onActivityResult(requestCode, resultCode, data);
        // Only the payment request code is handled, and the button is re-enabled after any of its
        // result codes.
        switch (requestCode) {
            // Other request codes fall out of the switch untouched and leave the button as it was.
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // getFromIntent reads the PaymentData that the payment sheet put into
                        // data.
                        PaymentData paymentData = PaymentData.getFromIntent(data);

                        try {
                            // The token is at paymentMethodData.tokenizationData.token. Only its
                            // length is logged, so the token text never reaches the log.
                            JSONObject jparam = new JSONObject(paymentData.toJson());
                            JSONObject method = jparam.getJSONObject("paymentMethodData");
                            JSONObject token = method.getJSONObject("tokenizationData");
                            String token_s = token.getString("token");

                            Log.w("MY", "token received: " + token_s.length() + " chars");



                        } catch (JSONException e) {
                            // A reply missing any of the three keys throws JSONException; the
                            // trace is printed and the button is still re-enabled below.
                            e.printStackTrace();
                        }

                        break;
                    case Activity.RESULT_CANCELED:
                        // The user cancelled the payment attempt
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        // RESULT_ERROR comes from AutoResolveHelper when the payment task fails,
                        // and the failure Status travels in data.
                        AutoResolveHelper.getStatusFromIntent(data);
                        break;
                }

                // Re-enables the Google Pay payment button.
                googlePayButton.setClickable(true);
        }

    }


}
