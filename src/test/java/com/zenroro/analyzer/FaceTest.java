/*
 * Tests of FaceActivity, the candidates screen reached after a search. They cover the first
 * candidate's text, how favourite, cancel and not-sure choices are posted, how the buffer is
 * refilled and further candidates prepared, slow backend replies, the profile and report buttons,
 * and stop. The head of MainApp.buffered tells which candidate is shown, and its uid is looked up
 * in Vk to work out the expected values.
 */
package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Vk;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    /** The candidates' screen after a search, showing its first candidate. */
    private static FaceActivity faces(String uid) throws Exception {
        // Clicking next needs the search to have shown its result; a search that ended on another
        // screen fails in open().
        App.readyToSearch(uid);
        SearchActionActivity search = App.search();
        search.findViewById(R.id.SFA_next_button).performClick();
        return shown(App.open(search, FaceActivity.class));
    }

    /** Waits for the candidate's photo, when the choice buttons come back. */
    private static FaceActivity shown(FaceActivity faces) throws InterruptedException {
        // FavoriteBtn becoming visible marks that the candidate's photo is in; each choice below
        // waits for it, so a click never lands between candidates.
        App.waitFor(() -> faces.findViewById(R.id.FavoriteBtn).getVisibility() == View.VISIBLE);
        return faces;
    }

    private static String text(FaceActivity faces, int view) {
        return ((TextView) faces.findViewById(view)).getText().toString();
    }

    @Test
    public void candidatesShowOneByOneAndEachChoiceIsPosted() throws Exception {
        FaceActivity faces = faces("7501");
        Backend.State user = App.backend.user("7501");
        Vk.User first = App.vk.user(MainApp.buffered.get(0).uid);
        assertEquals(first.firstName + ", " + MainApp.buffered.get(0).GetRelString(), text(faces, R.id.name_rels));
        assertEquals("Москва, Россия", text(faces, R.id.name_city_country));
        // The count left excludes the candidate on screen: a session of 25 reads "Осталось: 24, в
        // избранном: 0".
        assertEquals("Осталось: " + (user.session.size() - 1) + ", в избранном: 0", text(faces, R.id.facetitle));

        faces.findViewById(R.id.FavoriteBtn).performClick();
        App.waitFor(() -> user.favs.size() == 1);
        assertEquals(first.id, user.favs.get(0).getString("favid"));
        // VK's limits hold only when the user was last seen within 30 days, has more than 4 photos
        // and at least 25 friends: 10 days, 5 photos and 25 friends give "1", while 4 photos give
        // "0".
        boolean active = first.lastSeenDays <= 30 && first.photos > 4 && first.friends >= 25;
        assertEquals("VK's limits", active ? "1" : "0", user.favs.get(0).getString("limit"));
        assertEquals("family", user.favs.get(0).getString("method_key"));

        // After a choice the next candidate is at the head of buffered, so its uid is read before
        // the next click.
        String second = MainApp.buffered.get(0).uid;
        shown(faces).findViewById(R.id.cancelBtn).performClick();
        App.waitFor(() -> user.blids.size() == 1);
        // A cancel posts the bare uid to blids, and not sure posts an object with favid to qlids.
        assertEquals(second, user.blids.get(0));

        String third = MainApp.buffered.get(0).uid;
        shown(faces).findViewById(R.id.notsureBtn).performClick();
        App.waitFor(() -> user.qlids.size() == 1);
        assertEquals(third, user.qlids.get(0).getString("favid"));
    }

    @Test
    public void aFailedLimitsCheckDoesNotPassTheFavourite() throws Exception {
        FaceActivity faces = faces("7505");
        Vk.User head = App.vk.user(MainApp.buffered.get(0).uid);
        // Cancels candidates until one passes all three limits, so a "0" below can only come from
        // the failed check.
        while (head.lastSeenDays > 30 || head.photos <= 4 || head.friends < 25) {
            shown(faces).findViewById(R.id.cancelBtn).performClick();
            head = App.vk.user(MainApp.buffered.get(0).uid);
        }
        // Makes Vk fail its calls with 10.
        App.vk.failWith = 10;
        shown(faces).findViewById(R.id.FavoriteBtn).performClick();
        App.waitFor(() -> App.backend.user("7505").favs.size() == 1);
        assertEquals("0", App.backend.user("7505").favs.get(0).getString("limit"));
    }

    @Test
    public void theBufferRefillsEveryEleventhChoicePreparesAndTheEndOpensSearchFinish() throws Exception {
        FaceActivity faces = faces("7502");
        Backend.State user = App.backend.user("7502");
        int found = user.session.size();
        assertTrue("more than a buffer and a refill: " + found, found > 11);
        for (int i = 0; i < found; i++) {
            int left = found - i;
            // Before each choice the buffer holds the lesser of 10 and those left: with 25 found
            // it holds 10 at first and 5 when five are left.
            App.waitFor(() -> MainApp.buffered.size() == Math.min(10, left));
            shown(faces).findViewById(R.id.cancelBtn).performClick();
            App.settle();
            // One prepare for the search and one more for every 11th choice: with i = 10 the count
            // becomes 1 + 11 / 11 = 2, and with i = 21 it becomes 3.
            assertEquals("after the search and each 11th choice", 1 + (i + 1) / 11, user.prepareRequests);
        }
        App.waitFor(() -> user.blids.size() == found);
        // Every candidate the backend found was handed out exactly once.
        assertEquals(found, user.handedOut.size());

        // Adds a favourite with the flirt goal straight to the backend, so the sendings screen has
        // one it must hide.
        user.favs.add(new JSONObject().put("favid", "1").put("method_key", "flirt"));
        SearchFinish finish = App.open(faces, SearchFinish.class);
        finish.findViewById(R.id.buttonSearchFinish).performClick();
        SendingsActivity sendings = App.open(finish, SendingsActivity.class);
        // The search's goal is family, so the flirt section is hidden.
        assertEquals("only the search's goal", View.GONE, sendings.findViewById(R.id.layout_for_flirt).getVisibility());
    }

    @Test
    public void slowRefillsAndPreparationsDoNotHoldTheCandidates() throws Exception {
        FaceActivity faces = faces("7506");
        App.backend.hold("load_json");
        long start = System.nanoTime();
        shown(faces).findViewById(R.id.cancelBtn).performClick();
        // Waits until the refill request is held by the backend, then runs a second of main-looper
        // time.
        App.waitFor(() -> App.backend.waiting.get() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // If the poll waited for the held refill, the real elapsed time would pass the 5-second
        // bound.
        assertTrue("the poll does not wait for the refill", System.nanoTime() - start < 5_000_000_000L);
        // The second of idling must not start another refill while one is under way.
        assertEquals("one refill at a time", 1, App.backend.waiting.get());
        App.backend.release();
        App.waitFor(() -> MainApp.buffered.size() == 10);

        for (int i = 2; i <= 10; i++) {
            shown(faces).findViewById(R.id.cancelBtn).performClick();
        }
        App.backend.hold("prepare_100_users");
        shown(faces).findViewById(R.id.cancelBtn).performClick();
        // The 11th choice returns at once; while the prepare reply is held the count stays at 1,
        // and it reaches 2 once the reply is released and settled.
        assertEquals("the 11th choice does not wait for the reply", 1, App.backend.user("7506").prepareRequests);
        App.backend.release();
        App.settle();
        assertEquals(2, App.backend.user("7506").prepareRequests);
    }

    @Test
    public void theProfileNeedsASubscriptionAndAReportIsAsked() throws Exception {
        FaceActivity faces = faces("7503");
        faces.findViewById(R.id.btnAnketa).performClick();
        // At subs' start value the profile button shows an alert, and its positive button opens
        // the settings.
        App.press(App.alert(), DialogInterface.BUTTON_POSITIVE);
        App.open(faces, SettingsActivity.class);

        faces.findViewById(R.id.reportBtn).performClick();
        assertEquals(faces.getString(R.string.face_activity_report_text),
                ((TextView) App.alert().findViewById(android.R.id.message)).getText().toString());
        App.press(App.alert(), DialogInterface.BUTTON_POSITIVE);

        // With subs at 1 the profile button opens the candidate's VK page, built from its uid.
        MainApp.subs = 1;
        faces.findViewById(R.id.btnAnketa).performClick();
        assertEquals("http://vk.com/id" + MainApp.buffered.get(0).uid,
                shadowOf(faces).getNextStartedActivity().getDataString());
    }

    @Test
    public void stopOpensTheSendings() throws Exception {
        FaceActivity faces = faces("7504");
        faces.findViewById(R.id.btnStop).performClick();
        App.open(faces, SendingsActivity.class);
        // Stop also sets fresh_search.
        assertTrue(MainApp.fresh_search);
    }
}
