package com.zenroro.analyzer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.wallet.PaymentsClient;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    private static SettingsActivity settings(String uid) {
        StartMenuTest.profileFilled();
        StartMenuActivity menu = App.signIn(uid);
        menu.findViewById(R.id.btnSettings).performClick();
        return App.open(menu, SettingsActivity.class);
    }

    private static boolean logged(String text) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MY");
        return logs.stream().anyMatch(item -> item.msg.equals(text));
    }

    @Test
    public void googlePayAnswersCancelledAndTheButtonComesBack() {
        SettingsActivity settings = settings("7801");
        View pay = settings.findViewById(R.id.subscribe_reserv_bt);
        pay.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logged("991 0"));
        assertTrue(pay.isClickable());
    }

    @Test
    public void aPaidAnswerGivesThePaymentToken() {
        SettingsActivity settings = settings("7802");
        PaymentsClient.answerPaidForTest("{\"paymentMethodData\":{\"tokenizationData\":{\"token\":\"tok_123\"}}}");
        settings.findViewById(R.id.subscribe_reserv_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logged("991 -1"));
        assertTrue(logged("token received: 7 chars"));
    }
}
