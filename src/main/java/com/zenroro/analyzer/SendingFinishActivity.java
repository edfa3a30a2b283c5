/*
 * Asks the server to stop sending as soon as this screen opens and stores the status number it
 * returns. It then offers two buttons, one back to the search form and one to the start menu, and
 * each finishes this screen after starting the next.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.concurrent.ExecutionException;

public class SendingFinishActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sending_finish);

        // StopSendings blocks until the request completes, so the buttons are wired only
        // afterwards.
        StopSendings();
        ElementsInit();
    }

    private void ElementsInit(){
        findViewById(R.id.sending_finish_button_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here keeps this screen off the back stack, so Back does not return to
                // it.
                Intent intent = new Intent(getBaseContext(), SearchFormActivity.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.sending_finish_button_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), StartMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void StopSendings(){
        String url = MainApp.FormUrl("stop_sending");

        HttpGetRequest request = new HttpGetRequest();
        String response = "";
        try {
            // get() blocks the calling thread until the request completes; an interrupt or failure
            // is only logged and leaves response as the empty string.
            response = request.execute(url).get();
        } catch (InterruptedException ie) {
            Log.w("TE1","IE");
        } catch (ExecutionException ee) {
            Log.w("EE1","EE");
        }

        // The trimmed response body must be a bare integer, and it becomes the new MainApp.status.
        // A failed request leaves no response and MainApp.status as it was.
        if (!response.isEmpty()) MainApp.status = Integer.parseInt(response.trim());

        Log.w("MY", response);
    }
}
