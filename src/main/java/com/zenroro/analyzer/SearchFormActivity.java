/*
 * Collects search filters (gender, an age range, a country with an optional city, and an optional
 * single date with a from/to time window) and posts them to the server. Each setup method prefills
 * its widgets from static MainApp fields and attaches listeners that write the user's choices back
 * into those same fields, so the form reappears as it was left. Setup runs in onCreate and again
 * in onRestoreInstanceState. The next button runs Validate, which checks the country, then the
 * city, then ages and gender. Only when all pass does Final send the JSON, and it moves to
 * MethodActivity once a non-empty response arrives.
 */
package com.zenroro.analyzer;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the date and time set callbacks, so onDateSet and onTimeSet store the picked values
 * in MainApp and refresh the single-date summary.
 */
public class SearchFormActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Age strings shared by both age spinners through one adapter; the spinner listeners index
     * into this list by position.
     */
    private List<String> ages = new ArrayList<String>();
    private AutoCompleteTextView country_tv;
    /**
     * Maps country display names to ids; its key set feeds the autocomplete suggestions and the
     * lookup from typed text to MainApp.fcoid.
     */
    private Map<String, Integer> countryIdList = Country.getCountryList();
    /**
     * City spinner, shown only for one country name but read by ValidateCid whatever its
     * visibility.
     */
    private Spinner spinner;
    /**
     * Container for the single-date controls; its visibility, together with sdtw's, decides
     * MainApp.sd_flag in Final.
     */
    private LinearLayout llsd;
    /**
     * Checkbox whose state shows or hides the summary text sdtw.
     */
    private CheckBox sdcb;
    /**
     * Shows the stored single date and time window, and opens the date picker when tapped.
     */
    private TextView sdtw;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide handler for uncaught exceptions with one built around this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(
                this, SearchFormActivity.class));

        setContentView(R.layout.activity_search_form);
        // Each init prefills its widgets from MainApp, so the form shows the choices made earlier.
        DataForSpinner();
        RadioInit();
        ButtonInit();
        SingleDateInit();
        AutoCountriesInit();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs the whole setup again after the framework restores view state, so the values in
        // MainApp override what the restored widgets showed and listeners are attached afresh.
        DataForSpinner();
        RadioInit();
        ButtonInit();
        SingleDateInit();
        AutoCountriesInit();
    }

    private void AutoCountriesInit() {
        country_tv = findViewById(R.id.autoCountries);
        spinner = findViewById(R.id.spinnerCity);

        // Names come from the map's key set, so the suggestion order is the map's iteration order.
        List<String> countryName = new ArrayList<String>(countryIdList.keySet());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, countryName);

        country_tv.setAdapter(adapter);
        // Only picking a suggestion updates the city spinner's visibility; typing a full name
        // without picking leaves it unchanged.
        country_tv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id)
            {
                String country = listView.getItemAtPosition(position).toString();
                SetSpinnerVisibility(country);
            }
        });

        // A stored country id of 0 means no country. Otherwise the first name whose id equals
        // MainApp.fcoid is written into the field and the spinner visibility follows it.
        if(MainApp.fcoid != 0) {
            for (String country : countryIdList.keySet()) {
                if (countryIdList.get(country).intValue() == MainApp.fcoid) {
                    country_tv.setText(country);
                    SetSpinnerVisibility(country);
                    break;
                }
            }
        }

        // The spinner always receives the full city list whatever the country; only its visibility
        // depends on the country.
        List<String> cities = City.getCityList();
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, cities);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter1);
        Map<String, Integer> citiesList = City.getCityIdList();
        // Selects the city whose id equals MainApp.fcid; if none matches, the spinner keeps its
        // default first item, and if several match, the last one checked wins.
        for (String city : citiesList.keySet()) {
            if (citiesList.get(city).intValue() == MainApp.fcid) {
                int pos = adapter1.getPosition(city);
                spinner.setSelection(pos);
            }
        }
    }

    /**
     * Shows the city spinner only when the name equals "Россия" exactly; any other text, including
     * one differing in case or spacing, hides it.
     */
    private void SetSpinnerVisibility(String country) {
        if(country.equals("Россия"))
        {
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    private void SingleDateInit(){
        // The single-date button only toggles the container; it leaves the checkbox and the stored
        // values alone.
        findViewById(R.id.single_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleDateShow();
            }
        });

        llsd = findViewById(R.id.ll_single_date);

        sdtw = findViewById(R.id.sdtw);
        sdcb = findViewById(R.id.sdcb);
        // Unchecking hides sdtw, and since Final reads sdtw's visibility into MainApp.sd_flag,
        // this turns the date filter off without clearing the stored date.
        sdcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    sdtw.setVisibility(View.VISIBLE);
                } else {
                    sdtw.setVisibility(View.GONE);
                }
            }
        });
        sdtw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleDateFragmentShow();
            }
        });

        // The stored date is shown only when all seven parts are non-empty. The listener above is
        // already attached, so setChecked(true) also makes the summary visible; a stored flag of
        // false leaves the box as it is.
        if(!MainApp.sd_day.equals("") && !MainApp.sd_month.equals("") && !MainApp.sd_year.equals("") && !MainApp.sd_from_hours.equals("") && !MainApp.sd_from_minutes.equals("") && !MainApp.sd_to_hours.equals("") && !MainApp.sd_to_minutes.equals(""))
        {
            llsd.setVisibility(View.VISIBLE);
            form_SD_text();
            if(MainApp.sd_flag){
                sdcb.setChecked(true);
            }
        } else {
            sdcb.setChecked(false);
        }
    }

    private void ButtonInit(){
        // Validation and sending start only from this button.
        findViewById(R.id.fsearch_next_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Validate();
            }
        });

    }

    private void RadioInit(){
        RadioButton radio_m = findViewById(R.id.rb_gender_m);
        // Each radio listener writes only when its button becomes checked, so the other button
        // being unchecked never clears MainApp.fsex.
        radio_m.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    MainApp.fsex = "male";
                }
            }
        });

        // The listener is attached first, so this prefill writes the same value back; an empty or
        // unknown stored value leaves both buttons unchecked.
        if(MainApp.fsex.equals("male")){
            radio_m.setChecked(true);
        }

        RadioButton radio_f = findViewById(R.id.rb_gender_f);
        radio_f.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    MainApp.fsex = "female";
                }
            }
        });

        if(MainApp.fsex.equals("female")){
            radio_f.setChecked(true);
        }
    }

    private void DataForSpinner()
    {
        // Ages 16 to 99 inclusive make 84 entries. Index 0 is "16" and the last index, 83, is
        // "99". The list is refilled, not appended to, when the setup runs again on a restore.
        ages.clear();
        for (int i = 16; i < 100; i++) {
            ages.add(String.valueOf(i));
        }

        // One adapter backs both age spinners; position p holds age p + 16, so position 4 is "20".
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, ages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

        Spinner split = findViewById(R.id.age_from);
        split.setAdapter(adapter);
        split.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The listener also fires for the programmatic selection below once the spinner
                // lays out, so the prefilled or default age is written to MainApp.age_from as
                // well.
                MainApp.age_from = ages.get(position);
            }

            // an interface call-back for when the user does not select
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // An empty stored value falls back to position 0, which is "16".
        int age_from_pos = 0;
        if(!MainApp.age_from.isEmpty()) {
            age_from_pos = ages.indexOf(MainApp.age_from);
        }
        split.setSelection(age_from_pos);

        split = findViewById(R.id.age_to);
        split.setAdapter(adapter);
        // This first selection is replaced further down by the stored or default value.
        split.setSelection(ages.size()-1);
        split.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                MainApp.age_to = ages.get(position);
            }

            // an interface call-back for when the user does not select
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // An empty stored value falls back to the last position, 83, which is "99".
        int age_to_pos = ages.size()-1;
        if(!MainApp.age_to.isEmpty()) {
            age_to_pos = ages.indexOf(MainApp.age_to);
        }
        split.setSelection(age_to_pos);
    }

    private void Validate()
    {
        // The country is checked first; an unknown name shows its own alert and stops before the
        // city, ages or gender are looked at.
        if(!ValidateCoid()){
            return;
        }

        // ValidateCid returns true in every case, so this branch never stops validation; it serves
        // to copy the city id into MainApp.fcid.
        if(!ValidateCid()){
            return;
        }

        // Missing ages or gender share one generic alert, and the user must press the next button
        // again after correcting them.
        Boolean has_errors = false;
        if(MainApp.age_from.isEmpty() || MainApp.age_to.isEmpty()){
            has_errors = true;
        }
        if(MainApp.fsex.isEmpty()){
            has_errors = true;
        }

        if(has_errors){
            AlertDialog alertDialog = new AlertDialog.Builder(SearchFormActivity.this).create();

            alertDialog.setTitle(getString(R.string.search_form_activity_alert_title));
            alertDialog.setMessage(getString(R.string.search_form_activity_alert_text));

            alertDialog.setButton(android.content.DialogInterface.BUTTON_NEUTRAL, "OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        } else {
            Final();
        }
    }

    private Boolean ValidateCid(){
        // The selected item is read even when the spinner is hidden, so a city id is stored
        // whatever country is chosen.
        String city = spinner.getSelectedItem().toString();
        Map<String, Integer> citiesList = City.getCityIdList();
        MainApp.fcid = citiesList.get(city);
        return true;
    }

    private Boolean ValidateCoid(){
        // The text is read as typed and must match a map key exactly; an empty field sets the
        // country id to 0 and passes.
        String country = country_tv.getEditableText().toString();

        if(country.equals("")){
            MainApp.fcoid = 0;
        } else {
            if(!countryIdList.keySet().contains(country)){
                AlertDialog alertDialog = new AlertDialog.Builder(SearchFormActivity.this).create();

                alertDialog.setTitle(getString(R.string.search_form_activity_incorrect_country_title));
                alertDialog.setMessage(getString(R.string.search_form_activity_incorrect_country_text));

                alertDialog.setButton(android.content.DialogInterface.BUTTON_NEUTRAL, "OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();

                return false;
            }else{
                MainApp.fcoid = countryIdList.get(country);
            }
        }

        return true;
    }

    private void Final(){
        // The flag is only stored in MainApp; the request below carries no date fields.
        if(llsd.getVisibility() == View.VISIBLE && sdtw.getVisibility() == View.VISIBLE) {
            MainApp.sd_flag = true;
        } else {
            MainApp.sd_flag = false;
        }

        String url = MainApp.FormUrl("fsearch_update");

        // Puts reversed ages in order: from "40" and to "25" give min 25 and max 40, written back
        // so the stored values and the request agree.
        int from = Integer.parseInt(MainApp.age_from);
        int to = Integer.parseInt(MainApp.age_to);
        int min = Math.min(from, to);
        int max = Math.max(from, to);

        MainApp.age_from = Integer.toString(min);
        MainApp.age_to = Integer.toString(max);

        // fcoid and fcid are put as numbers, the other three fields as strings.
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("fsex", MainApp.fsex);
            jsonParam.put("age_from", MainApp.age_from);
            jsonParam.put("age_to", MainApp.age_to);

            jsonParam.put("fcoid", MainApp.fcoid);
            jsonParam.put("fcid", MainApp.fcid);

        } catch (JSONException e) {
            Log.w("MY", e.getMessage());
        }

        String jsonString = jsonParam.toString();
        // The screen moves on once the POST has finished, without waiting for it here. A failure
        // leaves no response and opens the no-connection screen instead of MethodActivity.
        HttpPostRequest request = new HttpPostRequest() {
            @Override
            protected void onPostExecute(String response) {
                Log.w("MYR", response);
                if (response.isEmpty()) { ErrorConnection("NO_INTERNET"); return; }

                startActivity(new Intent(SearchFormActivity.this, MethodActivity.class));
                finish();
            }
        };
        Log.w("My", jsonString);
        request.execute(url, jsonString);
    }

    private void SingleDateShow(){
        // Toggles the container on each press; the stored date values stay as they are.
        if (llsd.getVisibility() == View.GONE) {
            llsd.setVisibility(View.VISIBLE);
        } else {
            llsd.setVisibility(View.GONE);
        }
    }

    private void SingleDateFragmentShow(){
        // Any exception while showing the picker is only logged, and the screen stays as it was.
        try {
            SingleDateFragment newFragment = new SingleDateFragment();
            newFragment.show(getSupportFragmentManager(), "Date Picker");
        } catch (Exception e) {
            Log.w("MY", e.getMessage());
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        MainApp.sd_year = String.valueOf(year);
        // The picker counts months from 0, so 1 is added: January arrives as 0 and is stored as
        // "1".
        MainApp.sd_month = String.valueOf(month+1);
        MainApp.sd_day = String.valueOf(day);
        form_SD_text();
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int min) {
        // The picker's tag chooses which end of the time window is set; any other tag changes
        // nothing but still refreshes the summary.
        if(view.getTag().equals("from")) {
            // Values are stored without zero padding, so 9:05 is kept as "9" and "5".
            MainApp.sd_from_hours = ""+hour;
            MainApp.sd_from_minutes = ""+min;
        }else if(view.getTag().equals("to")) {
            MainApp.sd_to_hours = ""+hour;
            MainApp.sd_to_minutes = ""+min;
        }
        form_SD_text();
    }

    private void form_SD_text(){
        // Builds day-month-year(from-to) from the stored parts without padding, so a 9:05 start
        // shows as 9:5.
        String sd_text = MainApp.sd_day+"-"+MainApp.sd_month+"-"+MainApp.sd_year+"(" + MainApp.sd_from_hours + ":" + MainApp.sd_from_minutes + "-" + MainApp.sd_to_hours + ":" + MainApp.sd_to_minutes + ")";
        (sdtw).setText(sd_text);
    }
}
