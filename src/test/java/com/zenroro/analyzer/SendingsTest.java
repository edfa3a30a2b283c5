/*
 * Robolectric tests of the sendings screen, reached from the start menu with a given number of
 * favourites for the family goal. Tests check the text shown for that goal, the preview alerts
 * built from a greeting prefix and the text, and that starting stores the texts and turns the
 * backend sending on, followed by the first-start alert and the pro-check dialog. Others cover
 * texts loading behind the screen, an edit surviving a rotation, failures opening
 * NoConnectionActivity, and the billing path, where the activity's client is replaced by
 * reflection with PaidPlayBilling.
 */
package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.PurchasesUpdatedListener;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SendingsTest {

    /**
     * The family text the screen is expected to fill in; previews and stored texts are compared
     * with it.
     */
    static final String FAMILY_TEXT = "мне кажется, у нас много общего. Давай познакомимся?";

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    /** The sendings opened from the start menu, with favourites for the family goal. */
    static SendingsActivity sendings(String uid, int favourites) throws Exception {
        StartMenuTest.profileFilled();
        // Set before sign-in so the searched gender is male when the sendings screen opens.
        MainApp.fsex = "male";
        for (int i = 0; i < favourites; i++) {
            // Same id pattern as in SendingProgressTest: 100040, 100041 and so on, all for the
            // family goal.
            App.backend.user(uid).favs.add(new JSONObject().put("favid", "10004" + i).put("method_key", "family"));
        }
        StartMenuActivity menu = App.signIn(uid);
        menu.findViewById(R.id.btnStats).performClick();
        return App.open(menu, SendingsActivity.class);
    }

    private static String message() {
        // Reads the message view of whatever alert is showing now; the caller must know one is
        // shown.
        return ((TextView) App.alert().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theGoalsTextIsPreviewedAndTheSendingStarts() throws Exception {
        SendingsActivity sendings = sendings("7601", 3);
        assertEquals(View.VISIBLE, sendings.findViewById(R.id.layout_for_family).getVisibility());
        assertEquals(View.GONE, sendings.findViewById(R.id.layout_for_flirt).getVisibility());
        assertEquals(FAMILY_TEXT, ((EditText) sendings.findViewById(R.id.for_family_text)).getText().toString());

        App.roomFor(sendings, R.id.youcheck1, R.id.youcheck0, R.id.ask1, R.id.ask0);
        // ask1 makes the preview's greeting formal, and youcheck1 below switches it to the
        // informal form; the preview is the greeting line, a newline, then the family text.
        sendings.findViewById(R.id.ask1).performClick();
        sendings.findViewById(R.id.check_family_text).performClick();
        assertEquals("Виктор, привет! Вы родились 1 января?\n" + FAMILY_TEXT, message());
        App.press(App.alert(), DialogInterface.BUTTON_NEUTRAL);
        sendings.findViewById(R.id.youcheck1).performClick();
        sendings.findViewById(R.id.check_family_text).performClick();
        assertEquals("Виктор, привет! Ты родился 1 января?\n" + FAMILY_TEXT, message());
        App.press(App.alert(), DialogInterface.BUTTON_NEUTRAL);

        sendings.findViewById(R.id.start_sendings_button).performClick();
        Backend.State user = App.backend.user("7601");
        assertTrue(user.sending);
        // The stored prefix keeps the [ИМЯ] and [ДАТА] placeholders that the preview filled in.
        assertEquals(FAMILY_TEXT, user.texts.getString("family"));
        assertEquals("[ИМЯ], привет! Ты родился [ДАТА]?", user.texts.getString("prefix"));

        // Closing the first-start alert brings up the pro-check dialog tagged dlg; answering no
        // opens the progress screen.
        App.press(App.alert(), DialogInterface.BUTTON_NEUTRAL);
        DialogFragment proCheck = (DialogFragment) sendings.getSupportFragmentManager().findFragmentByTag("dlg");
        proCheck.getDialog().findViewById(R.id.btnProCheckNo).performClick();
        App.open(sendings, SendingsDoneActivity.class);
    }

    @Test
    public void noFavouritesShowTheAlertThatReturnsToTheStartMenu() throws Exception {
        SendingsActivity sendings = sendings("7602", 0);
        // With no favourites the start button is hidden and the alert's neutral button leads back
        // to the start menu.
        assertEquals(View.GONE, sendings.findViewById(R.id.start_sendings_button).getVisibility());
        App.press(App.alert(), DialogInterface.BUTTON_NEUTRAL);
        App.open(sendings, StartMenuActivity.class);
    }

    @Test
    public void anEditedTextIsShownBeforeTheStartAndTheFirstStartAlertShowsOnce() throws Exception {
        // A subscribed user is not asked the pro-check question before the progress screen opens.
        App.backend.user("7603").subscribed = true;
        SendingsActivity sendings = sendings("7603", 1);
        ((EditText) sendings.findViewById(R.id.for_family_text)).setText("Привет, [ИМЯ]!");

        sendings.findViewById(R.id.start_sendings_button).performClick();
        // Placeholders inside the user's own text are filled in the preview too.
        assertEquals("Виктор, привет!\nПривет, Виктор!", message());
        App.press(App.alert(), DialogInterface.BUTTON_POSITIVE);
        // The backend keeps the text as typed, placeholders and all.
        assertEquals("Привет, [ИМЯ]!", App.backend.user("7603").texts.getString("family"));
        App.press(App.alert(), DialogInterface.BUTTON_NEUTRAL);
        App.open(sendings, SendingsDoneActivity.class);

        SendingsActivity again = Robolectric.buildActivity(SendingsActivity.class).setup().get();
        // App.settle() lets the second screen finish loading before its start is pressed.
        App.settle();
        again.findViewById(R.id.start_sendings_button).performClick();
        assertNull("the first start's alert shows once", App.alert());
        App.open(again, SendingsDoneActivity.class);
    }

    @Test
    public void theTextsLoadBehindTheScreenAnEditOutlivesARotationAndAFailedStartOpensNoConnection() throws Exception {
        sendings("7606", 1);
        // The load_sending_stats reply is held, so the screen comes up with an empty text field.
        App.backend.hold("load_sending_stats");
        ActivityController<SendingsActivity> sendings = Robolectric.buildActivity(SendingsActivity.class).setup();
        assertEquals("the screen does not wait for the texts", "",
                ((EditText) sendings.get().findViewById(R.id.for_family_text)).getText().toString());
        App.backend.release();
        App.settle();
        assertEquals(FAMILY_TEXT, ((EditText) sendings.get().findViewById(R.id.for_family_text)).getText().toString());
        ((EditText) sendings.get().findViewById(R.id.for_family_text)).setText("Привет, [ИМЯ]!");
        // The edit made after the texts loaded is expected to survive the recreate instead of
        // being overwritten by the reload.
        sendings.recreate();
        App.settle();
        assertEquals("Привет, [ИМЯ]!", ((EditText) sendings.get().findViewById(R.id.for_family_text)).getText().toString());

        // With update_sending_stats down, confirming the start opens NoConnectionActivity.
        App.backend.down.add("update_sending_stats");
        sendings.get().findViewById(R.id.start_sendings_button).performClick();
        App.press(App.alert(), DialogInterface.BUTTON_POSITIVE);
        App.open(sendings.get(), NoConnectionActivity.class);
    }

    @Test
    public void theProCheckOffersTheSettings() throws Exception {
        SendingsActivity sendings = sendings("7604", 2);
        sendings.findViewById(R.id.start_sendings_button).performClick();
        App.press(App.alert(), DialogInterface.BUTTON_NEUTRAL);
        DialogFragment proCheck = (DialogFragment) sendings.getSupportFragmentManager().findFragmentByTag("dlg");
        // Answering yes in the pro check opens the settings.
        proCheck.getDialog().findViewById(R.id.btnProCheckYes).performClick();
        App.open(sendings, SettingsActivity.class);
    }

    @Test
    public void playBillingAnswersUnpaidAndOnlyAPaidAnswerSubscribes() throws Exception {
        SendingsActivity sendings = sendings("7605", 1);
        Backend.State user = App.backend.user("7605");
        // With the activity's own billing client the click leaves the user unsubscribed.
        sendings.findViewById(R.id.subscribe_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(user.subscribed);

        // Reflection needs these exact field names; the activity's listener is handed to
        // PaidPlayBilling so its purchase goes back into the activity.
        Field listener = SendingsActivity.class.getDeclaredField("purchasesUpdatedListener");
        listener.setAccessible(true);
        Field client = SendingsActivity.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(sendings, new PaidPlayBilling((PurchasesUpdatedListener) listener.get(sendings)));
        sendings.findViewById(R.id.subscribe_bt).performClick();

        // Waits until the backend marks the user subscribed; the pay log is then expected to read
        // [0, 1] and SendingsActivity opens again.
        App.waitFor(() -> user.subscribed);
        assertEquals("[0, 1]", user.payLog.toString());
        App.open(sendings, SendingsActivity.class);
    }
}
