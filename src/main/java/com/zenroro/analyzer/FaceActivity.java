/*
 * Shows candidates one at a time from the shared MainApp.buffered list. Each candidate's picture
 * goes through Glide into a zoomable view, and the name, relationship, place and title are filled
 * in as text. Each verdict button hides the buttons, posts the head of the buffer to the server on
 * a worker thread, removes it and shows the new head; an empty buffer leads to the finish screen.
 * MainApp.BIP marks a picture load in progress, and a candidate reached while it is set is parked
 * in candidate_to_show. A 150 ms poll started in onCreate either shows that parked candidate or
 * asks LoadJson to refill the buffer.
 */
package com.zenroro.analyzer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.vk.sdk.VKAccessToken;

import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceActivity extends BaseActivity {

    /**
     * The three verdict buttons are hidden by Hide() on each tap and shown again by Show() once
     * Glide reports success or failure for the next picture.
     */
    private ImageButton btnHeart;
    private ImageButton btnCross;
    private ImageButton btnQuestion;
    private Button BtnReply;

    private float startX, cX, cY, startVectorX;

    private TextView TitleView;
    /**
     * Title template from resources; ShowTitle replaces its YYY and ZZZ placeholders each time a
     * candidate is displayed.
     */
    private String title;

    private GestureImageView imageView;

    private TextView nameRelsView;
    private TextView nameCityCountryView;
    private TextView statusView;
    /**
     * Made visible only for two fixed uids in onCreate.
     */
    private TextView BufferCount;

    /**
     * Candidate parked by ShowNextCandidate while a picture load is running; the poll shows it
     * through DelayedShowCandidate, whose Glide listener sets it back to null.
     */
    private Candidate candidate_to_show;

    private float mScaleFactor = 1.f;

    /**
     * Candidates shown so far, raised once per ShowNextCandidate call that finds a non-empty
     * buffer; ShowTitle and LoadJson subtract it from MainApp.candidates_size to get the number
     * left.
     */
    private int counter = 0;

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so the poll and its UI work run there.
     */
    private Handler handler = new Handler();

    /**
     * Counts verdict taps for Prepare100OrIncCounter, which resets it to 0 on every eleventh tap.
     */
    private int prepare_100_counter = 0;

    /** The refill under way: its request, then its upload step. */
    private AsyncTask<String, ?, String> refill;

    /**
     * Poll tick, first posted from onCreate and then reposted by itself every 150 ms.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The polling ends with the screen, whether it finishes or is destroyed.
            if (isFinishing() || isDestroyed()) return;
            // While a load is running, or when nothing is parked, the tick goes to LoadJson, which
            // returns at once if BIP is set; otherwise the parked candidate is shown.
            if (MainApp.BIP || candidate_to_show == null) {

                LoadJson();
            } else {
                DelayedShowCandidate();
            }
            // Reposting last keeps the loop going; the finishing check above is the only way out
            // of it.
            handler.postDelayed(this, 150);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the process-wide default handler for uncaught exceptions on every thread, built
        // from this activity and its class, replacing any handler set before.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, FaceActivity.class));
        setContentView(R.layout.activity_face);

        title = getText(R.string.face_activity_alltitle).toString();

        TitleView = findViewById(R.id.facetitle);
        BufferCount = findViewById(R.id.FaceBufferCount);

        // Only these two uids see the buffer counter; for everyone else it keeps its layout
        // visibility.
        if (MainApp.uid.equals("10000001") || MainApp.uid.equals("10000002")) {
            BufferCount.setVisibility(View.VISIBLE);
        }

        imageView = findViewById(R.id.avka);


        btnHeart = findViewById(R.id.FavoriteBtn);
        btnHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WhiteList();
            }
        });

        btnCross = findViewById(R.id.cancelBtn);
        btnCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlackList();
            }
        });
        btnQuestion = findViewById(R.id.notsureBtn);
        btnQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                QuestionList();
            }
        });

        ImageButton btnReport = findViewById(R.id.reportBtn);
        btnReport.setOnClickListener(v -> toReport());


        nameRelsView = findViewById(R.id.name_rels);
        nameCityCountryView = findViewById(R.id.name_city_country);
        statusView = findViewById(R.id.status5_string);

        Button BtnStop = findViewById(R.id.btnStop);

        BtnStop.setOnClickListener(v -> toStats());

        Button BtnAnketa = findViewById(R.id.btnAnketa);

        BtnAnketa.setOnClickListener(v -> toAnketa());

        GestureImageView giv = findViewById(R.id.avka);
        // Same view as imageView, since both come from the same id; the user may zoom up to a
        // level of 5.
        giv.getController().getSettings().setMaxZoom(5);

        // Each first-run dialog commits its flag before it shows, so it appears once even if it is
        // never dismissed; both can appear together on a first launch in family mode.
        FirstInstruction();

        FirstFamilyAlert();

        MainApp.IIP = 0;

        // Fills the screen from the buffer straight away, or leaves for the finish screen if it is
        // empty.
        ShowNextCandidate();

        // A zero delay still runs the first tick on a later pass of the main looper, after
        // onCreate has returned.
        handler.postDelayed(runnable, 0);

    }

    /**
     * Counts one verdict and fires a prepare_100_users request on every eleventh call. For
     * example, ten taps leave the counter at 10; the eleventh makes it 11, which passes the test,
     * resets it to 0 and sends the request.
     */
    private void Prepare100OrIncCounter() {
        prepare_100_counter++;

        if (prepare_100_counter > 10) {

            prepare_100_counter = 0;
            String request_url = MainApp.FormUrl("prepare_100_users");
            Log.w("MY", request_url);
            // The reply is only logged, so the tap does not wait for it.
            HttpPostRequest httpPostRequest = new HttpPostRequest() {
                @Override
                protected void onPostExecute(String res) {
                    Log.w("MY 100", res);
                }
            };
            JSONObject json_to_server = new JSONObject();

            try {
                // The city id is sent only when MainApp.fcoid is 1; the access token is added in
                // either case.
                if (MainApp.fcoid == 1)
                    json_to_server.put("city", MainApp.fcid);
                json_to_server.put("token", VKAccessToken.currentToken().accessToken);
            } catch (JSONException e) {
                Log.w("MY", e.getMessage());
            }
            String params_string = json_to_server.toString();

            // Called from a click handler on the main thread, as AsyncTask.execute requires, so
            // the logging in onPostExecute also runs there.
            httpPostRequest.execute(request_url, params_string);
        }
    }

    /**
     * Expects the candidate on screen to be at index 0 of the buffer. The order matters: the head
     * is handed to the worker thread before it is removed, and ShowNextCandidate then reads the
     * new head.
     */
    private void BlackList() {

        // Hiding first blocks further taps until Glide reports on the next picture.
        Hide();

        Prepare100OrIncCounter();

        ThreadToBlids(MainApp.buffered.get(0));
        MainApp.buffered.remove(0);

        ShowNextCandidate();
    }

    /**
     * Sends only the candidate's uid to to_blids from a new thread, which waits on the request
     * with get() and discards the reply. Failures are only logged.
     */
    private void ThreadToBlids(final Candidate candidate) {


        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                String bid = candidate.uid;

                String request_url = MainApp.FormUrl("to_blids");

                HttpPostRequest httpPostRequest = new HttpPostRequest();
                JSONObject json_to_server = new JSONObject();

                try {
                    json_to_server.put("blid", bid);
                } catch (JSONException e) {
                    Log.w("MY", e.getMessage());
                }
                String params_string = json_to_server.toString();

                try {
                    // get() blocks this worker thread, not the UI, until the request ends.
                    httpPostRequest.execute(request_url, params_string).get();
                } catch (java.util.concurrent.ExecutionException ex) {
                    Log.w("MY", "EE to favs");
                } catch (InterruptedException ex) {
                    Log.w("MY", "IE to favs");
                }
            }
        };
        thread.start();
    }

    /**
     * Same steps as BlackList, but the verdict goes to ThreadToFavs, which also raises the
     * favourites count shown in the title.
     */
    private void WhiteList() {
        Hide();
        Prepare100OrIncCounter();

        ThreadToFavs(MainApp.buffered.get(0));
        MainApp.buffered.remove(0);
        ShowNextCandidate();
    }

    /**
     * Posts a favourite to to_favs. The body holds the uid, the birth-date check, the synastry
     * date, each time window as start and end strings, can_message, the limit flag and the search
     * method key.
     */
    private void ThreadToFavs(final Candidate candidate) {
        // Raised on the calling thread before the request starts, so the next ShowTitle already
        // counts this candidate even if the request fails.
        MainApp.fav_size++;


        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                String favid = candidate.uid;

                String bdate = candidate.synastry.date;

                int law_size = candidate.synastry.times.size();

                // Each window becomes an object with start and end as strings, kept in list order;
                // two windows give an array of two such objects.
                JSONArray law = new JSONArray();

                for (int i = 0; i < law_size; i++) {
                    JSONObject element = new JSONObject();
                    try {
                        element.put("start", "" + candidate.synastry.times.get(i).start);
                        element.put("end", "" + candidate.synastry.times.get(i).end);
                    } catch (JSONException e) {
                        Log.w("MY", e.toString());
                    }

                    law.put(element);
                }

                // CheckLimits maps to the string "1" when true and "0" when false.
                String is_limit = candidate.CheckLimits() ? "1" : "0";

                String request_url = MainApp.FormUrl("to_favs");

                HttpPostRequest httpPostRequest = new HttpPostRequest();
                JSONObject json_to_server = new JSONObject();

                try {
                    json_to_server.put("bdatecheck", candidate.bdatecheck);
                    json_to_server.put("favid", favid);
                    json_to_server.put("bdate", bdate);
                    json_to_server.put("times", law);
                    json_to_server.put("can_message", candidate.can_message);
                    json_to_server.put("limit", is_limit);
                    json_to_server.put("method_key", MainApp.method_key);
                } catch (JSONException e) {
                    Log.w("MY", e.getMessage());
                }
                String params_string = json_to_server.toString();

                Log.w("MY", params_string);

                try {
                    httpPostRequest.execute(request_url, params_string).get();
                } catch (java.util.concurrent.ExecutionException ex) {
                    Log.w("MY", "EE to favs");
                } catch (InterruptedException ex) {
                    Log.w("MY", "IE to favs");
                }
            }
        };
        thread.start();
    }

    /**
     * Same steps as BlackList, with the verdict sent by ThreadToQlids.
     */
    private void QuestionList() {
        Hide();
        Prepare100OrIncCounter();

        ThreadToQlids(MainApp.buffered.get(0));
        MainApp.buffered.remove(0);
        ShowNextCandidate();
    }

    /**
     * Sends the same body as ThreadToFavs, but to to_qlids, and logs the server's reply; fav_size
     * is left unchanged.
     */
    private void ThreadToQlids(final Candidate candidate) {


        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                String favid = candidate.uid;

                String bdate = candidate.synastry.date;

                int law_size = candidate.synastry.times.size();

                JSONArray law = new JSONArray();

                for (int i = 0; i < law_size; i++) {
                    JSONObject element = new JSONObject();
                    try {
                        element.put("start", "" + candidate.synastry.times.get(i).start);
                        element.put("end", "" + candidate.synastry.times.get(i).end);
                    } catch (JSONException e) {
                        Log.w("MY", e.toString());
                    }

                    law.put(element);
                }

                String is_limit = candidate.CheckLimits() ? "1" : "0";

                String request_url = MainApp.FormUrl("to_qlids");

                HttpPostRequest httpPostRequest = new HttpPostRequest();
                JSONObject json_to_server = new JSONObject();

                try {
                    json_to_server.put("bdatecheck", candidate.bdatecheck);
                    json_to_server.put("favid", favid);
                    json_to_server.put("bdate", bdate);
                    json_to_server.put("times", law);
                    json_to_server.put("can_message", candidate.can_message);
                    json_to_server.put("limit", is_limit);
                    json_to_server.put("method_key", MainApp.method_key);
                } catch (JSONException e) {
                    Log.w("MY", e.getMessage());
                }
                String params_string = json_to_server.toString();

                Log.w("MY", params_string);

                // Stays empty if the wait fails; only a reply that arrives is logged.
                String result = "";

                try {
                    result = httpPostRequest.execute(request_url, params_string).get();
                    Log.w("MY", result);
                } catch (java.util.concurrent.ExecutionException ex) {
                    Log.w("MY", "EE to favs");
                } catch (InterruptedException ex) {
                    Log.w("MY", "IE to favs");
                }
            }
        };
        thread.start();
    }

    /**
     * Called by the poll when a candidate is parked and no load is running. BIP is set before
     * Glide starts, so the poll does not begin a second load. Until a listener callback clears the
     * parked slot, the poll keeps calling LoadJson, which returns at once.
     */
    private void DelayedShowCandidate() {

        MainApp.BIP = true;

        Glide.with(this).load(candidate_to_show.pic).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Show();
                MainApp.BIP = false;

                candidate_to_show = null;

                // Returning false lets Glide go on with its normal failure handling for the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                Show();
                // Drops the candidate's entry from the shared memory cache once its picture is in
                // place.
                MainApp.memCache.remove(candidate_to_show.uid);

                MainApp.BIP = false;


                candidate_to_show = null;

                // Returning false lets Glide put the drawable into imageView as usual.
                return false;
            }
        }).into(imageView);


        // The text is filled straight away, while the picture may still be loading.
        ShowTitle();
        ShowCandidateInfo(candidate_to_show);
    }

    private void Test() {
        OkHttpClient client = new OkHttpClient();

        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, "{\r\n    \"url\": \"https://inferdo.com/img/face-1.jpg\",\r\n    \"accuracy_boost\": 2\r\n}");
        Request request = new Request.Builder()
                .url("https://face-detection6.p.rapidapi.com/img/face")
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                .addHeader("x-rapidapi-host", "face-detection6.p.rapidapi.com")
                .build();

        try {
            client.newCall(request).execute();
        } catch (Exception e)
        {
            Log.w("MY", e.toString());
        }
    }

    /**
     * The head stays in the buffer whether it is shown or parked, since only a verdict removes it.
     * With no load running, BIP is set, Glide is started and the text is filled now. Otherwise the
     * head is parked for the poll, and a later call replaces an earlier parked candidate.
     */
    private void ShowNextCandidate() {

        if (MainApp.buffered.size() == 0) {
            Final();
            return;
        }
        // Counted even when the head is only parked, so the title and LoadJson already treat it as
        // shown.
        counter++;

        final Candidate curr = MainApp.buffered.get(0);

        if (!MainApp.BIP) {
            MainApp.BIP = true;

            Glide.with(this).load(curr.pic).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Show();
                    MainApp.BIP = false;
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Show();

                    // Removes this uid's cached entry once its picture is displayed.
                    MainApp.memCache.remove(curr.uid);

                    MainApp.BIP = false;
                    return false;
                }
            }).into(imageView);

            ShowTitle();
            ShowCandidateInfo(curr);

        } else {
            candidate_to_show = curr;
        }
    }

    /**
     * YYY becomes the candidates left (candidates_size minus counter) and ZZZ the favourites
     * count. For example, 50 candidates, counter 3 and 2 favourites give 47 and 2.
     */
    private void ShowTitle() {
        TitleView.setText(title.replace("YYY", "" + (MainApp.candidates_size - counter))
                .replace("ZZZ", "" + MainApp.fav_size));
    }

    private void ShowCandidateInfo(Candidate candidate)
    {
        String name = candidate.name;
        String rels = candidate.GetRelString();

        // The name stands alone when GetRelString is empty; otherwise a comma and the relationship
        // follow, so name N with relationship R reads "N, R".
        String nameRels = name + (rels.isEmpty() ? "" : ", " + rels);

        nameRelsView.setText(nameRels);

        // Only a rel of 4 puts the relationship text, with an exclamation mark, in the status
        // line. Any other value clears it, so no text is left over from the previous candidate.
        if (candidate.rel == 4)
            statusView.setText(rels + "!");
        else
            statusView.setText("");

        nameCityCountryView.setText(candidate.GetCityCountry());
    }

    /**
     * Runs on the main thread from the poll loop and starts the request, which hands its reply to
     * UploadNewCandidate; neither is waited for.
     */
    private void LoadJson() {

        // Never starts a refill while a picture is loading.
        if (MainApp.BIP) return;
        // One refill at a time: the next starts once the last one's candidate is buffered.
        if (refill != null && refill.getStatus() != AsyncTask.Status.FINISHED) return;
        // Stops when the preload buffer is full, or when it already holds every candidate still
        // left; the head on screen is counted in counter and still buffered. For example, with 20
        // candidates, counter 18 and 3 buffered, nothing is fetched.
        if (MainApp.buffered.size() >= MainApp.PRELOAD_BUFFER_SIZE) return;
        if (MainApp.buffered.size() > MainApp.candidates_size - counter) return;

        String request_url = MainApp.FormUrl("load_json");

        // The reply is handed to the upload step once it arrives, so the poll does not wait.
        HttpPostRequest httpPostRequest = new HttpPostRequest() {
            @Override
            protected void onPostExecute(String result) {
                // A failed request leaves no reply, which the upload step logs and drops.
                UploadNewCandidate uploadNewCandidate = new UploadNewCandidate();
                // Storing the upload task in refill passes the single-refill guard on to it, so no
                // new request starts until this candidate is buffered.
                refill = uploadNewCandidate.execute(result);
                Log.w("MY", "NEW " + result);
            }
        };
        // The request body is an empty JSON object.
        JSONObject json_to_server = new JSONObject();


        String params_string = json_to_server.toString();

        // Kept in refill so the guard above sees the request as running until onPostExecute
        // replaces it.
        refill = httpPostRequest.execute(request_url, params_string);
    }

    private void LoadNew() {

        if (MainApp.BIP) return;
        if (MainApp.buffered.size() >= MainApp.PRELOAD_BUFFER_SIZE) return;
        if (MainApp.buffered.size() >= MainApp.candidates_size - counter) return;

        Log.w("MY", "inside Load New " + MainApp.BIP);

        long startTime = System.nanoTime();

        Log.w("MY","LOAD NEW START");
        String request_url = MainApp.FormUrl("load_new");

        HttpPostRequest httpPostRequest = new HttpPostRequest();
        JSONObject json_to_server = new JSONObject();

        try {
            json_to_server.put("token", VKAccessToken.currentToken().accessToken);
        } catch (JSONException e) {
            Log.w("MY", e.getMessage());
        }
        String params_string = json_to_server.toString();

        String result = "";
        Log.w("MY", "IIP=" + MainApp.IIP);
        try {
            result = httpPostRequest.execute(request_url, params_string).get();
            Log.w("MY result", result);
        } catch (InterruptedException e) {
            Log.w("MY", "IE in Load New");
        } catch (ExecutionException e) {
            Log.w("MY", "EE in Load New");
        }
        Log.w("MY","LOAD NEW END");
        long endTime = System.nanoTime();

        UploadNewCandidate uploadNewCandidate = new UploadNewCandidate();
        try {
            uploadNewCandidate.execute(result).get();
            Log.w("MY", "All ok " + result);
        } catch (InterruptedException e) {
            Log.w("MY", "IE to favs");
        } catch (ExecutionException e) {
            Log.w("MY", "EE to favs");
        }
    }

    /**
     * Reads an int flag from this activity's own preferences; a missing value counts as 0, which
     * shows the instruction layout. The flag is set to 1 and committed synchronously before the
     * dialog shows, so it is shown once per stored flag.
     */
    private void FirstInstruction() {

        SharedPreferences sPref = getPreferences(MODE_PRIVATE);

        long instructionCheck = sPref.getInt(getString(R.string.instructionCheck), 0);

        Log.w("MY",""+instructionCheck);

        if (instructionCheck == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogLayout = getLayoutInflater().inflate(R.layout.fragment_instruction, null);
            builder.setView(dialogLayout);
            Button btnOK = dialogLayout.findViewById(R.id.button8);
            AlertDialog dialog = builder.create();

            SharedPreferences.Editor ed = sPref.edit();
            ed.putInt(getString(R.string.instructionCheck), 1);
            ed.commit();

            dialog.show();
            // The OK button comes from the inflated layout, so it exists before show and its
            // listener works when attached afterwards.
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Runs only with the family search method, then follows the same show-once pattern as
     * FirstInstruction with a plain alert and its own flag.
     */
    private void FirstFamilyAlert() {

        if (!MainApp.method_key.equals("family"))
            return;

        SharedPreferences sPref = getPreferences(MODE_PRIVATE);

        long familyCheck = sPref.getInt(getString(R.string.familyCheck), 0);

        if (familyCheck == 0) {
            SharedPreferences.Editor ed = sPref.edit();
            ed.putInt(getString(R.string.familyCheck), 1);
            ed.commit();

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setTitle(getString(R.string.first_family_check_title));
            alertDialog.setMessage(getString(R.string.first_family_check_text));


            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    private void FirstFCheck() {
        SharedPreferences sPref = getPreferences(MODE_PRIVATE);

        long FCheck = sPref.getInt(getString(R.string.FCheck), 0);

        if (FCheck == 0) {
            SharedPreferences.Editor ed = sPref.edit();
            ed.putInt(getString(R.string.FCheck), 1);
            ed.commit();

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setTitle(getString(R.string.first_f_check_title));
            alertDialog.setMessage(getString(R.string.first_f_check_text));


            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    private void FirstBLCheck() {
        SharedPreferences sPref = getPreferences(MODE_PRIVATE);

        long BLCheck = sPref.getInt(getString(R.string.BLCheck), 0);

        if (BLCheck == 0) {
            SharedPreferences.Editor ed = sPref.edit();
            ed.putInt(getString(R.string.BLCheck), 1);
            ed.commit();

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setTitle(getString(R.string.first_bl_check_title));
            alertDialog.setMessage(getString(R.string.first_bl_check_text));


            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    private void FirstQCheck() {
        SharedPreferences sPref = getPreferences(MODE_PRIVATE);

        long QCheck = sPref.getInt(getString(R.string.QCheck), 0);

        if (QCheck == 0) {
            SharedPreferences.Editor ed = sPref.edit();
            ed.putInt(getString(R.string.QCheck), 1);
            ed.commit();

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setTitle(getString(R.string.first_q_check_title));
            alertDialog.setMessage(getString(R.string.first_q_check_text));


            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Finishing after startActivity takes this screen off the back stack, so Back does not return
     * to an empty list.
     */
    private void Final() {
        Intent intent = new Intent(this, SearchFinish.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sets MainApp.fresh_search before opening the sendings screen, then closes this one.
     */
    private void toStats() {
        MainApp.fresh_search = true;
        Intent intent = new Intent(this, SendingsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only receives touches that no child view consumed. Records the horizontal start point and
     * its offset from the picture's centre on down and clears them on up; returning true consumes
     * every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float eX, eY;
        int action = event.getAction();


        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                // Centre of the picture in its parent's coordinates, using integer halving: x 40
                // and width 400 give 240, and width 401 gives 200 added to 40.
                cX = imageView.getX() + imageView.getWidth() / 2;

                startX = event.getX();
                startVectorX = event.getX() - cX;
                break;

            case MotionEvent.ACTION_MOVE:
                eX = event.getX();
                eY = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                startX = 0;
                startVectorX = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * INVISIBLE keeps the buttons' layout space, so nothing shifts while they are hidden.
     */
    private void Hide() {
        btnCross.setVisibility(View.INVISIBLE);
        btnQuestion.setVisibility(View.INVISIBLE);
        btnHeart.setVisibility(View.INVISIBLE);
    }

    private void Show() {
        btnCross.setVisibility(View.VISIBLE);
        btnQuestion.setVisibility(View.VISIBLE);
        btnHeart.setVisibility(View.VISIBLE);
    }

    /**
     * With a nonzero MainApp.subs, opens the profile page of the buffer's head in a browser by its
     * uid; otherwise offers the settings screen. Index 0 is the candidate currently shown or
     * parked.
     */
    private void toAnketa() {
        if (MainApp.subs != 0) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vk.com/id" + MainApp.buffered.get(0).uid));
            startActivity(browserIntent);
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setTitle(getString(R.string.face_activity_anketa_alert_title));
            alertDialog.setMessage(getString(R.string.face_activity_anketa_alert_text));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.pro_alert_rels_fragment_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
                            startActivity(intent);
                    }
                });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.face_activity_anketa_negative_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Either answer only dismisses the dialog.
     */
    private void toReport() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getString(R.string.face_activity_report_title));
        alertDialog.setMessage(getString(R.string.face_activity_report_text));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.face_activity_report_yes),
                (dialog, which) -> {
                    dialog.dismiss();
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.face_activity_report_no),
                (dialog, which) -> {
                    dialog.dismiss();
                });
        alertDialog.show();
    }
}
