/*
 * Shared test support: it starts the Vk and Backend servers once per run, resets their contents
 * and MainApp's static fields before each test, and drives screens through Robolectric as a user
 * would. A test calls fresh() from @Before, reaches the start menu with signIn or readyToSearch,
 * then moves on with open or search. open and settle drain the AsyncTask queue and the main
 * looper, so replies from the servers have landed before a test asserts. vk and backend are shared
 * by every test in the run, and only their recorded state is cleared between tests.
 */
package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.VKSdk;
import com.vk.sdk.dialogs.VKOpenAuthDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import standin.Vk;

/**
 * Test helper: the stand-ins up and empty, MainApp at its start values, and the app's start and
 * screens driven as a user drives them.
 */
final class App {
    /**
     * Created on the first fresh() and kept for the rest of the run; tests use it to set up
     * failures and to read what the app sent.
     */
    static Vk vk;
    static Backend backend;
    /**
     * MainApp's mutable static values as they stood on the first fresh(), keyed by field; every
     * later fresh() restores from this map, never from the live values.
     */
    private static final Map<Field, Object> START_VALUES = new HashMap<>();

    private App() {
    }

    /** Before each test: the stand-ins running and empty, MainApp as at the app's start. */
    static void fresh() throws Exception {
        // The servers start only once, because later calls find vk set and go straight to the
        // reset below.
        if (vk == null) {
            vk = new Vk();
            vk.start(Paths.get("target/vk-stand-in/server.p12"), "changeit".toCharArray());
            backend = new Backend(vk);
            // The backend listens on the port of the app's own server_address string, so the app's
            // requests reach it with no change to the app.
            backend.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_address)).getPort());
        }
        // Clears whatever the previous test recorded or switched on; failWith goes back to 0 and
        // photosDown to off, so a failure set up earlier does not carry over.
        backend.reset();
        vk.failWith = 0;
        vk.photosDown = false;
        // Drops any VK session a previous test left, so signIn always starts from a signed-out
        // app.
        VKSdk.logout();
        for (Field field : MainApp.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Only static, non-final fields are reset; "context" is skipped, so its value stays as
            // it is across tests.
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getName().equals("context")) {
                field.setAccessible(true);
                // putIfAbsent keeps the first snapshot, so a value a test changed is never taken
                // as a start value. Both the store and the restore go through copy, so the live
                // list and the snapshot list are never the same object, and a test adding to a
                // MainApp list cannot change what the next test starts with.
                START_VALUES.putIfAbsent(field, copy(field.get(null)));
                field.set(null, copy(START_VALUES.get(field)));
            }
        }
    }

    /**
     * Copies an ArrayList one level deep and clones its int[] items; any other value, null
     * included, is returned as it is and stays shared.
     */
    private static Object copy(Object value) {
        if (!(value instanceof ArrayList)) {
            return value;
        }
        ArrayList<Object> list = new ArrayList<>();
        for (Object item : (ArrayList<?>) value) {
            list.add(item instanceof int[] ? ((int[]) item).clone() : item);
        }
        return list;
    }

    /**
     * The app's start for VK user uid: MainActivity asks VK for the sign-in, and VK's login screen
     * answers with a token as its login dialog does. Gives the start menu.
     */
    static StartMenuActivity signIn(String uid) {
        // Without a session, MainActivity's setup asks for a VK login for a result, and that
        // request is captured below.
        VKSdk.logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // A request started for a result also shows up as a plain started activity, so this
        // discards it; the open() below then reads the screen MainActivity starts after the login.
        shadowOf(main).getNextStartedActivity();
        VKServiceActivity login = Robolectric.buildActivity(VKServiceActivity.class, request.intent).setup().get();
        // Answers as the login dialog does: for uid "7101" the token data is
        // "access_token=token7101&expires_in=0&user_id=7101".
        login.onActivityResultPublic(request.requestCode, Activity.RESULT_OK, new Intent().putExtra(
                VKOpenAuthDialog.VK_EXTRA_TOKEN_DATA, "access_token=token" + uid + "&expires_in=0&user_id=" + uid));
        // Hands the login screen's result back to MainActivity as the reply to its request; open()
        // then checks that MainActivity went on to the start menu.
        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return open(main, StartMenuActivity.class);
    }

    /**
     * Signed in with the birth data, filters (men of 30 to 33 in Moscow) and goal (family) that the
     * forms leave in MainApp and post to the backend. Gives the start menu.
     */
    static StartMenuActivity readyToSearch(String uid) throws JSONException {
        // Fills both sides the same way: MainApp holds what the forms would leave there, and the
        // backend user holds what they would have posted. signIn runs last, so the app starts with
        // both in place.
        StartMenuTest.profileFilled();
        MainApp.GMT = "3";
        MainApp.fsex = "male";
        MainApp.age_from = "30";
        MainApp.age_to = "33";
        MainApp.fcoid = 1;
        MainApp.fcid = 1;
        Backend.State user = backend.user(uid);
        user.profile.put("sex", "female").put("day", "15").put("month", "6").put("year", "1990")
                .put("hours", "12").put("minutes", "30").put("city", "Москва").put("mb_GMT", "3")
                .put("mb_lon", "37.6173").put("mb_lat", "55.7558");
        user.filters.put("fsex", "male").put("age_from", "30").put("age_to", "33").put("fcoid", 1).put("fcid", 1);
        user.method.put("method_key", "family").put("mask", "255;255;255;255");
        return signIn(uid);
    }

    /** The search screen run until it shows its result or leaves for another screen. */
    static SearchActionActivity search() throws InterruptedException {
        // The search replies come on other threads, so the main looper is polled. The screen is
        // returned whether it showed its result or started another screen, and the caller checks
        // which.
        SearchActionActivity search = Robolectric.buildActivity(SearchActionActivity.class).setup().get();
        waitFor(() -> search.findViewById(R.id.SFA_next_button).isShown()
                || shadowOf(search).peekNextStartedActivity() != null);
        return search;
    }

    /**
     * The screen that from started last, once the requests under way are answered, which must be
     * a screen of the class expected; given once the requests that it starts are answered.
     */
    static <T extends Activity> T open(Activity from, Class<T> expected) {
        // Settling first lets a screen that is started from a reply get started.
        // getNextStartedActivity consumes the intent, so a second open on the same screen reads
        // the next screen it started.
        settle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started after " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Built from the started intent, so the screen gets the extras it was sent, then settled
        // again so its own first requests are answered.
        T screen = Robolectric.buildActivity(expected, next).setup().get();
        settle();
        return screen;
    }

    /**
     * Lets the app's requests under way (AsyncTasks, which run one after another) finish, and
     * the main thread handle their replies.
     */
    static void settle() {
        try {
            // An empty task on the default executor; get() returns only after the tasks queued
            // ahead of it have finished. Interruption or a failure of the task becomes an
            // AssertionError that fails the test.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... nothing) {
                    return null;
                }
            }.execute().get();
        } catch (InterruptedException | ExecutionException e) {
            throw new AssertionError(e);
        }
        // Runs the onPostExecute calls and other work the finished tasks posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each choice has room on the screen at a phone's width: shown, wide and whole in its row. */
    static void roomFor(Activity screen, int... choices) {
        for (int id : choices) {
            View choice = screen.findViewById(id);
            View row = (View) choice.getParent();
            // Positions are relative to the parent, so they are checked against the row's own
            // width and height; the message is the view's resource name, so a failure names the
            // choice.
            assertTrue(screen.getResources().getResourceEntryName(id), choice.isShown() && choice.getWidth() > 0
                    && choice.getRight() <= row.getWidth() && choice.getBottom() <= row.getHeight());
        }
    }

    /** The alert the app shows last. */
    static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Checks the newest dialogs first and skips those already dismissed and those that are not
        // androidx alerts; returns null when none is showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Presses the alert's button, as a user's tap does. */
    static void press(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        // Idles the main looper so whatever the button's listener posted has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a framework alert's button (the pickers' dialogs). */
    static void press(android.app.AlertDialog alert, int button) {
        // A separate overload, because the framework AlertDialog and the androidx one are
        // unrelated types.
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog of the screen's dialog fragment shown under tag. */
    static Dialog dialog(FragmentActivity screen, String tag) {
        // Idling first commits the pending transaction from the fragment's show(), so
        // findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Lets the main thread run until the condition holds, for up to a minute. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper's clock by 50 ms and runs what comes due, then
        // sleeps 20 ms of real time so background threads can make progress. After a minute it
        // fails with "timed out".
        long end = System.nanoTime() + Duration.ofMinutes(1).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
