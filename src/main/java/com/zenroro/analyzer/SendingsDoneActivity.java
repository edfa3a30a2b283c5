/*
 * Shows the progress of the user's sendings, chosen by MainApp.status, with counters fetched from
 * the backend. On create or restore it binds the views, then LoadStats fetches the counters
 * synchronously and either calls ShowStats or leaves for SendingFinishActivity. The stop button
 * requests stop_sending, stores the returned status and goes back to the start menu; the other
 * buttons open the pro dialog or the dialogs page.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads sending counters and shows them for the current MainApp.status. When nothing is left for
 * that status, it goes straight to SendingFinishActivity.
 */
public class SendingsDoneActivity extends BaseActivity {
    /**
     * These are kept as fields rather than locals, so a reload whose parsing fails keeps the last
     * good values.
     */
    private int total_count = 0;
    private int chated_count = 0;
    private int awaiting_count = 0;
    private int like_awaiting_count = 0;
    /**
     * These timestamps are in seconds, as the server sends them. They are multiplied by 1000 only
     * for display.
     */
    private Long timestamp;
    private Long liketimestamp;

    TextView total_count_tv;
    TextView chated_count_tv;
    TextView awaiting_count_tv;
    TextView pause_tv;
    TextView subscribe_tv;
    Button pro_button;
    Button dialogs_button;
    TextView title;
    TextView like_title;
    TextView tip2;
    TextView tip3;

