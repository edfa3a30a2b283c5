/*
 * Lets the user pick a search goal from radio buttons and set which of eight relation statuses it
 * covers, then posts the choice and opens SearchActionActivity. Each radio's tag is a key. Its
 * position in MainApp.RELS picks a row of eight flags, taken from MainApp.mb_rels for subscribers
 * and from MainApp.mb_default_rels otherwise. ResetCustom paints a row onto the status checkboxes
 * and IterateCheckBoxes reads them back into it. Subscribers get boxes where status_all and the
 * single boxes clear each other; other users get boxes that refuse checks. Final turns the rows
 * into the mask that the server receives.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import layout.ProAlertRelsFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MethodActivity extends BaseActivity {

    private LinearLayout ll1, ll2;
    /**
     * Row source for ResetCustom. For subscribers this is the same list object as MainApp.mb_rels,
     * so rows saved by IterateCheckBoxes show through it; otherwise it holds the defaults.
     */
    ArrayList<int[]> relations;
    private ProAlertRelsFragment ProAlertRels;
    private ViktorFragment ViktorFragment;
    /**
     * Set by ForViktorInit when MainApp.uid matches a fixed value; only then is the viktor_save
     * box shown.
     */
    private boolean ADMIN = false;
    /**
     * Sent by Final as viktor_save_name; it stays empty unless SaveViktorData has been called.
     */
    private String VIKTOR_SAVE_NAME = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a DefaultExceptionHandler, built from this activity and its class, as the
        // process-wide handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, MethodActivity.class));
        setContentView(R.layout.activity_method);
        // Must run first: it picks relations and re-checks the saved goal, and ResetCustom below
        // reads both.
        ElementsInit();
        ForViktorInit();
        GenderCustomInit();
        // Runs before the checkbox listeners are attached, so restoring the checks neither pops
        // the pro alert nor clears the other boxes. Before any goal is chosen there is no row.
        if (!MainApp.method_key.isEmpty()) ResetCustom();
        // Only one listener set is attached: subs of 0 gets the locked boxes, and any other value
        // gets the PRO logic.
        if (MainApp.subs == 0) {
            PreventCheckBoxClicking();
        }
        else {
            ClickLogicInPRO();
        }
    }

    /**
     * Re-binds the views and their listeners after the state has been restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ElementsInit();
        ForViktorInit();
    }

    /**
     * Any change of the viktor_save box, check or uncheck, opens a fresh ViktorFragment dialog.
     * For other users the box keeps its layout visibility and gets no listener.
     */
    private void ForViktorInit() {
        if (MainApp.uid.equals("1000001")) {
            ADMIN = true;
        }
        if (ADMIN) {
            AppCompatCheckBox vs = findViewById(R.id.viktor_save);
            vs.setVisibility(View.VISIBLE);
            vs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ViktorFragment = new ViktorFragment();
                    ViktorFragment.show(getSupportFragmentManager(), "ViktorFragmentTag");
                }
            });
        }
    }

    /**
     * The saved MainApp.method_key is re-checked by matching each radio's tag before the listener
     * is set, so this restore does not call ResetCustom. The loop stops at the first match and
     * checks nothing when no tag matches.
     */
    private void ElementsInit() {
        ll1 = findViewById(R.id.ll1);
        ll2 = findViewById(R.id.ll2);
        if (MainApp.subs > 0){
            relations = MainApp.mb_rels;
            ll1.setVisibility(View.VISIBLE);
            ll2.setVisibility(View.VISIBLE);
        }
        else{
            ll1.setVisibility(View.VISIBLE);
            ll2.setVisibility(View.VISIBLE);
            relations = MainApp.mb_default_rels;
        }
        RadioGroup radioGroup = findViewById(R.id.radioGroup2);
        if (!MainApp.method_key.isEmpty()){
            for (int i=0, l=radioGroup.getChildCount();i<l;i++) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                String value = radioButton.getTag().toString();
                if (value.equals(MainApp.method_key)) {
                    radioButton.setChecked(true);
                    break;
                }
            }
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The tag must appear in MainApp.RELS because ResetCustom uses its index to pick
                // the row. Choosing a new goal repaints the checkboxes from that goal's row at
                // once.
                int radioButtonID = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = findViewById(radioButtonID);
                MainApp.method_key = radioButton.getTag().toString();
                ResetCustom();
            }
        });
        Button next = findViewById(R.id.method_next_button);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Final();
            }
        });
    }

    public void SaveViktorData(String name){
        VIKTOR_SAVE_NAME = name;
    }

    /**
     * FormMask runs first because it stores the current checkbox state into MainApp.mb_rels. The
     * post blocks on get() until HttpPostRequest finishes. An interrupt or failure is only logged,
     * res stays empty, and the screen still moves on. A JSONException skips the keys after the one
     * that failed.
     */
    private void Final(){
        Log.w("MY", "FINAL");
        String mask = FormMask();
        String url = MainApp.FormUrl("method_update");
        JSONObject postDataParams = new JSONObject();
        try {
            Log.w("MY", MainApp.method_key);
            postDataParams.put("method_key", MainApp.method_key);
            postDataParams.put("mask", mask);
            postDataParams.put("viktor_save_name", VIKTOR_SAVE_NAME);
        } catch (JSONException e) {
            Log.w("MY", e.getMessage());
        }
        String jsdata = postDataParams.toString();
        HttpPostRequest httpPostRequest = new HttpPostRequest();
        String res = "";
        Log.w("My", jsdata);
        try {
            res = httpPostRequest.execute(url, jsdata).get();
        } catch (InterruptedException e) {
            Log.w("TE1", "IE");
        } catch (ExecutionException e) {
            Log.w("EE1", "EE");
        }
        Log.w("MYR", res);
        Intent intent = new Intent(this, SearchActionActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * If the row's content equals the default row, only status_all is checked and the single boxes
     * are left to its listener. Otherwise box i+1 is checked when entry i is above zero and
     * unchecked when it is not; for example, {0,1,0,0,0,0,0,0} checks only status2. method_key
     * must be in MainApp.RELS, or indexOf gives -1 and get throws.
     */
    private void ResetCustom(){
        int index = MainApp.RELS.indexOf(MainApp.method_key);
        int[] temp = relations.get(index);
        if (Arrays.equals(temp, MainApp.mb_default_rels.get(index))){
            AppCompatCheckBox aa = findViewById(R.id.status_all);
            aa.setChecked(true);
        }
        else {
            for (int i = 0; i < temp.length; i++) {
                String cb_name = "status";
                if (temp[i] > 0) {
                    cb_name += (i + 1);
                    int id = getResources().getIdentifier(cb_name, "id", getPackageName());
                    AppCompatCheckBox tmp = findViewById(id);
                    tmp.setChecked(true);
                }
                else{
                    cb_name += (i + 1);
                    int id = getResources().getIdentifier(cb_name, "id", getPackageName());
                    AppCompatCheckBox tmp = findViewById(id);
                    tmp.setChecked(false);
                }
            }
        }
    }

    // Builds the mask: each of the 4 relation groups is read as an 8-bit binary number;
    // an empty group falls back to its defaults and is sent as 255.
    private String FormMask() {
        // IterateCheckBoxes first saves the on-screen boxes into the current goal's row. Example:
        // the row {1,0,1,0,0,0,0,0} becomes "10100000", which parses as 160. Four groups are
        // joined with three semicolons, as in "160;255;255;3". Entries must be 0 or 1, or parseInt
        // in radix 2 throws.
        IterateCheckBoxes();
        String mask = "";
        for (int i=0;i<4; i++){
            String cur_s = "";
            for (int j=0; j<8;j++){
                cur_s += MainApp.mb_rels.get(i)[j];
            }
            int dec = Integer.parseInt(cur_s, 2);
            if (dec==0) {
                MainApp.mb_rels.set(i, MainApp.mb_default_rels.get(i));
                dec = 255;
                Log.w("MYYYY", "" + String.valueOf(MainApp.mb_rels.get(3)));
            }
            mask+=dec;
            if (i<3){mask+=";";}
        }
        Log.w("my", mask);
        return mask;
    }

    /**
     * Free-mode listeners. A checked status box is unchecked at once and the ProAlertRelsFragment
     * dialog is shown. Any change to status_all sets it back to checked, and that second call
     * finds it already checked, so nothing loops.
     */
    private void PreventCheckBoxClicking(){
        for (int i=0;i<8;i++){
            int num = i+1;
            String cb_name = "status"+num;
            int id = getResources().getIdentifier(cb_name, "id", getPackageName());
            AppCompatCheckBox tmp = findViewById(id);
            tmp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The forced uncheck calls this again; only the check shows the alert.
                    if (!isChecked) return;
                    buttonView.setChecked(false);
                    ProAlertRels = new ProAlertRelsFragment();
                    ProAlertRels.show(getSupportFragmentManager(), "ProAlertRels");
                }
            });
        }
        AppCompatCheckBox alr = findViewById(R.id.status_all);
        alr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(true);
            }
        });
    }

    /**
     * Builds a new row in which entry i is 1 when box i+1 is checked (pointer always equals i) and
     * stores it at the goal's index in MainApp.mb_rels. Non-subscribers' rows are not touched.
     */
    private void IterateCheckBoxes(){
        if (MainApp.subs > 0) {
            int index = MainApp.RELS.indexOf(MainApp.method_key);
            int pointer = 0;
            int[] temp = new int[8];
            for (int i = 0; i < 8; i++) {
                String cb_name = "status";
                int num = i + 1;
                cb_name += num;
                int id = getResources().getIdentifier(cb_name, "id", getPackageName());
                AppCompatCheckBox tmp = findViewById(id);
                if (tmp.isChecked()) {
                    temp[pointer] = 1;
                    pointer += 1;
                } else {
                    temp[pointer] = 0;
                    pointer += 1;
                }
            }
            MainApp.mb_rels.set(index, temp);
        }
    }

    /**
     * Only "male" swaps the texts of boxes 1 to 4 and 7 for their _m strings; any other value
     * keeps the layout texts.
     */
    private void GenderCustomInit() {
        String fsex = MainApp.fsex;
        if (fsex.equals("male")){
            AppCompatCheckBox tmp = findViewById(R.id.status1);
            tmp.setText(getString(R.string.search_process_status_1_m));
            tmp = findViewById(R.id.status2);
            tmp.setText(getString(R.string.search_process_status_2_m));
            tmp = findViewById(R.id.status3);
            tmp.setText(getString(R.string.search_process_status_3_m));
            tmp = findViewById(R.id.status4);
            tmp.setText(getString(R.string.search_process_status_4_m));
            tmp = findViewById(R.id.status7);
            tmp.setText(getString(R.string.search_process_status_7_m));
        }
    }

    /**
     * PRO listeners. Checking status_all clears all eight boxes through ResetAll, and checking any
     * box unchecks status_all. Unchecks do nothing, so ResetAll's own unchecks do not bounce back.
     */
    private void ClickLogicInPRO(){
        AppCompatCheckBox aa = findViewById(R.id.status_all);
        aa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()){
                    ResetAll();
                }
            }
        });
        for (int i=0;i<8;i++){
            int num = i+1;
            String cb_name = "status"+num;
            int id = getResources().getIdentifier(cb_name, "id", getPackageName());
            AppCompatCheckBox tmp = findViewById(id);
            tmp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isChecked()){
                        AppCompatCheckBox alr = findViewById(R.id.status_all);
                        alr.setChecked(false);
                    }
                }
            });
        }
    }

    /**
     * Unchecks status1 to status8. The box listeners ignore unchecks, so status_all stays checked.
     */
    private void ResetAll(){
        for (int i=0;i<8;i++){
            int num = i+1;
            String cb_name = "status"+num;
            int id = getResources().getIdentifier(cb_name, "id", getPackageName());
            AppCompatCheckBox tmp = findViewById(id);
            tmp.setChecked(false);
        }
    }


}
