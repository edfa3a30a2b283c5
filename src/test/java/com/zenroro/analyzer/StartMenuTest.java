package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.facebook.login.FacebookLoginAnswer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    /** Birth data and goal as EditData and MethodActivity leave them. */
    static void profileFilled() {
        MainApp.sex = "female";
        MainApp.day = "15";
        MainApp.month = "6";
        MainApp.year = "1990";
        MainApp.hours = "12";
        MainApp.minutes = "30";
        MainApp.city = "Москва";
        MainApp.Lat = "55.7558";
        MainApp.Lon = "37.6173";
        MainApp.method_key = "family";
    }

    private static void opens(StartMenuActivity menu, int button, Class<? extends Activity> section) {
        menu.findViewById(button).performClick();
        assertEquals(section.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachButtonOpensItsSection() {
        profileFilled();
        StartMenuActivity menu = App.signIn("7002");
        assertNull("nothing is missing, so nothing opens by itself", shadowOf(menu).getNextStartedActivity());

        opens(menu, R.id.btnEdit, EditData.class);
        opens(menu, R.id.btnSearch, SearchFormActivity.class);
        opens(menu, R.id.btnStats, SendingsActivity.class);
        opens(menu, R.id.btnDialogs, DialogsActivity.class);
        opens(menu, R.id.btnInstruction, WelcomeActivity.class);
        opens(menu, R.id.btnMail, Opros1Activity.class);
        opens(menu, R.id.btnSettings, SettingsActivity.class);
        assertEquals(View.GONE, menu.findViewById(R.id.debug_for_viktor).getVisibility());
    }

    @Test
    public void missingBirthDataOpensTheFormAndSearchAsksForIt() {
        StartMenuActivity menu = App.signIn("7003");
        App.open(menu, EditData.class);

        menu.findViewById(R.id.btnSearch).performClick();
        AlertDialog alert = App.alert();
        App.press(alert, DialogInterface.BUTTON_NEUTRAL);
        App.open(menu, EditData.class);
    }

    @Test
    public void aNewerVersionOnTheBackendOffersTheUpdateOnceItAnswers() {
        profileFilled();
        App.signIn("7004");
        App.backend.currentVersion = "5.9";
        App.backend.hold("get_curr_version");
        StartMenuActivity menu = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
        assertNull("the menu does not wait for the reply", App.alert());
        App.backend.release();
        App.settle();

        AlertDialog offer = App.alert();
        assertTrue(offer.isShowing());
        App.press(offer, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(5.9f, shadowOf(menu).getNextStartedActivity().getFloatExtra("version", 0), 0.001f);
    }

    @Test
    public void theSameVersionOffersNothing() {
        profileFilled();
        App.signIn("7005");
        assertNull(App.alert());
    }

    @Test
    public void aFailedVersionRequestOpensNoConnection() {
        profileFilled();
        App.backend.down.add("get_curr_version");
        App.open(App.signIn("7007"), NoConnectionActivity.class);
    }

    @Test
    public void facebookSignInPostsItsToken() throws Exception {
        profileFilled();
        StartMenuActivity menu = App.signIn("7006");

        menu.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).receiveResult(login.intent, Activity.RESULT_OK,
                FacebookLoginAnswer.granted(login.intent, "fb-token-1", "42"));

        App.waitFor(() -> !App.backend.user("7006").facebookTokens.isEmpty());
        assertEquals("[fb-token-1]", App.backend.user("7006").facebookTokens.toString());
    }

    @Test
    public void theExpertOpensTheExpertData() {
        profileFilled();
        StartMenuActivity menu = App.signIn("5604789");
        opens(menu, R.id.debug_for_viktor, VictorDataActivity.class);
    }
}
