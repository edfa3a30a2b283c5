/*
 * Tests of the EditData birth-data form. They fill in gender, date, time and city through the
 * form's pickers and the Places autocomplete screen, check what is posted to the backend and which
 * screen opens next, and cover a failed post, an empty field and a place that is not found. Each
 * test signs in with its own uid, so the backend records of different tests never mix.
 */
package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EditDataTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    /** Types the name into the place search the screen opened and hands its answer back. */
    static void placeSearch(EditData form, String typed) {
        // Takes the place search that the city field started for a result and checks it targets
        // AutocompleteActivity.
        ShadowActivity.IntentForResult search = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(AutocompleteActivity.class.getName(), search.intent.getComponent().getClassName());
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        // Relies on the order of that screen's views: the content's first child holds a text field
        // first and then the button that answers.
        ViewGroup layout = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(typed);
        layout.getChildAt(1).performClick();
        // Returns the place screen's result to the form as the reply to its request, which is how
        // the form learns the city.
        shadowOf(form).receiveResult(search.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
    }

    @Test
    public void birthDataIsPostedThenTheSearchFormOpens() throws Exception {
        EditData form = App.open(App.signIn("7101"), EditData.class);
        App.roomFor(form, R.id.your_gender_m, R.id.your_gender_f);

        form.findViewById(R.id.your_gender_f).performClick();
        form.findViewById(R.id.bdate).performClick();
        DatePickerDialog date = (DatePickerDialog) App.dialog(form, "Date Picker");
        // DatePicker months start at 0, so 5 is June; the field then reads "15-6-1990".
        date.updateDate(1990, 5, 15);
        App.press(date, DialogInterface.BUTTON_POSITIVE);
        form.findViewById(R.id.btime).performClick();
        android.app.AlertDialog time = (android.app.AlertDialog) App.dialog(form, "Time Picker");
        TimePicker picker = time.findViewById(R.id.timePicker);
        picker.setHour(12);
        picker.setMinute(30);
        App.press(time, DialogInterface.BUTTON_POSITIVE);
        form.findViewById(R.id.cityname).performClick();
        // Only "моск" is typed, yet the city field must read "Москва", and the post carries its
        // mb_GMT, mb_lon and mb_lat.
        placeSearch(form, "моск");

        assertEquals("15-6-1990", ((TextView) form.findViewById(R.id.bdate)).getText().toString());
        assertEquals("12:30", ((TextView) form.findViewById(R.id.btime)).getText().toString());
        assertEquals("Москва", ((TextView) form.findViewById(R.id.cityname)).getText().toString());
        form.findViewById(R.id.button).performClick();

        JSONObject posted = App.backend.user("7101").profile;
        // The whole posted object is compared, so an extra key, a missing key or a value stored as
        // a number instead of a string fails the test.
        assertEquals("{\"day\":\"15\",\"sex\":\"female\",\"month\":\"6\",\"year\":\"1990\",\"hours\":\"12\","
                + "\"minutes\":\"30\",\"city\":\"Москва\",\"mb_GMT\":\"3\",\"mb_lon\":\"37.6173\",\"mb_lat\":\"55.7558\"}",
                posted.toString());
        App.open(form, SearchFormActivity.class);
    }

    @Test
    public void aFailedPostOpensNoConnectionInsteadOfTheSearchForm() {
        StartMenuTest.profileFilled();
        // Marks the backend's "bdate_update" request as down, so the form's post fails.
        App.backend.down.add("bdate_update");
        StartMenuActivity menu = App.signIn("7104");
        menu.findViewById(R.id.btnEdit).performClick();
        EditData form = App.open(menu, EditData.class);
        // The form is sent with the data profileFilled left, so the only thing that differs from a
        // normal save is the failed post.
        form.findViewById(R.id.button).performClick();
        App.open(form, NoConnectionActivity.class);
    }

    @Test
    public void anEmptyFieldShowsTheAlertAndReopensWhatIsMissing() {
        EditData form = App.open(App.signIn("7102"), EditData.class);
        form.findViewById(R.id.your_gender_m).performClick();

        // Only the gender is set, so pressing the button must show the alert instead of posting.
        form.findViewById(R.id.button).performClick();
        // The neutral button reopens every missing input: both pickers and the place search.
        App.press(App.alert(), DialogInterface.BUTTON_NEUTRAL);

        assertNotNull(App.dialog(form, "Date Picker"));
        assertNotNull(App.dialog(form, "Time Picker"));
        assertEquals(AutocompleteActivity.class.getName(),
                shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Nothing reaches the backend while a field is empty.
        assertTrue(App.backend.user("7102").profile.length() == 0);
    }

    @Test
    public void aPlaceNotFoundLeavesTheCityEmpty() {
        EditData form = App.open(App.signIn("7103"), EditData.class);
        form.findViewById(R.id.cityname).performClick();
        placeSearch(form, "Атлантида");

        // After a search that finds nothing, both the city and the latitude stay empty.
        assertEquals("", MainApp.city);
        assertEquals("", MainApp.Lat);
    }
}
