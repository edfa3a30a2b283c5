/*
 * Tests of the two-step survey behind the start menu's mail button. A yes on Opros1Activity leads
 * to Opros2Activity, where yes opens the app's store page and no returns to the start menu; a no
 * on the first step leads to FeedbackActivity. Each answer is recorded in the backend's opros list
 * as a signed step number, so "[1, -2]" is a yes then a no, and the feedback text is stored in
 * feedback.
 */
package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    private static Opros1Activity survey(String uid) {
        StartMenuTest.profileFilled();
        StartMenuActivity menu = App.signIn(uid);
        menu.findViewById(R.id.btnMail).performClick();
        return App.open(menu, Opros1Activity.class);
    }

    @Test
    public void aYesAsksForTheRatingAndComingBackFromTheStoreLandsOnTheStartMenu() {
        Opros1Activity first = survey("7901");
        first.findViewById(R.id.opros_1_yes).performClick();
        // The intent is read directly instead of through open(), so that a controller is kept and
        // the screen can be paused and resumed.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(Opros2Activity.class.getName(), next.getComponent().getClassName());
        ActivityController<Opros2Activity> second = Robolectric.buildActivity(Opros2Activity.class, next).setup();

        second.get().findViewById(R.id.opros_2_yes).performClick();
        // The yes opens the store's details page for the app's package.
        assertEquals("market://details?id=com.zenroro.analyzer",
                shadowOf(second.get()).getNextStartedActivity().getDataString());
        // Pausing and resuming acts as the return from the store; only after it does the screen go
        // on to the start menu.
        second.pause().resume();
        App.open(second.get(), StartMenuActivity.class);
        assertEquals("[1, 2]", App.backend.user("7901").opros.toString());
    }

    @Test
    public void withoutAStoreAYesLandsOnTheStartMenu() {
        Opros1Activity first = survey("7904");
        first.findViewById(R.id.opros_1_yes).performClick();
        Opros2Activity second = App.open(first, Opros2Activity.class);
        // Robolectric now refuses to start activities that nothing resolves, so the store intent
        // fails as on a device with no store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        second.findViewById(R.id.opros_2_yes).performClick();
        App.open(second, StartMenuActivity.class);
        assertEquals("[1, 2]", App.backend.user("7904").opros.toString());
    }

    @Test
    public void noToTheRatingReturnsToTheStartMenu() {
        Opros1Activity first = survey("7902");
        first.findViewById(R.id.opros_1_yes).performClick();
        Opros2Activity second = App.open(first, Opros2Activity.class);
        second.findViewById(R.id.opros_2_no).performClick();
        App.open(second, StartMenuActivity.class);
        // The second answer is recorded as -2 for a no.
        assertEquals("[1, -2]", App.backend.user("7902").opros.toString());
    }

    @Test
    public void aNoAsksForFeedbackWhichIsPosted() {
        Opros1Activity first = survey("7903");
        first.findViewById(R.id.opros_1_no).performClick();
        FeedbackActivity feedback = App.open(first, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Хочу больше фильтров");
        feedback.findViewById(R.id.feedback_send_button).performClick();

        App.open(feedback, StartMenuActivity.class);
        // A no on the first step is recorded as -1, and the feedback text is stored exactly as
        // typed.
        assertEquals("[-1]", App.backend.user("7903").opros.toString());
        assertEquals("[Хочу больше фильтров]", App.backend.user("7903").feedback.toString());
    }
}
