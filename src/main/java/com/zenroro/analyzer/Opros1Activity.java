/*
 * First survey question. Yes posts flag 1 and no posts flag -1 to the opros_update endpoint. Yes
 * then goes on to Opros2Activity and no to FeedbackActivity, and this screen closes either way.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Opros1Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opros1);
        ElementsInit();
    }

    /**
     * Each button calls its own handler, and each handler builds a fresh JSON body holding only a
     * flag key.
     */
    private void ElementsInit(){
        Button yes = findViewById(R.id.opros_1_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Opros1Yes();
            }
        });
        Button no = findViewById(R.id.opros_1_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Opros1No();
            }
        });
    }

    /**
     * Waits on get() in the click handler until HttpPostRequest finishes. An interrupt or failure
     * is only logged, res stays empty, and the screen moves on all the same.
     */
    private void Opros1Yes(){
        String url = MainApp.FormUrl("opros_update");
        JSONObject postDataParams = new JSONObject();
        try {
            postDataParams.put("flag", 1);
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
        Intent intent = new Intent(this, Opros2Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same post as Opros1Yes but with flag -1. The user goes to FeedbackActivity whether or not
     * the post succeeds.
     */
    private void Opros1No(){
        String url = MainApp.FormUrl("opros_update");
        JSONObject postDataParams = new JSONObject();
        try {
            postDataParams.put("flag", -1);
        }
        catch (JSONException e) {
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
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
        finish();
    }
}
