/*
 * Posts the user's feedback text to the add_feedback endpoint and returns to the start menu. The
 * send button reads the text, URL-encodes it into a JSON body, waits for the request and then
 * opens StartMenuActivity, finishing this screen.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ElementsInit();
    }

    private void ElementsInit() {
        Button btnSend = findViewById(R.id.feedback_send_button);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Final();
            }
        });

    }

    private void Final() {
        TextView tv = findViewById(R.id.feedback_text);
        String feedbackText = tv.getText().toString();

        String request_url = MainApp.FormUrl("add_feedback");
        JSONObject json_to_server = new JSONObject();
        try {
            // URL-encoding happens before JSON quoting, so a space arrives as + and each other
            // character outside the unreserved set arrives as percent-encoded UTF-8 bytes, so "a
            // b" becomes "a+b".
            json_to_server.put("feedback_text", URLEncoder.encode(feedbackText,"utf-8"));
        } catch (JSONException e) {
            Log.w("MY", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Log.w("MY", e.getMessage());
        }
        String params_string = json_to_server.toString();

        HttpPostRequest e = new HttpPostRequest();
        try {
            // get() blocks the main thread until the request ends; the start menu opens whether it
            // succeeded or failed.
            e.execute(request_url, params_string).get();
        } catch (ExecutionException ex) {
            Log.w("MY", "EE");
        } catch (InterruptedException ex) {
            Log.w("MY", "IE");
        }

        Intent intent = new Intent(this, StartMenuActivity.class);
        startActivity(intent);
        finish();

    }
}
