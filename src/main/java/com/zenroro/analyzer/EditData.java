/*
 * Edit screen for birth data (sex, date, time and city) that reads and writes MainApp's static
 * fields directly, with no local copy. Each field's view is filled from those statics, and each
 * picker or autocomplete result writes back to them and refreshes its text. On submit, Validate
 * checks that every field is set and either calls Final or reopens the pickers for the missing
 * parts. Final posts the data as JSON and then replaces this screen with SearchFormActivity.
 */
package com.zenroro.analyzer;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the birth data kept in MainApp's static fields; it is its own date and time callback
 * target, and submitting posts the data and moves on to SearchFormActivity.
 */
public class EditData extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Tags the Places autocomplete launch so that onActivityResult can tell its result from any
     * other.
     */
    int CITY_AUTOCOMPLETE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This sets the default handler for every thread in the process, replacing whatever
        // handler another screen installed before.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, EditData.class));
        setContentView(R.layout.activity_edit_data);

        ElementsInit();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs again after the framework has restored view state, so the texts and the checked
        // radio button are set once more from the MainApp fields.
        ElementsInit();
    }

    private void ElementsInit() {
        RadioButton M = findViewById(R.id.your_gender_m);
        M.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked event writes; the button being unchecked gets false and is
                // ignored, so sex keeps the value of the last checked button.
                if(isChecked){MainApp.sex = "male";}
            }
        });

        RadioButton F = findViewById(R.id.your_gender_f);
        F.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){MainApp.sex = "female";}
            }
        });

        // Called after the listeners are attached, so its setChecked call also runs a listener,
        // which writes back the same value.
        SetSex(M, F);

        TextView bdate = findViewById(R.id.bdate);
        bdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BDateInit();
            }
        });
        SetBdateStr();

        TextView btime = findViewById(R.id.btime);
        btime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTimeInit();
            }
        });
        SetBtimeStr();

        TextView cityname = findViewById(R.id.cityname);
        cityname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleInit();
            }
        });
        SetCityString();

        Button but = findViewById(R.id.button);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { Validate();   }
        });
    }

    private void BDateInit() {
        try {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "Date Picker");
        } catch (Exception e) {Log.w("MY", e.getMessage());}
    }

    private void SetSex(RadioButton m, RadioButton f) {
        // An empty sex leaves both buttons unchecked, and so does any value other than "male" or
        // "female".
        if (MainApp.sex.isEmpty()) {return;}
        if (MainApp.sex.equals("male")) {m.setChecked(true);}
        else if (MainApp.sex.equals("female")) {f.setChecked(true);}
    }

    void BTimeInit() {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "Time Picker");
    }

    void GoogleInit () {
        // Places must be initialized before the intent is built; the guard skips initializing
        // again on later taps.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        }
        // onActivityResult reads only the name and coordinates; ID and TYPES are requested but not
        // read here.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID,
                Place.Field.NAME,
                Place.Field.TYPES,
                Place.Field.LAT_LNG
        );
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        // The chosen place comes back in onActivityResult under this request code.
        startActivityForResult(intent, CITY_AUTOCOMPLETE_REQUEST_CODE);
    }

    private void Validate () {
        //Проверить что данные заполнены
        if (MainApp.day.isEmpty() || MainApp.sex.isEmpty() ||MainApp.month.isEmpty() ||
                MainApp.year.isEmpty() || MainApp.hours.isEmpty() || MainApp.minutes.isEmpty() ||
                MainApp.city.isEmpty() || MainApp.Lat.isEmpty() || MainApp.Lon.isEmpty()) {
            // Nine fields are required, and a single empty one shows this alert. Pressing OK then
            // reopens only the pickers that are still needed.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.main_activity_alert_title));
            alertDialog.setMessage(getString(R.string.main_activity_alert_text));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            EnterBData();
                        }
                    });
            alertDialog.show();
        } else {Final(); }
    }

    private void Final() {
        Log.w("MY", "FINAL");
        //Посчитать временную зону
        MainApp.GMT = MainApp.getGMT();
        Log.w("MY", "put " + MainApp.GMT + " " + MainApp.Lat + " " + MainApp.Lon);

        HttpPostRequest postRequest = new HttpPostRequest();
        String an = MainApp.FormUrl("bdate_update");
        // If a put throws, the error is only logged, and the object is sent with just the keys
        // added before the failure.
        JSONObject send = new JSONObject();
        try {
            send.put("day", MainApp.day);
            send.put("sex", MainApp.sex);
            send.put("month", MainApp.month);
            send.put("year", MainApp.year);
            send.put("hours", MainApp.hours);
            send.put("minutes", MainApp.minutes);
            send.put("city", MainApp.city);
            send.put("mb_GMT", MainApp.GMT);
            send.put("mb_lon", MainApp.Lon);
            send.put("mb_lat", MainApp.Lat);
        } catch (JSONException e) { Log.w("MY", e.getMessage());}
        String tosend = send.toString();

        Log.w("My",tosend);
        String res = "";
        try {
            // get() blocks the UI thread until the request ends. On interruption or failure res
            // stays "" and the no-connection screen opens instead of the next one.
            res = postRequest.execute(an, tosend).get();
        } catch (InterruptedException e) {Log.w("TE1", "IE");    } catch (ExecutionException e) { Log.w("EE1", "EE");    }
        Log.w("MYR", res);
        // The return keeps this screen open with its data, so the user can submit again.
        if (res.isEmpty()) { ErrorConnection("NO_INTERNET"); return; }

        //Вызвать следующую активити
        Intent settingsIntent = new Intent(this, SearchFormActivity.class);
        startActivity(settingsIntent);
        // Finishing takes this screen off the back stack, so Back from the search form does not
        // come back here.
        finish();
    }

    /**
     * For each of the three groups, the picker opens if any part is missing; otherwise the group's
     * text is refreshed. Example: with day "5", month "3" and year empty, the date picker opens.
     * Up to three pickers can open at once: two dialogs and the full-screen autocomplete.
     */
    private void EnterBData() {
        if (MainApp.day.isEmpty()||MainApp.month.isEmpty()||MainApp.year.isEmpty()) {
            BDateInit();
        } else {SetBdateStr();}

        if (MainApp.hours.isEmpty()||MainApp.minutes.isEmpty()) {
            BTimeInit();
        } else {SetBtimeStr();}

        // GMT is not checked, as in Validate: Final computes it.
        if (MainApp.city.isEmpty()||MainApp.Lat.isEmpty()||MainApp.Lon.isEmpty()) {
            GoogleInit();
        } else {SetCityString();}
    }

    private void SetBdateStr() {
        TextView bdate = findViewById(R.id.bdate);
        // Empty parts show as question marks. Example: day "5", month "3", empty year gives
        // "5-3-????". There is no zero padding, because onDateSet stores plain String.valueOf
        // values.
        String str = "";
        if (MainApp.day.isEmpty()) {str = "??";} else {str =  MainApp.day;}
        str += "-";
        if (MainApp.month.isEmpty()) {str += "??";} else {str += MainApp.month;}
        str += "-";
        if (MainApp.year.isEmpty()) {str += "????";} else {str += MainApp.year;}
        bdate.setText(str);
    }

    private void SetBtimeStr() {
        TextView btime = findViewById(R.id.btime);
        String str = "";
        // Example: hours "9", minutes "5" gives "9:5", and an empty hours field gives "??:5".
        if (MainApp.hours.isEmpty()) {str += "??";}   else { str += MainApp.hours;  }
        str += ":";
        if (MainApp.minutes.isEmpty()) {str += "??";} else {str += MainApp.minutes;}
        btime.setText(str);
    }

    private void SetCityString() {
        TextView cityname = findViewById(R.id.cityname);
        // With no city, the text keeps whatever the view already shows.
        if (!MainApp.city.isEmpty()) {cityname.setText(MainApp.city);}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CITY_AUTOCOMPLETE_REQUEST_CODE) {
            // A cancelled search leaves city, Lat and Lon unchanged.
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                // The name and both coordinates are replaced together, so they always describe the
                // same place. Coordinates become decimal strings through string concatenation of
                // the double values.
                MainApp.city = place.getName().toString();
                MainApp.Lat = place.getLatLng().latitude + "";
                MainApp.Lon = place.getLatLng().longitude + "";
                //set place information in ui
                SetCityString();

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.w("MY", "" + status.getStatusMessage());
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        MainApp.year = String.valueOf(year);
        // DatePicker months count from 0, so January (0) is stored as "1".
        MainApp.month = String.valueOf(month + 1);
        MainApp.day = String.valueOf(day);
        SetBdateStr();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1) {
        // i is the hour (0 to 23) and i1 the minute, both stored without padding.
        MainApp.hours = String.valueOf(i);
        MainApp.minutes = String.valueOf(i1);
        SetBtimeStr();
    }

}
