/*
 * Second survey question. Yes posts flag 2 and opens the app's store page; no posts flag -2 and
 * returns to StartMenuActivity. The clicked field links the two steps of yes: it is set before the
 * store opens, so when the user comes back onResume sends them to the start menu.
 */
package com.zenroro.analyzer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Opros2Activity extends BaseActivity {

    /**
     * False until Opros2Yes has posted; onResume checks it to leave after the store visit.
     */
    private Boolean clicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opros2);
        ElementsInit();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // On the first resume after onCreate, clicked is still false, so the question stays on
        // screen.
        if (clicked){
            Intent intent = new Intent(this, StartMenuActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void ElementsInit(){
        Button yes = findViewById(R.id.opros_2_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Opros2Yes();
            }
        });
        Button no = findViewById(R.id.opros_2_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Opros2No();
            }
        });
    }

    private void Opros2Yes(){
        String url = MainApp.FormUrl("opros_update");
        JSONObject postDataParams = new JSONObject();
        try {
            postDataParams.put("flag", 2);
        } catch (JSONException e) {
            Log.w("MY", e.getMessage());
        }
        String jsdata = postDataParams.toString();
        HttpPostRequest httpPostRequest = new HttpPostRequest();
        String res = "";
        try {
            // get() waits for the post to finish. Failures are only logged, and the flow goes on
            // with res empty.
            res = httpPostRequest.execute(url, jsdata).get();
        } catch (InterruptedException e) {
            Log.w("TE1", "IE");
        } catch (ExecutionException e) {
            Log.w("EE1", "EE");
        }
        Log.w("MYR", res);
        // Set before startActivity, because returning from the store page calls onResume, which
        // needs this to be true.
        clicked = true;
        Log.w("MY", ""+clicked);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenroro.analyzer")));
        } catch (ActivityNotFoundException e) {
            // No store on the device: the answer is posted, so on to the start menu.
            Log.w("MY", e.toString());
            startActivity(new Intent(this, StartMenuActivity.class));
            finish();
        }
    }

    /**
     * Posts flag -2 the same way and goes to the start menu whatever the response.
     */
    private void Opros2No(){
        String url = MainApp.FormUrl("opros_update");
        JSONObject postDataParams = new JSONObject();
        try {
            postDataParams.put("flag", -2);
        } catch (JSONException e) {
            Log.w("MY", e.getMessage());
        }
        String jsdata = postDataParams.toString();
        HttpPostRequest httpPostRequest = new HttpPostRequest();
        String res = "";
        try {
            res = httpPostRequest.execute(url, jsdata).get();
        } catch (InterruptedException e) {
            Log.w("TE1", "IE");
        } catch (ExecutionException e) {
            Log.w("EE1", "EE");
        }
        Log.w("MYR", res);
        Intent intent = new Intent(this, StartMenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only logs a marker; nothing here reads the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("my", "dddd");
    }
}