    /**
     * Replaced by a new instance on every call to ElementsInit.
     */
    PreProFragment dlg;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sending_progress);
        // Views must be bound before LoadStats runs, since ShowStats writes to them directly.
        ElementsInit();
        // A recreated screen loads its stats once, in onRestoreInstanceState.
        if (savedInstanceState == null) LoadStats();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Rebinds the views and listeners and creates a new dialog before reloading, because
        // onCreate skips LoadStats when there is saved state.
        ElementsInit();
        LoadStats();
    }

    private void ElementsInit(){
        total_count_tv = findViewById(R.id.total_count_tv);
        chated_count_tv = findViewById(R.id.chated_count_tv);
        awaiting_count_tv = findViewById(R.id.awaiting_count_tv);
        pause_tv = findViewById(R.id.pause_tv);
        subscribe_tv = findViewById(R.id.subscribe_tv);
        title = findViewById(R.id.sp_title);
        like_title = findViewById(R.id.sp_like_title);
        tip2 = findViewById(R.id.sp_tip2);
        tip3 = findViewById(R.id.sp_tip3);

        Button stop_sending_btn = findViewById(R.id.stop_sending_btn);
        stop_sending_btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                StopSendings();
            }
        });

        pro_button = findViewById(R.id.sp_pro_button);
        pro_button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                toPrePro();
            }
        });

        dialogs_button = findViewById(R.id.sp_dialogs_button);
        dialogs_button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                toDialogs();
            }
        });

        // One dialog instance is created per setup and reused by each press of the pro button.
        dlg = new PreProFragment();
    }

    private void LoadStats(){
        String url = MainApp.FormUrl("load_sending_progress");

        HttpGetRequest request = new HttpGetRequest();
        String response = "";
        try {
            // get blocks the calling thread until the background request ends. An interruption or
            // an exception inside the task leaves response as "", and the task itself also returns
            // "" on a network failure.
            response = request.execute(url).get();
        } catch (InterruptedException ie) {
            Log.w("TE","IE");
        } catch (ExecutionException ee) {
            Log.w("EE","EE");
        }
        Log.w("MY", response);

        try {
            // An empty reply makes this constructor throw, which lands in the catch below.
            JSONObject jo = new JSONObject(response);
            // optInt and optLong return 0 for missing keys. If parsing fails, the counters keep
            // their previous values, which start at 0, so the screen falls through to the finish
            // screen.
            total_count = jo.optInt("total_count");
            chated_count = jo.optInt("chated_count");
            awaiting_count = jo.optInt("awaiting_count");
            like_awaiting_count = jo.optInt("like_awaiting_count");

            // timestamp is set whenever parsing succeeds. ShowStats is reached only when a counter
            // is above 0, which needs an earlier successful parse on this instance, so timestamp
            // is never null there.
            timestamp = jo.optLong("timestamp");
            liketimestamp = jo.optLong("liketimestamp");
        } catch (JSONException e) {
            Log.w("MY", e.getMessage());
        }

        // Status 1 needs awaiting_count, status 2 needs like_awaiting_count, and status 3 needs
        // either one. Any other status always finishes.
        if(awaiting_count > 0 && MainApp.status == 1){
            ShowStats();
        } else if (like_awaiting_count > 0 && MainApp.status == 2) {
            ShowStats();
        } else if ((awaiting_count > 0 || like_awaiting_count > 0) && MainApp.status == 3) {
            ShowStats();
        } else {
            // Example: status 2 with awaiting_count 5 and like_awaiting_count 0 matches no branch
            // and ends here, while status 3 with the same counts shows the stats.
            Intent intent = new Intent(getBaseContext(), SendingFinishActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void ShowStats(){
        // Statuses 1 and 3 show the three counters. Status 2 hides them and shows only the like
        // title.
        if(MainApp.status == 1 || MainApp.status == 3) {
            // Each string resource holds an XXX placeholder that is replaced by the number; a
            // resource without it is shown unchanged.
            total_count_tv.setText(getString(R.string.sendings_progress_activity_total_count_text)
                    .replace("XXX", "" + total_count)
            );

            chated_count_tv.setText(getString(R.string.sendings_progress_activity_chated_count_text)
                    .replace("XXX", "" + chated_count)
            );

            awaiting_count_tv.setText(getString(R.string.sendings_progress_activity_awaited_count_text)
                    .replace("XXX", "" + awaiting_count)
            );

            like_title.setVisibility(View.GONE);

            // The pause note is shown only while timestamp is still in the future. A missing
            // timestamp becomes 0, which is always past, so the note stays hidden.
            Long now = System.currentTimeMillis() / 1000;
            // Both sides are in seconds, and when now equals timestamp the note is still shown.
            // Example: timestamp = now + 3600 shows the note with a time one hour ahead.
            if(now > timestamp){
                pause_tv.setVisibility(View.GONE);
            } else {
                // The multiplication unboxes timestamp and turns seconds into the milliseconds
                // that Date expects.
                Date date = new Date(timestamp * 1000L);
                // The time is formatted in the device's default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String which_time = formatter.format(date);
                pause_tv.setText(getString(R.string.sendings_progress_activity_pause_text)
                                .replace("XXX", which_time)
                );
                pause_tv.setVisibility(View.VISIBLE);
            }
        } else if(MainApp.status == 2) {
            like_title.setVisibility(View.VISIBLE);
            like_title.setText(R.string.sendings_progress_activity_title_likes);
            title.setVisibility(View.GONE);
            tip2.setVisibility(View.GONE);
            tip3.setVisibility(View.GONE);
            dialogs_button.setVisibility(View.GONE);
            pause_tv.setVisibility(View.GONE);
            subscribe_tv.setVisibility(View.GONE);
            total_count_tv.setVisibility(View.GONE);
            awaiting_count_tv.setVisibility(View.GONE);
            chated_count_tv.setVisibility(View.GONE);
        }

        if(MainApp.status == 3) {
            // In status 3 the like title gets its text here but stays hidden, since the branch
            // above set it to GONE.
            like_title.setText(R.string.sendings_progress_activity_title_likes);
        }

        // This runs after the status branch. With a subscription the pro button is hidden; without
        // one the subscribe note is hidden and the pro button is shown.
        if(MainApp.subs > 0) {
            title.setText(getString(R.string.sendings_progress_activity_title_pro));
            tip2.setText(getString(R.string.sending_progress_tip_messenger_pro));

            pro_button.setVisibility(View.GONE);
        }else {
            title.setText(getString(R.string.sendings_progress_activity_title));
            tip2.setText(getString(R.string.sending_progress_tip_messenger));

            // This screen only ever hides subscribe_tv and never shows it; with a subscription it
            // keeps its layout visibility unless status 2 hid it above.
            subscribe_tv.setVisibility(View.GONE);
            pro_button.setVisibility(View.VISIBLE);
        }
    }

    private void StopSendings(){
        String url = MainApp.FormUrl("stop_sending");

        HttpGetRequest request = new HttpGetRequest();
        String response = "";
        try {
            // The same blocking pattern as LoadStats: any failure leaves response empty.
            response = request.execute(url).get();
        } catch (InterruptedException ie) {
            Log.w("TE1","IE");
        } catch (ExecutionException ee) {
            Log.w("EE1","EE");
        }

        // The trimmed response must be a bare integer. After it is stored, the screen returns to
        // the start menu; a failed request leaves no response and opens the no-connection screen.
        if (response.isEmpty()) { ErrorConnection("NO_INTERNET"); return; }
        // trim drops surrounding whitespace, so a reply of "3" followed by a newline stores 3. A
        // non-numeric reply throws NumberFormatException here, and nothing in this method catches
        // it.
        MainApp.status = Integer.parseInt(response.trim());

        Log.w("MY", response);

        Intent intent = new Intent(getBaseContext(), StartMenuActivity.class);
        startActivity(intent);
        finish();
    }

    private void toPrePro(){
        // Shows the dialog created in ElementsInit under the tag dlg.
        dlg.show(getSupportFragmentManager(), "dlg");
    }

    private void toDialogs(){
        // DialogsActivity opens the VK page and finishes at once.
        startActivity(new Intent(getBaseContext(), DialogsActivity.class));
        // Finishing this screen means Back from dialogs does not return to this progress view.
        finish();
    }
}
