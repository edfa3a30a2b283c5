/*
 * Robolectric tests of the search form, opened from the start menu after a filled profile and
 * sign-in. Tests pick gender, ages, country and city with the form's own widgets, press next, and
 * compare the filters App.backend stored with the picks before MainApp's goals screen opens. Other
 * tests check that an unknown country keeps the form with an alert, that a rotation keeps the age
 * list and single-date block, and that the single-date dialog fills the text and MainApp.sd_flag.
 * singleDateStored is shared with SearchTest to seed the same date without the dialog.
 */
package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchFormTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    private static SearchFormActivity form(String uid) {
        StartMenuTest.profileFilled();
        StartMenuActivity menu = App.signIn(uid);
        menu.findViewById(R.id.btnSearch).performClick();
        return App.open(menu, SearchFormActivity.class);
    }

    /**
     * Selects the position whose item equals the given text; with no match the selection stays as
     * it was, and with several matches the last one wins. Idling the looper lets the spinner's
     * selection listener run before the next step.
     */
    private static void select(SearchFormActivity form, int spinner, String item) {
        Spinner view = form.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (view.getItemAtPosition(i).equals(item)) {
                view.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filtersArePostedThenTheGoalOpens() {
        SearchFormActivity form = form("7201");
        App.roomFor(form, R.id.rb_gender_m, R.id.rb_gender_f);
        form.findViewById(R.id.rb_gender_m).performClick();
        // The ages are picked the wrong way round, from 33 to 30; the stored filters below show
        // age_from 30 and age_to 33, so the form is expected to swap them.
        select(form, R.id.age_from, "33");
        select(form, R.id.age_to, "30");
        ((AutoCompleteTextView) form.findViewById(R.id.autoCountries)).setText("Россия");
        select(form, R.id.spinnerCity, "Москва");

        // While the fsearch_update reply is held, no activity has started yet; MethodActivity is
        // only expected once the reply is released and App.settle() has run.
        App.backend.hold("fsearch_update");
        form.findViewById(R.id.fsearch_next_button).performClick();
        assertNull("the form does not wait for the reply", shadowOf(form).getNextStartedActivity());
        App.backend.release();
        App.settle();

        // The country and city picked are stored as the numeric ids fcoid and fcid, both 1 here,
        // with the gender as fsex.
        assertEquals("{\"fsex\":\"male\",\"age_from\":\"30\",\"age_to\":\"33\",\"fcoid\":1,\"fcid\":1}",
                App.backend.user("7201").filters.toString());
        App.open(form, MethodActivity.class);
    }

    @Test
    public void aCountryNotInTheListShowsTheAlertAndTheFormStays() {
        SearchFormActivity form = form("7202");
        form.findViewById(R.id.rb_gender_f).performClick();
        ((AutoCompleteTextView) form.findViewById(R.id.autoCountries)).setText("Атлантида");

        form.findViewById(R.id.fsearch_next_button).performClick();

        // An unlisted country shows the alert, starts no activity and stores no filters at all.
        assertTrue(App.alert().isShowing());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(0, App.backend.user("7202").filters.length());
    }

    /** The single date that the form's dialog leaves in MainApp: 15.6.1993, 10:0 to 12:30. */
    static void singleDateStored() {
        // Stored as strings without zero padding, which is why minutes read 0, not 00, in the text
        // the dialog test expects.
        MainApp.sd_day = "15";
        MainApp.sd_month = "6";
        MainApp.sd_year = "1993";
        MainApp.sd_from_hours = "10";
        MainApp.sd_from_minutes = "0";
        MainApp.sd_to_hours = "12";
        MainApp.sd_to_minutes = "30";
    }

    @Test
    public void aRotationKeepsTheAgesOnceAndTheSingleDateOpen() {
        form("7204");
        singleDateStored();
        // Built after form() has signed in and the date is seeded, so this second form is created
        // with that MainApp state in place.
        ActivityController<SearchFormActivity> form = Robolectric.buildActivity(SearchFormActivity.class).setup();
        form.recreate();
        // 84 is the count expected after the recreate; if a rotation added the ages a second time
        // the spinner would hold more.
        assertEquals(84, ((Spinner) form.get().findViewById(R.id.age_from)).getCount());
        // The single-date block is expected to stay open across the recreate with the seeded date.
        assertEquals(View.VISIBLE, form.get().findViewById(R.id.ll_single_date).getVisibility());
    }

    @Test
    public void theSingleDateComesFromItsDialog() {
        SearchFormActivity form = form("7203");
        form.findViewById(R.id.single_date_btn).performClick();
        // The sdcb box reveals the sdtw text, and a click on that text opens the dialog tagged
        // Date Picker.
        form.findViewById(R.id.sdcb).performClick();
        TextView text = form.findViewById(R.id.sdtw);
        assertEquals(View.VISIBLE, text.getVisibility());
        text.performClick();

        android.app.AlertDialog dialog = (android.app.AlertDialog) App.dialog(form, "Date Picker");
        ((DatePicker) dialog.findViewById(R.id.sd_date)).updateDate(1993, 5, 15);
        TimePicker from = dialog.findViewById(R.id.sd_from);
        from.setHour(10);
        from.setMinute(0);
        TimePicker to = dialog.findViewById(R.id.sd_to);
        to.setHour(12);
        to.setMinute(30);
        App.press(dialog, DialogInterface.BUTTON_POSITIVE);

        // The text is day-month-year with the time range in brackets, unpadded: 10:0-12:30.
        assertEquals("15-6-1993(10:0-12:30)", text.getText().toString());
        form.findViewById(R.id.rb_gender_m).performClick();
        form.findViewById(R.id.fsearch_next_button).performClick();
        // Pressing next with a single date chosen is expected to leave MainApp.sd_flag set.
        assertTrue(MainApp.sd_flag);
    }
}
