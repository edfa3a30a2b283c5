/*
 * Tests of the WelcomeActivity intro reached from the start menu. They move through its three
 * pages with buttons and swipes, check the tinted step dot and that moves past either end do
 * nothing, then leave through the done button. They also check that IntroVideoActivity plays the
 * configured video and goes on to MainActivity when skipped or finished.
 */
package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    private static WelcomeActivity intro(String uid) {
        StartMenuTest.profileFilled();
        StartMenuActivity menu = App.signIn(uid);
        menu.findViewById(R.id.btnInstruction).performClick();
        return App.open(menu, WelcomeActivity.class);
    }

    private static void swipe(WelcomeActivity intro, float from, float to) {
        // Sends a down at x = from and an up at x = to, both at y = 100 with no move between; 300
        // to 100 is a leftward swipe to the next page, and 100 to 300 goes back.
        long now = SystemClock.uptimeMillis();
        intro.findViewById(R.id.welcom_layout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
        intro.findViewById(R.id.welcom_layout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 100, 0));
    }

    private static String title(WelcomeActivity intro) {
        return ((TextView) intro.findViewById(R.id.welcome_step_title)).getText().toString();
    }

    /**
     * The dot's tint is read from its drawable's color filter.
     */
    private static Object dot(WelcomeActivity intro, int dot) {
        return ((ImageView) intro.findViewById(dot)).getDrawable().getColorFilter();
    }

    @Test
    public void threePagesByButtonsAndSwipesThenDone() {
        WelcomeActivity intro = intro("8101");
        assertEquals("Ваши данные", title(intro));
        // The current step's dot carries a MULTIPLY filter of the RadioButton color;
        // PorterDuffColorFilter equality compares color and mode.
        PorterDuffColorFilter current = new PorterDuffColorFilter(ContextCompat.getColor(intro, R.color.RadioButton), PorterDuff.Mode.MULTIPLY);
        assertEquals(current, dot(intro, R.id.dot_step1));
        assertNotEquals(current, dot(intro, R.id.dot_step2));

        intro.findViewById(R.id.btn_welcome_next).performClick();
        assertEquals("Поиск", title(intro));
        assertEquals(current, dot(intro, R.id.dot_step2));
        swipe(intro, 300, 100);
        assertEquals("Рассылка", title(intro));
        // The last page hides the next button.
        assertFalse(intro.findViewById(R.id.btn_welcome_next).isShown());
        swipe(intro, 300, 100);
        assertEquals("a swipe past the last page stays", "Рассылка", title(intro));
        // Back to page 2, then a rightward swipe to page 1, where a second rightward swipe changes
        // nothing.
        intro.findViewById(R.id.btn_welcome_back).performClick();
        swipe(intro, 100, 300);
        assertEquals("Ваши данные", title(intro));
        swipe(intro, 100, 300);
        assertEquals("Ваши данные", title(intro));

        intro.findViewById(R.id.btn_welcome_next).performClick();
        intro.findViewById(R.id.btn_welcome_next).performClick();
        // Two nexts reach the last page, which shows the done button.
        assertTrue(intro.findViewById(R.id.btn_welcome_done).isShown());
        intro.findViewById(R.id.btn_welcome_done).performClick();
        App.open(intro, MainActivity.class);
    }

    @Test
    public void theVideoGoesOnToTheStartWhenSkippedOrEnded() {
        WelcomeActivity intro = intro("8102");
        intro.findViewById(R.id.btn_welcome_next).performClick();
        intro.findViewById(R.id.btn_welcome_next).performClick();
        intro.findViewById(R.id.btn_welcome_video).performClick();
        IntroVideoActivity video = App.open(intro, IntroVideoActivity.class);
        VideoView view = video.findViewById(R.id.intro_video);
        // The video plays the URL from intro_video_url.
        assertEquals(video.getString(R.string.intro_video_url), shadowOf(view).getVideoURIString());

        video.findViewById(R.id.intro_skip).performClick();
        App.open(video, MainActivity.class);
        // The completion listener is called directly; this second open reads a second MainActivity
        // start, so ending the video starts one too.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        App.open(video, MainActivity.class);
    }
}
