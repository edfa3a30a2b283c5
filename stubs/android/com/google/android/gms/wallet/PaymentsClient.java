// Stand-in for Google Pay (com.google.android.gms.wallet): see Wallet. Answers unpaid: not ready
// to pay, and each payment cancelled. Only a test's own call to answerPaidForTest makes the next
// payment succeed with the payment data it gives.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    private static String paidAnswer;

    final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    /** For tests only: the next payment succeeds with this payment data (JSON). */
    public static void answerPaidForTest(String paymentDataJson) {
        paidAnswer = paymentDataJson;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(false);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        String answer = paidAnswer;
        paidAnswer = null;
        if (answer == null) {
            return Tasks.forCanceled();
        }
        return Tasks.forResult(PaymentData.fromJson(answer));
    }
}
