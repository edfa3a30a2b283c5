/*
 * Tests of the saved expert data. An entry saved from the goals screen is listed in
 * VictorDataActivity for a later sign-in and loaded back into MainApp and the backend, and the
 * AdminMenu's buttons set the preload size. backend.hold and release keep a reply back, which
 * shows that the screens build and react without waiting for it.
 */
package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExpertTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    @Test
    public void expertDataSavedThroughTheGoalsIsListedAndLoaded() throws Exception {
        // Leaves MainApp with men aged 30 to 33 and the family goal, which the saved entry takes.
        App.readyToSearch("1000001");
        MethodActivity goals = Robolectric.buildActivity(MethodActivity.class).setup().get();
        goals.findViewById(R.id.method_family).performClick();
        goals.findViewById(R.id.viktor_save).performClick();
        // getRootView reaches the fragment dialog's views from its name field.
        View dialog = App.dialog(goals, "ViktorFragmentTag").findViewById(R.id.viktor_for_name).getRootView();
        ((EditText) dialog.findViewById(R.id.viktor_for_name)).setText("Маша 1990");
        dialog.findViewById(R.id.viktor_yes).performClick();
        goals.findViewById(R.id.method_next_button).performClick();
        // MainApp is changed after saving, so the asserts after loading show the entry's values
        // came back instead of these staying.
        MainApp.fsex = "female";
        MainApp.age_from = "20";

        // Signs in with a second uid, under which the list still shows the one entry saved above.
        StartMenuActivity menu = App.signIn("5604789");
        menu.findViewById(R.id.debug_for_viktor).performClick();
        VictorDataActivity list = App.open(menu, VictorDataActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup items = list.findViewById(R.id.viktor_for_items);
        assertEquals(1, items.getChildCount());
        assertEquals("Маша 1990", ((TextView) items.findViewById(R.id.viktor_name)).getText().toString());
        // The preview shows the entry's age range, 30 to 33.
        assertEquals("{30-33}", ((TextView) items.findViewById(R.id.viktor_preview)).getText().toString());

        // While the list reply is held, the screen is built and comes up empty.
        App.backend.hold("load_expert_data");
        ActivityController<VictorDataActivity> again = Robolectric.buildActivity(VictorDataActivity.class).setup();
        assertEquals("the screen does not wait for the list", 0, ((ViewGroup) again.get().findViewById(R.id.viktor_for_items)).getChildCount());
        App.backend.release();
        App.settle();
        // Once the reply is in, the screen is recreated as on a rotation; exactly one item
        // afterwards means the list is not added twice.
        again.recreate();
        App.settle();
        assertEquals("once after a rotation", 1, ((ViewGroup) again.get().findViewById(R.id.viktor_for_items)).getChildCount());

        App.backend.hold("load_viktor_item");
        shadowOf(list).clearNextStartedActivities();
        // With the item's reply held, the tap starts no screen yet; after the release it opens the
        // search form.
        items.getChildAt(0).performClick();
        assertNull("the tap does not wait for the reply", shadowOf(list).getNextStartedActivity());
        App.backend.release();
        App.open(list, SearchFormActivity.class);
        assertEquals("male", MainApp.fsex);
        assertEquals("30", MainApp.age_from);
        assertEquals("1990", MainApp.year);
        assertEquals("family", MainApp.method_key);
        // Checks that loading an entry also updates the backend: the profile of the uid signed in
        // now carries the entry's birth year.
        assertEquals("the backend searches with the item's birth data", "1990",
                App.backend.user("5604789").profile.getString("year"));
    }

    @Test
    public void theAdminMenuSetsThePreloadSize() {
        // PRELOAD_BUFFER_SIZE is a MainApp static, so fresh() puts it back to its start value
        // before other tests.
        AdminMenu admin = Robolectric.buildActivity(AdminMenu.class).setup().get();
        admin.findViewById(R.id.adm_rb_15).performClick();
        assertEquals(15, MainApp.PRELOAD_BUFFER_SIZE);
        admin.findViewById(R.id.adm_rb_5).performClick();
        assertEquals(5, MainApp.PRELOAD_BUFFER_SIZE);
    }
}
