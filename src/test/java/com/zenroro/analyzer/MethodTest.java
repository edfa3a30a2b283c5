/*
 * Robolectric tests of the goals screen (MethodActivity), each reached as a user reaches it:
 * profile filled, signed in, search form opened, male picked and next pressed. Each test then
 * ticks a goal and some status boxes, presses next, and reads what App.backend stored for that
 * user under method. Each test uses its own uid, so every one reads back only its own stored goal
 * and mask.
 */
package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MethodTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    /** The goals screen as the search form opens it. */
    private static MethodActivity goals(String uid) {
        StartMenuTest.profileFilled();
        StartMenuActivity menu = App.signIn(uid);
        menu.findViewById(R.id.btnSearch).performClick();
        SearchFormActivity form = App.open(menu, SearchFormActivity.class);
        form.findViewById(R.id.rb_gender_m).performClick();
        form.findViewById(R.id.fsearch_next_button).performClick();
        return App.open(form, MethodActivity.class);
    }

    /**
     * Idling the main looper after the click runs whatever the click handler posted, so the
     * asserts that follow see its effect.
     */
    private static void check(MethodActivity goals, int box) {
        goals.findViewById(box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGoalIsPostedThenTheSearchOpens() throws Exception {
        MethodActivity goals = goals("7301");
        check(goals, R.id.method_flirt);

        // Without a subscription the status box refuses the tick and the ProAlertRels fragment is
        // shown instead.
        check(goals, R.id.status1);
        assertFalse("locked without a subscription", ((CheckBox) goals.findViewById(R.id.status1)).isChecked());
        assertNotNull(goals.getSupportFragmentManager().findFragmentByTag("ProAlertRels"));

        goals.findViewById(R.id.method_next_button).performClick();
        // With the statuses locked, the stored mask has 255 in all four fields, the same as when
        // no status was touched.
        assertEquals("{\"method_key\":\"flirt\",\"mask\":\"255;255;255;255\",\"viktor_save_name\":\"\"}",
                App.backend.user("7301").method.toString());
        App.open(goals, SearchActionActivity.class);
    }

    @Test
    public void aSubscribersFiltersFormTheMask() throws Exception {
        // Set before goals() signs in, so this user counts as subscribed and the status boxes
        // accept the clicks.
        App.backend.user("7302").subscribed = true;
        MethodActivity goals = goals("7302");
        check(goals, R.id.method_family);
        check(goals, R.id.status1);
        check(goals, R.id.status6);
        // Ticking single statuses is expected to clear status_all.
        assertFalse(((CheckBox) goals.findViewById(R.id.status_all)).isChecked());

        goals.findViewById(R.id.method_next_button).performClick();
        assertEquals("132;255;255;255", App.backend.user("7302").method.getString("mask"));
    }

    @Test
    public void aSubscribersEmptyGroupIsSentAsAllStatuses() throws Exception {
        App.backend.user("7303").subscribed = true;
        MethodActivity goals = goals("7303");
        check(goals, R.id.method_coop);
        check(goals, R.id.status2);
        // A second click unticks status2, so the group is left empty; the asserts expect that
        // group sent as 255 and slot 3 of MainApp.mb_rels back at its default.
        check(goals, R.id.status2);

        goals.findViewById(R.id.method_next_button).performClick();
        assertEquals("255;255;255;255", App.backend.user("7303").method.getString("mask"));
        assertEquals(MainApp.mb_default_rels.get(3), MainApp.mb_rels.get(3));
    }
}
