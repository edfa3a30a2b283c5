/*
 * Robolectric tests of the sending progress screen (SendingsDoneActivity) and the finish screen it
 * leads to. A sending is either started through the sendings screen as a user starts it, or set up
 * straight on the backend with MainApp.status given by the test. In these tests each newly built
 * progress screen shows one more favourite sent, so a test reads how far a sending got by building
 * the screen again; once none waits, the finish screen opens. Other tests cover the pause line,
 * the likes mode, a rotation, a failed stop and the screen's buttons.
 */
package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SendingProgressTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    /** Signed in with a sending of three favourites under way, in the given status. */
    private static SendingsDoneActivity progress(String uid, int status) throws Exception {
        StartMenuTest.profileFilled();
        Backend.State user = App.backend.user(uid);
        for (int i = 0; i < 3; i++) {
            // String concatenation gives the ids 100040, 100041 and 100042, all for the family
            // goal.
            user.favs.add(new JSONObject().put("favid", "10004" + i).put("method_key", "family"));
        }
        user.sending = true;
        App.signIn(uid);
        // Set after App.signIn and right before the screen is built; the likes and finish tests
        // pass 2 here.
        MainApp.status = status;
        return Robolectric.buildActivity(SendingsDoneActivity.class).setup().get();
    }

    /** A sending of three favourites started from the start menu as a user starts it. */
    private static SendingsDoneActivity started(String uid) throws Exception {
        SendingsActivity sendings = SendingsTest.sendings(uid, 3);
        sendings.findViewById(R.id.start_sendings_button).performClick();
        // The neutral button closes the first-start alert and the pro-check dialog is answered no,
        // after which the progress screen opens.
        App.press(App.alert(), DialogInterface.BUTTON_NEUTRAL);
        App.dialog(sendings, "dlg").findViewById(R.id.btnProCheckNo).performClick();
        return App.open(sendings, SendingsDoneActivity.class);
    }

    private static String text(SendingsDoneActivity progress, int view) {
        return ((TextView) progress.findViewById(view)).getText().toString();
    }

    @Test
    public void aStartedSendingShowsItsCountersMovingUntilNothingWaits() throws Exception {
        SendingsDoneActivity progress = started("7701");
        assertEquals("Идёт рассылка", text(progress, R.id.sp_title));
        assertEquals("Всего в избранном: 3", text(progress, R.id.total_count_tv));
        // Right after the start one of the three is sent and two wait; no pause line shows and the
        // pro button does.
        assertEquals("Отправлено: 1", text(progress, R.id.chated_count_tv));
        assertEquals("Ожидают отправки: 2", text(progress, R.id.awaiting_count_tv));
        assertFalse(progress.findViewById(R.id.pause_tv).isShown());
        assertTrue(progress.findViewById(R.id.sp_pro_button).isShown());

        // A second screen shows the sending one step on: two sent, one waiting.
        SendingsDoneActivity again = Robolectric.buildActivity(SendingsDoneActivity.class).setup().get();
        assertEquals("Отправлено: 2", text(again, R.id.chated_count_tv));
        assertEquals("Ожидают отправки: 1", text(again, R.id.awaiting_count_tv));

        // A third screen finds nothing waiting and opens the finish screen, which leaves the
        // backend sending off and MainApp.status at 0.
        App.open(Robolectric.buildActivity(SendingsDoneActivity.class).setup().get(), SendingFinishActivity.class);
        assertFalse("the finish screen stops the sending", App.backend.user("7701").sending);
        assertEquals(0, MainApp.status);
    }

    @Test
    public void aPauseHoldsTheSendingAndShowsUntilWhen() throws Exception {
        // One hour ahead in epoch seconds; Date needs milliseconds, hence the times 1000. The
        // expected text is formatted in the default time zone, and nothing is sent during the
        // pause.
        long pause = System.currentTimeMillis() / 1000 + 3600;
        App.backend.user("7702").pauseUntil = pause;
        SendingsDoneActivity progress = started("7702");
        assertEquals("Отправлено: 0", text(progress, R.id.chated_count_tv));
        assertEquals("Пауза до " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(pause * 1000)),
                text(progress, R.id.pause_tv));
    }

    @Test
    public void likesShowOnlyTheirTitle() throws Exception {
        App.backend.user("7703").likeAwaiting = 2;
        // With likes waiting and status 2 only the likes title is shown; the total line and the
        // dialogs button are gone.
        SendingsDoneActivity progress = progress("7703", 2);
        assertEquals("Идёт рассылка лайков", text(progress, R.id.sp_like_title));
        assertEquals(View.GONE, progress.findViewById(R.id.total_count_tv).getVisibility());
        assertEquals(View.GONE, progress.findViewById(R.id.sp_dialogs_button).getVisibility());
    }

    @Test
    public void theFinishOffersANewSearchOrTheStartMenu() throws Exception {
        SendingFinishActivity finish = App.open(progress("7704", 2), SendingFinishActivity.class);
        // The first finish button opens a new search form and the second returns to the start
        // menu.
        finish.findViewById(R.id.sending_finish_button_1).performClick();
        App.open(finish, SearchFormActivity.class);
        finish.findViewById(R.id.sending_finish_button_2).performClick();
        App.open(finish, StartMenuActivity.class);
    }

    @Test
    public void aRotationLoadsTheProgressOnce() throws Exception {
        started("7706");
        Backend.State user = App.backend.user("7706");
        // Two more favourites are added after the start, so the counts below can keep rising past
        // the original three.
        user.favs.add(new JSONObject().put("favid", "100050").put("method_key", "family"));
        user.favs.add(new JSONObject().put("favid", "100051").put("method_key", "family"));
        ActivityController<SendingsDoneActivity> progress = Robolectric.buildActivity(SendingsDoneActivity.class).setup();
        assertEquals("Отправлено: 2", text(progress.get(), R.id.chated_count_tv));
        // The new screen shows 2 sent, and the recreated one 3: each creation loads the progress
        // once, so the recreate adds one step, not two.
        progress.recreate();
        assertEquals("Отправлено: 3", text(progress.get(), R.id.chated_count_tv));
    }

    @Test
    public void aFailedStopOpensNoConnectionAndTheFinishScreenStillShows() throws Exception {
        SendingsDoneActivity progress = started("7707");
        // With stop_sending down, the stop button opens NoConnectionActivity and the backend
        // sending stays on.
        App.backend.down.add("stop_sending");
        progress.findViewById(R.id.stop_sending_btn).performClick();
        App.open(progress, NoConnectionActivity.class);
        assertTrue(App.backend.user("7707").sending);

        // A different user at status 2 still reaches the finish screen, and status stays 2 there,
        // unlike the 0 after a normal finish.
        App.open(progress("7708", 2), SendingFinishActivity.class);
        assertEquals(2, MainApp.status);
    }

    @Test
    public void stopProAndDialogsButtons() throws Exception {
        SendingsDoneActivity progress = started("7705");
        progress.findViewById(R.id.sp_pro_button).performClick();
        // Answering yes in the pro dialog opens the settings.
        App.dialog(progress, "dlg").findViewById(R.id.btnQuickYes).performClick();
        App.open(progress, SettingsActivity.class);

        progress.findViewById(R.id.sp_dialogs_button).performClick();
        DialogsActivity dialogs = App.open(progress, DialogsActivity.class);
        // DialogsActivity at once starts an intent whose data is the messages page checked below.
        Intent page = shadowOf(dialogs).getNextStartedActivity();
        assertEquals("http://vk.com/im", page.getDataString());

        // Stopping turns the backend sending off and returns to the start menu.
        progress.findViewById(R.id.stop_sending_btn).performClick();
        assertFalse(App.backend.user("7705").sending);
        App.open(progress, StartMenuActivity.class);
    }
}
