/*
 * Runs a partner search in stages and ends on a screen that shows the result. A background thread
 * takes the birth dates either from the single date the user entered or from the server's best
 * dates. It builds VK users.search requests for each date, relationship status and place, and runs
 * them as one batch. The found ids are posted to the server, which filters and closes the session
 * and returns candidate counts. A count-only batch then estimates extra matches, and candidates
 * are loaded one by one with their photos cached, until the buffer fills or the server stops.
 * Shared state lives in MainApp static fields, and failures lead to NoConnectionActivity, NoDates
 * or NoCandidates.
 */
package com.zenroro.analyzer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKBatchRequest;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stages run in a fixed chain, each started by the one before it: GetBestDates,
 * GetUserStartSearch, MakeSearchRequest, StartSearchDone (FilterSession then SessionFinish),
 * AdditionalSearch, then CreateBuffer and UploadNew calling each other until PreloadDone.
 */
public class SearchActionActivity extends BaseActivity {
    /**
     * Set only by PreloadDone. Until then onBackPressed ignores the back key, so the user cannot
     * leave in the middle of a search.
     */
    private Boolean DONE = false;
    /**
     * Counts errors from the additional batch other than code 6. Nothing shown resets it, and the
     * tenth such error sends the user to the connection-error screen.
     */
    private int VK_error_count = 0;
    /**
     * Status values for the first batch. The CreateRequest* methods append to it: a 1 at position
     * i of the method's rule array becomes status i+1, so {0,1,1,0,0,0,0,0} gives [2, 3]. Its size
     * multiplies the request count.
     */
    ArrayList<Integer> ones = new ArrayList<>();
    /**
     * Records the progress value at the milestones 20 and 35.
     */
    private int curr_progress = 0;
    /**
     * Sum of the counts from the additional batch. It is reset in AdditionalSearch and shown by
     * PreloadDone only when it is above zero.
     */
    private int additional_count = 0;
    /**
     * Thirty values passed as the country parameter in the whole-world search. Each one adds a
     * full set of requests, one per date and status.
     */
    private int[] top30_country = {65, 73, 144, 217, 218, 207, 139, 142, 112, 20, 86, 85, 49, 10, 182, 19, 9, 229, 192,
            14, 209, 36, 87, 122, 185, 161, 226, 215, 8, 1
    };
    /**
     * Ten values passed as the city parameter when the country is 1 and no city is chosen.
     */
    private int[] top30_city = {1, 2, 10, 37, 42, 49, 60, 61, 72, 73};
    /**
     * Reset in MakeSearchRequest and raised by each response's count field.
     */
    private int finded_count = 0;
    private ProgressBar bar;
    private TextView aw_min_title;
    private TextView aw_min_counter;
    private ImageView loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uncaught exceptions on any thread, including the search threads started here, go to
        // DefaultExceptionHandler along with this class.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, SearchActionActivity.class));

        setContentView(R.layout.activity_search_action);


        // The heap limit in kilobytes, used as the cache budget. For example, a 256 MB heap gives
        // 262144 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // A new cache replaces the shared one each time this screen is created, so photos cached
        // earlier are dropped. UploadNew stores each candidate's bitmap here under the candidate's
        // uid.
        MainApp.memCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        // CreateBuffer fills this list until it reaches PRELOAD_BUFFER_SIZE, so entries left from
        // an earlier search would count toward that limit.
        MainApp.buffered.clear();

        bar = findViewById(R.id.searchBar);
        // Progress is out of 100. It reaches 20 once the dates are known and 35 after the first
        // batch, and each buffered candidate adds a step after that.
        bar.setMax(100);
        bar.setProgress(0);
        TextView debug = findViewById(R.id.tv_debug);
        aw_min_title = findViewById(R.id.awaiting_minutes_title);
        aw_min_counter = findViewById(R.id.awaiting_minutes_counter);
        loader = findViewById(R.id.search_loader);
        // The animated loader stays until SetAwaitTime or PreloadDone hides it.
        Glide.with(this).load(R.drawable.loader).into(loader);
        // The search runs off the main thread because GetBestDates and the stages after it wait on
        // HTTP replies with get() and write a file.
        Thread thread = new Thread() {
            @Override
            public void run() {
                GetBestDates();

            }
        };

        thread.start();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already started a new search thread by now, so any progress restored from
        // the saved state is set back to 0.
        bar.setProgress(0);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the search is still running.
        if (DONE) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when the flag is set and all seven time and date fields are non-empty. If
     * the flag is set but any field is empty, GetBestDates uses the server's best dates instead.
     */
    private boolean IsSingleDate() {
        //MainApp.sd_flag - флаг одной даты
        Log.w("MY", MainApp.sd_flag + " " + MainApp.sd_from_hours + " " + MainApp.sd_to_hours + " " +
                MainApp.sd_from_minutes + " " + MainApp.sd_to_minutes + " " + MainApp.sd_year + " " +
                MainApp.sd_month + " " + MainApp.sd_day);
        return MainApp.sd_flag && !MainApp.sd_from_hours.equals("") && !MainApp.sd_to_hours.equals("") &&
                !MainApp.sd_from_minutes.equals("") && !MainApp.sd_to_minutes.equals("") && !MainApp.sd_year.equals("") &&
                !MainApp.sd_month.equals("") && !MainApp.sd_day.equals("");
    }

    /**
     * Fills MainApp.fdates, which every later stage reads by index. The single-date path builds
     * one entry locally. The other path parses the server's list, and the search goes on only if
     * that list has at least one date.
     */
    private void GetBestDates() {
        MainApp.fdates.clear();
        if (IsSingleDate()) {
            SynastryDate single_date = new SynastryDate();
            // The date is joined as day.month.year because the request builders split it on the
            // dot into exactly these three parts. For example, 5, 3 and 1990 give "5.3.1990".
            single_date.date = MainApp.sd_day + "." + MainApp.sd_month + "." + MainApp.sd_year;
            single_date.times = new ArrayList<>();
            SynastryTime time = new SynastryTime();
            time.start = MainApp.sd_from_hours + ":" + MainApp.sd_from_minutes;
            time.end = MainApp.sd_to_hours + ":" + MainApp.sd_to_minutes;
            single_date.times.add(time);
            MainApp.fdates.add(single_date);
            // The single date is sent to the server with its time window before the search starts.
            String server = MainApp.FormUrl("save_single_date");
            HttpPostRequest task = new HttpPostRequest();
            JSONObject postparams = new JSONObject();
            try {
                postparams.put("sd_from_hours", MainApp.sd_from_hours);
                postparams.put("sd_to_hours", MainApp.sd_to_hours);
                postparams.put("sd_from_minutes", MainApp.sd_from_minutes);
                postparams.put("sd_to_minutes", MainApp.sd_to_minutes);
                postparams.put("sd_year", MainApp.sd_year);
                postparams.put("sd_month", MainApp.sd_month);
                postparams.put("sd_day", MainApp.sd_day);
            } catch (JSONException e) {
                Log.w("MY", e.getMessage());
            }
            // Nothing calls get() here, so the search goes on without waiting for this post to
            // finish.
            task.execute(server, postparams.toString());

            GetUserStartSearch();
            // GetUserStartSearch only builds the requests and hands the batch to the main thread,
            // so this line runs right after that hand-off.
            curr_progress = 20;
            bar.setProgress(20);
        } else {
            String server = MainApp.FormUrl("get_best_dates");
            HttpGetRequest task = new HttpGetRequest();
            try {
                // get() blocks this background thread until the reply arrives.
                String res = task.execute(server).get();
                Log.w("MY res", "" + res);
                if (res == "NO_INTERNET") {
                    NoConnection("SERVER_DOWN");
                } else {
                    // The reply is expected to be an array of objects with date, method and a
                    // times array of {start, finish}, for example
                    // [{"date":"12.4.1991","method":"m","times":[{"start":"10:00","finish":"12:00"}]}].
                    JSONArray objectArray = new JSONArray(res);
                    int length = objectArray.length();
                    // An empty list means there are no dates to search, so the NoDates screen
                    // replaces this one.
                    if (length == 0) {
                        NoDates();
                    } else {
                        for (int i = 0; i < length; i++) {
                            JSONObject fields = objectArray.getJSONObject(i);
                            String date_from_json = fields.optString("date");
                            SynastryDate best_date = new SynastryDate();
                            best_date.method = fields.optString("method");
                            best_date.date = date_from_json;
                            best_date.times = new ArrayList<>();
                            // getJSONArray throws when times is missing. That exception is caught
                            // below and leads to the server-down screen.
                            JSONArray objectArray2 = fields.getJSONArray("times");
                            int length3 = objectArray2.length();
                            for (int j = 0; j < length3; j++) {
                                JSONObject fields2 = objectArray2.getJSONObject(j);
                                String start = fields2.optString("start");
                                String finish = fields2.optString("finish");
                                SynastryTime best_time = new SynastryTime();
                                best_time.start = start;
                                best_time.end = finish;
                                best_date.times.add(best_time);
                            }
                            MainApp.fdates.add(best_date);
                        }
                        // The dates are written to a private file before the search begins.
                        Logging();
                        curr_progress = 20;
                        bar.setProgress(20);
                        GetUserStartSearch();
                    }
                }
            } catch (InterruptedException ie) {
                Log.w("TE1", "IE");
            } catch (ExecutionException ex) {
                Log.w("EE1", "EE");
            } catch (JSONException ex) {
                Log.w("my ex", ex.toString());
                Log.w("MY", "JSON exception in SearchAction");
                // No dates could be read: a failed request leaves no reply.
                NoConnection("SERVER_DOWN");
            }
        }
    }

    /**
     * Estimates the wait in minutes from the number of requests n. The lower bound is
     * round(0.7·n·1.3/60)+1 and the upper bound is round(0.7·n·1.5/60)+2. With 310 requests (whole
     * world, one status, ten dates) this gives round(4.70)+1 = 6 and round(5.43)+2 = 7, shown as
     * "6-7".
     */
    private void SetAwaitTime() {
        int timemin = (int) Math.round(0.7 * reqArr.length * 1.3 / 60);
        timemin += 1;
        final int timemax = (int) Math.round(0.7 * reqArr.length * 1.5 / 60) + 2;
        String title_txt = timemin + "-" + timemax;

        // Views may only be changed on the UI thread, and this method runs on the search thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loader.setVisibility(View.GONE);
                TextView sfa_title = findViewById(R.id.SFA_title);
                String new_txt = sfa_title.getText().toString();
                // The word "несколько" in the title is replaced with the range. If the title does
                // not contain that word, the text stays the same.
                new_txt = new_txt.replace("несколько", title_txt);
                sfa_title.setText(new_txt);
                // The counter shows the upper bound of the estimate.
                aw_min_counter.setText(timemax + "");
                aw_min_counter.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Set by GetUserStartSearch. SetAwaitTime reads its length, and the same array is passed to
     * MakeSearchRequest.
     */
    VKRequest[] reqArr;

    /**
     * Picks the request builder from the chosen place. Country 0 means the whole world plus the
     * thirty countries. Country 1 with city 0 means the ten cities. Country 1 with a city means
     * that city, and any other country searches that country. candidates_size is reset because
     * SessionFinish sets it later.
     */
    private void GetUserStartSearch() {
        MainApp.candidates_size = 0;
        if (MainApp.fcoid == 0) {
            reqArr = CreateRequestAllWorld();
        } else if (MainApp.fcoid == 1 && MainApp.fcid == 0) {
            reqArr = CreateRequestRussiaCities();
        } else if (MainApp.fcoid == 1) {
            reqArr = CreateRequestCity();
        } else {
            reqArr = CreateRequestCountry();
        }
        SetAwaitTime();
        // The batch answers on the thread that starts it, which must be the main one.
        runOnUiThread(() -> MakeSearchRequest(reqArr));
    }

    /**
     * Returns ones × 31 × dates requests. The first ones × dates slots have no place filter, and
     * each country then fills its own block. With 2 statuses and 3 dates, the first country's
     * block starts at slot 6, and date 1 with status 1 lands at 1 + 1·2 + 6 = 9.
     */
    private VKRequest[] CreateRequestAllWorld() {
        int index = MainApp.RELS.indexOf(MainApp.method_key);

//Relation Method Booleans (MB Rels)
        int[] mb_rel = MainApp.mb_rels.get(index);

        // Every request uses offset 0. The same 0 becomes the only status when the fallback below
        // replaces the list.
        Integer offset = 0;
        for (int i = 0; i < mb_rel.length; i++) {
            if (mb_rel[i] == 1) {
                ones.add(i + 1);
            }
        }
        // In either case a single status-0 request is sent per date, where the list would
        // otherwise hold eight entries or none.
        if (ones.size() == 8 || ones.size() == 0) { // ВСЕ ЗНАЧЕНИЯ РАВНЫ 1 или пользователь запретил выбор
            ones = new ArrayList<Integer>();
            ones.add(offset);
        }
        VKRequest[] req = new VKRequest[ones.size() * (1 + top30_country.length) * MainApp.fdates.size()];

        // female is searched as sex 1 and anything else as sex 2.
        String sex = "1";
        if (MainApp.fsex.equals("female")) {
            sex = "1";
        } else {
            sex = "2";
        }
        for (Integer i = 0; i < MainApp.fdates.size(); i++) {
            // The split limit of 3 keeps any extra dots in the year part, so "5.3.1990" gives
            // ["5", "3", "1990"]. A date with fewer than two dots makes res[1] or res[2] throw
            // ArrayIndexOutOfBoundsException on this thread.
            String[] res = MainApp.fdates.get(i).date.split(Pattern.quote("."), 3);
            String birth_day = res[0];
            String birth_month = res[1];
            String birth_year = res[2];
            VKParameters parameters;
            VKRequest request;
            for (Integer j = 0; j < ones.size(); j++) {
                // index holds the date's position in fdates. MakeSearchRequest reads it back from
                // the request's parameters and sends it as the synastry number.
                parameters = VKParameters.from("count", "999",
                        "offset", offset,
                        "status", ones.get(j),
                        "index", i,
                        "sex", sex,
                        "has_photo", "1",
                        "birth_day", birth_day,
                        "birth_month", birth_month,
                        "birth_year", birth_year);
                request = VKApi.users().search(parameters);
                req[j + i * ones.size()] = request;
            }
        }

        for (Integer jj = 0; jj < top30_country.length; jj++) {
            String country_string = Integer.toString(top30_country[jj]);
            for (Integer i = 0; i < MainApp.fdates.size(); i++) {
                String[] res = MainApp.fdates.get(i).date.split(Pattern.quote("."), 3);
                String birth_day = res[0];
                String birth_month = res[1];
                String birth_year = res[2];
                VKParameters parameters;
                VKRequest request;
                for (Integer j = 0; j < ones.size(); j++) {
                    parameters = VKParameters.from("count", "999",
                            "offset", offset,
                            "status", ones.get(j),
                            "index", i,
                            "sex", sex,
                            "has_photo", "1",
                            "birth_day", birth_day,
                            "birth_month", birth_month,
                            "birth_year", birth_year);
                    // The country is added after from() so the parameter list is otherwise the
                    // same as in the unfiltered block above.
                    parameters.put("country", country_string);
                    request = VKApi.users().search(parameters);
                    // Blocks are offset by (1 + jj) because slot block 0 holds the unfiltered
                    // requests.
                    req[j + i * ones.size() + (1 + jj) * MainApp.fdates.size() * ones.size()] = request;
                }
            }
        }

        return req;
    }

    /**
     * Returns ones × dates requests, each limited to the chosen city fcid.
     */
    private VKRequest[] CreateRequestCity() {
        int index = MainApp.RELS.indexOf(MainApp.method_key);

//Relation Method Booleans (MB Rels)
        int[] mb_rel = MainApp.mb_rels.get(index);

        Integer offset = 0;
        for (int i = 0; i < mb_rel.length; i++) {
            if (mb_rel[i] == 1) {
                ones.add(i + 1);
            }
        }
        if (ones.size() == 8 || ones.size() == 0) { // ВСЕ ЗНАЧЕНИЯ РАВНЫ 1 или пользователь запретил выбор
            ones = new ArrayList<Integer>();
            ones.add(offset);
        }
        VKRequest[] req = new VKRequest[ones.size() * MainApp.fdates.size()];
        String sex = "1";
        if (MainApp.fsex.equals("female")) {
            sex = "1";
        } else {
            sex = "2";
        }
        for (Integer i = 0; i < MainApp.fdates.size(); i++) {
            String[] res = MainApp.fdates.get(i).date.split(Pattern.quote("."), 3);
            String birth_day = res[0];
            String birth_month = res[1];
            String birth_year = res[2];
            VKParameters parameters;
            VKRequest request;
            for (Integer j = 0; j < ones.size(); j++) {
                parameters = VKParameters.from("count", "999",
                        "offset", offset,
                        "status", ones.get(j),
                        "index", i,
                        "sex", sex,
                        "has_photo", "1",
                        "birth_day", birth_day,
                        "birth_month", birth_month,
                        "birth_year", birth_year);
                parameters.put("city", MainApp.fcid);
                request = VKApi.users().search(parameters);
                Log.w("HHHHMYMY", request.toString());
                req[j + i * ones.size()] = request;
            }
        }
        return req;
    }

    /**
     * Returns ones × dates requests, each limited to the chosen country fcoid.
     */
    private VKRequest[] CreateRequestCountry() {
        int index = MainApp.RELS.indexOf(MainApp.method_key);
//Relation Method Booleans (MB Rels)
        int[] mb_rel = MainApp.mb_rels.get(index);
        Integer offset = 0;
        for (int i = 0; i < mb_rel.length; i++) {
            if (mb_rel[i] == 1) {
                ones.add(i + 1);
            }
        }
        if (ones.size() == 8 || ones.size() == 0) { // ВСЕ ЗНАЧЕНИЯ РАВНЫ 1 или пользователь запретил выбор
            ones = new ArrayList<Integer>();
            ones.add(offset);
        }
        VKRequest[] req = new VKRequest[ones.size() * MainApp.fdates.size()];
        String sex = "1";
        if (MainApp.fsex.equals("female")) {
            sex = "1";
        } else {
            sex = "2";
        }
        for (Integer i = 0; i < MainApp.fdates.size(); i++) {
            String[] res = MainApp.fdates.get(i).date.split(Pattern.quote("."), 3);
            String birth_day = res[0];
            String birth_month = res[1];
            String birth_year = res[2];
            VKParameters parameters;
            VKRequest request;
            for (Integer j = 0; j < ones.size(); j++) {
                parameters = VKParameters.from("count", "999",
                        "offset", offset,
                        "status", ones.get(j),
                        "index", i,
                        "sex", sex,
                        "has_photo", "1",
                        "birth_day", birth_day,
                        "birth_month", birth_month,
                        "birth_year", birth_year);
                parameters.put("country", MainApp.fcoid);
                request = VKApi.users().search(parameters);
                req[j + i * ones.size()] = request;
            }
        }
        return req;
    }

    /**
     * Returns ones × dates × 10 requests, one block per city in top30_city. The blocks start at
     * zero because this search has no unfiltered block.
     */
    private VKRequest[] CreateRequestRussiaCities() {
        int index = MainApp.RELS.indexOf(MainApp.method_key);
//Relation Method Booleans (MB Rels)
        int[] mb_rel = MainApp.mb_rels.get(index);
        Integer offset = 0;
        for (int i = 0; i < mb_rel.length; i++) {
            if (mb_rel[i] == 1) {
                ones.add(i + 1);
            }
        }
        if (ones.size() == 8 || ones.size() == 0) { // ВСЕ ЗНАЧЕНИЯ РАВНЫ 1 или пользователь запретил выбор
            ones = new ArrayList<Integer>();
            ones.add(offset);
        }
        VKRequest[] req = new VKRequest[ones.size() * MainApp.fdates.size() * top30_city.length];
        String sex = "1";
        if (MainApp.fsex.equals("female")) {
            sex = "1";
        } else {
            sex = "2";
        }

        for (Integer jj = 0; jj < top30_city.length; jj++) {
            String city_string = Integer.toString(top30_city[jj]);

            for (Integer i = 0; i < MainApp.fdates.size(); i++) {
                String[] res = MainApp.fdates.get(i).date.split(Pattern.quote("."), 3);
                String birth_day = res[0];
                String birth_month = res[1];
                String birth_year = res[2];
                VKParameters parameters;
                VKRequest request;
                for (Integer j = 0; j < ones.size(); j++) {
                    parameters = VKParameters.from("count", "999",
                            "offset", offset,
                            "status", ones.get(j),
                            "index", i,
                            "sex", sex,
                            "has_photo", "1",
                            "birth_day", birth_day,
                            "birth_month", birth_month,
                            "birth_year", birth_year);
                    parameters.put("city", city_string);
                    request = VKApi.users().search(parameters);
                    // With 1 status and 4 dates, city 2 and date 3 land at 0 + 3·1 + 2·4·1 = 11.
                    req[j + i * ones.size() + jj * MainApp.fdates.size() * ones.size()] = request;
                }
            }
        }
        return req;
    }

    /**
     * Runs the batch and posts each response's user ids to the server. Once every response has
     * been handled, it goes on to StartSearchDone.
     */
    private void MakeSearchRequest(VKRequest[] req) {
        finded_count = 0;
        VKBatchRequest batch = new VKBatchRequest(req);
        batch.executeWithListener(new VKBatchRequest.VKBatchRequestListener() {
            @Override
            public void onComplete(VKResponse[] responses) {
                super.onComplete(responses);
                // The sessions are posted one response at a time on a thread of their own, so the
                // main thread does not wait for the server; the search goes on once all are in.
                new Thread() {
                    @Override
                    public void run() {
                        for (int i = 0; i < responses.length; i++) {
                            try {
                                // Each response's "response" field is parsed as an object with
                                // count and items.
                                JSONObject res_json = new JSONObject(responses[i].json.optString("response"));
                                Log.w("ERMYMY", responses[i].json.toString());
                                int count = res_json.optInt("count");
                                JSONArray uid_arr = res_json.optJSONArray("items");
                                finded_count += count;
                                ArrayList<String> uids = new ArrayList<>();

                                for (int j = 0; j < uid_arr.length(); j++) {
                                    uids.add(uid_arr.optJSONObject(j).optString("id"));
                                }

                                // The ids are joined as "id1,id2,…" for the server.
                                String string = TextUtils.join(",", uids);

                                String synastry = responses[i].request.getMethodParameters().get("index").toString();
                                // A response with no items sends nothing, so an empty id list is
                                // never posted.
                                if (!string.isEmpty()) {
                                    String server = MainApp.FormUrl("update_session");
                                    HttpPostRequest task = new HttpPostRequest();

                                    JSONObject postparams = new JSONObject();
                                    try {
                                        postparams.put("uids", string);
                                        postparams.put("synastry", synastry);
                                    } catch (JSONException e) {
                                        Log.w("MY", e.getMessage());
                                    }
                                    String input = postparams.toString();

                                    try {
                                        // Waiting on each post sends them one after another, and
                                        // StartSearchDone runs only after the last one.
                                        task.execute(server, input).get();
                                    } catch (InterruptedException ie) {
                                        Log.w("MY", "IE");
                                    } catch (ExecutionException ex) {
                                        Log.w("MY", "EE");
                                    }
                                }
                            } catch (JSONException ex) {
                                Log.w("MY", "JSON error in Start Search");
                            }
                        }
                        // Runs on this same worker thread, so the blocking requests that follow
                        // stay off the main thread.
                        StartSearchDone();
                    }
                }.start();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                Log.w("MY", "VK ERR in SAA (code + message): " + error.errorCode + " " + error.errorMessage);
                // 6: too many requests per second
                if (error.errorCode != 6) {
                    // Any other error ends the search on the connection screen. Code 6 is only
                    // logged and the screen keeps waiting.
                    NoConnection("VK_DOWN");
                }
            }
        });
    }

    /**
     * Runs on the worker thread from MakeSearchRequest. FilterSession has to finish before
     * SessionFinish asks the server for the counts.
     */
    private void StartSearchDone() {
        curr_progress = 35;
        bar.setProgress(35);
        FilterSession();
        SessionFinish();
    }


    /**
     * Builds one request per status and date with count 1 and no place or offset. Only the count
     * field of each reply is used. It uses a local status list, so the field ones is left
     * unchanged.
     */
    private VKRequest[] CreateAdditionalRequests() {
        int index = MainApp.RELS.indexOf(MainApp.method_key);
//Relation Method Booleans (MB Rels)
        int[] mb_rel = MainApp.mb_rels.get(index);
        ArrayList<Integer> ones = new ArrayList<>();
        for (int i = 0; i < mb_rel.length; i++) {
            if (mb_rel[i] == 1) {
                ones.add(i + 1);
            }
        }
        if (ones.size() == 8 || ones.size() == 0) { // ВСЕ ЗНАЧЕНИЯ РАВНЫ 1 или пользователь запретил выбор
            ones = new ArrayList<>();
            ones.add(0);
        }
        // The fallback gives [0], and otherwise the list holds statuses 1 to 8.
        Log.w("my ones", ones.toString());
        VKRequest[] req = new VKRequest[ones.size() * MainApp.fdates.size()];
        for (Integer i = 0; i < MainApp.fdates.size(); i++) {
            String[] res = MainApp.fdates.get(i).date.split(Pattern.quote("."), 3);
            String birth_day = res[0];
            String birth_month = res[1];
            String birth_year = res[2];
            String sex = "1";
            if (MainApp.fsex.equals("female")) {
                sex = "1";
            } else {
                sex = "2";
            }
            VKParameters parameters;
            VKRequest request;
            for (Integer j = 0; j < ones.size(); j++) {
                parameters = VKParameters.from("count", "1",
                        "status", ones.get(j),
                        "index", i,
                        "sex", sex,
                        "has_photo", "1",
                        "birth_day", birth_day,
                        "birth_month", birth_month,
                        "birth_year", birth_year);
                request = VKApi.users().search(parameters);
                req[j + i * ones.size()] = request;
            }
        }
        return req;
    }

    /**
     * Closes the session on the server, which replies {"all": n, "fav": m}. If the request fails,
     * res stays "", parsing fails, and the server-down screen opens.
     */
    private void SessionFinish() {
        String server = MainApp.FormUrl("session_finish");
        Log.w("MY", "SESSION FINISH");

        HttpGetRequest task2 = new HttpGetRequest();
        String res = "";
        try {
            // get() blocks the worker thread that StartSearchDone runs on.
            res = task2.execute(server).get();
        } catch (InterruptedException ie) {
            Log.w("MY", "IE to favs");
        } catch (ExecutionException ee) {
            Log.w("MY", "EE to favs");
        }
        Log.w("MY", res);
        try {
            JSONObject res_json = new JSONObject(res);
            MainApp.candidates_size = res_json.optInt("all");
            MainApp.fav_size = res_json.optInt("fav");
            // The batch answers on the thread that starts it, which must be the main one.
            runOnUiThread(this::AdditionalSearch);
        } catch (JSONException ex) {
            Log.w("MY", "JSON ex in SessionFinish");
            NoConnection("SERVER_DOWN");
        }
    }

    /**
     * Sums the count field of every response into additional_count, then starts filling the
     * candidate buffer.
     */
    private void AdditionalSearch() {
        additional_count = 0;
        VKRequest[] req = CreateAdditionalRequests();

        VKBatchRequest batch = new VKBatchRequest(req);
        batch.executeWithListener(new VKBatchRequest.VKBatchRequestListener() {
            @Override
            public void onComplete(VKResponse[] responses) {
                super.onComplete(responses);
                for (int i = 0; i < responses.length; i++) {
                    try {
                        JSONObject res_json = new JSONObject(responses[i].json.optString("response"));
                        int count = res_json.optInt("count");
                        // A response that fails to parse adds nothing, and the loop goes on to the
                        // next one.
                        additional_count += count;
                    } catch (JSONException ex) {
                        Log.w("MY", "JSON error in Start Search");
                    }
                }
                // Buffering starts only after all counts are summed, so PreloadDone sees the final
                // total.
                CreateBuffer();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                Log.w("MY MY", error.errorCode + " " + error.errorMessage);
                // 6: too many requests per second
                if (error.errorCode != 6) {
                    // Ten non-rate-limit errors in total are allowed before the search gives up.
                    VK_error_count += 1;
                    if (VK_error_count >= 10) {
                        NoConnection("VK_DOWN");
                    }
                }
            }
        });
    }


    /**
     * Loads one candidate per call. UploadNew calls it again once that candidate's photo finishes,
     * so candidates load one at a time until the buffer is full, the candidates run out, or a
     * reply fails to parse.
     */
    private void CreateBuffer() {
        // Integer division: a buffer size of 10 gives 5 per call, and a size above 50 gives 0.
        bar.incrementProgressBy(50/ MainApp.PRELOAD_BUFFER_SIZE);
        // With candidates_size 3 and a buffer size of 10, loading stops after 3 candidates.
        if (MainApp.buffered.size() < MainApp.PRELOAD_BUFFER_SIZE  && MainApp.buffered.size() < MainApp.candidates_size) {
            String result = "";
            Log.w("MY", "LOAD NEW START");
            String server = MainApp.FormUrl("load_new");
            Log.w("MY URl", server);
            HttpPostRequest task = new HttpPostRequest();

            JSONObject postparams = new JSONObject();
            try {
                // The access token is sent with the request so the server can pick the next
                // candidate.
                postparams.put("token", VKAccessToken.currentToken().accessToken);
            } catch (JSONException e) {
                Log.w("MY", e.getMessage());
            }
            String input = postparams.toString();
            try {
                result = task.execute(server, input).get();
            } catch (InterruptedException ie) {
                Log.w("MY", "IE in Load New");
            } catch (ExecutionException ex) {
                Log.w("MY", "EE in Load New");
            }

            Log.w("MY", "LOAD NEW END");

            try {
                // The reply should contain suid, synastry (a position in fdates), photo, rel, sex,
                // city, country and name. If any getString or getInt field is missing, the
                // exception leads to PreloadDone.
                final JSONObject json = new JSONObject(result);


                Candidate pre = new Candidate();
                pre.uid = json.optString("suid");
                pre.synastry = MainApp.fdates.get(json.optInt("synastry"));
                pre.pic = json.getString("photo");
                pre.rel = json.getInt("rel");
                pre.sex = json.getInt("sex");
                pre.city = json.getString("city");
                pre.country = json.getString("country");
                pre.name = json.getString("name");
                // The candidate is buffered before its photo loads, so a failed photo still counts
                // toward the buffer size.
                MainApp.buffered.add(pre);
                UploadNew(pre);
            } catch (JSONException ex) {
                Log.w("MY", result + "JSON ex in LoadBuffCandidates");
                // A reply that fails to parse (none left, or a failed request) ends preloading
                // with the candidates buffered so far.
                PreloadDone();
            }
        } else {
            PreloadDone();
        }
    }

    /**
     * Loads the candidate's photo as a bitmap scaled with fitCenter. On success the target caches
     * it and calls CreateBuffer. Glide gets the application context, so the load is tied to the
     * application rather than to this activity.
     */
    private void UploadNew(final Candidate pre) {
        Log.w("MY", "UPLOAD NEW START");
        Glide.with(MainApp.getContext())
                .asBitmap()
                .load(pre.pic)
                .fitCenter()
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                                boolean isFirstResource) {
                        Log.w("my", pre.pic + "ERROR!!!! RESTART GLIDE");
                        // On a failed load the candidate stays buffered without a cached photo
                        // and the next one is loaded. Returning false lets Glide also pass the
                        // failure on to the target.
                        CreateBuffer();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets the bitmap reach the CustomTarget below, where it
                        // is cached.
                        return false;
                    }
                }).into(new CustomTarget<Bitmap>(604, 604) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // PreloadDone and later screens can look the photo up by uid.
                MainApp.memCache.put(pre.uid, resource);
                Log.w("MY", "UPLOAD NEW END");
                CreateBuffer();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    /**
     * Writes one line per date to the private file MainApp.filename, replacing any earlier
     * content. A date with one window gives "12.4.1991 (10:00-12:00; )".
     */
    private void Logging() {
        String filename = MainApp.filename;
        File my_file = new File(getFilesDir(), filename);
        String my_content = "";
        for (int i = 0; i < MainApp.fdates.size(); i++) {
            MainApp context = new MainApp();
            SynastryDate best_date = MainApp.fdates.get(i);
            my_content += best_date.date;
            my_content += " (";
            for (int j = 0; j < best_date.times.size(); j++) {
                my_content += best_date.times.get(j).start + "-"
                        + best_date.times.get(j).end + "; ";
            }
            my_content += ")\n";
        }
        try {
            // MODE_PRIVATE keeps the file private to this app and overwrites it.
            FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
            fos.write(my_content.getBytes());
            fos.close();
        } catch (Exception e) {
            // A write failure is rethrown. On the search thread it reaches the default handler set
            // in onCreate.
            throw new RuntimeException(e);
        }
    }

    /**
     * Ends the waiting state. DONE lets the back key work again, and the progress widgets are
     * hidden. With candidates, it asks the server to prepare them and shows the count and the
     * buttons. With none, it opens the NoCandidates screen.
     */
    private void PreloadDone() {
        DONE = true;
        loader.setVisibility(View.GONE);
        bar.setVisibility(View.GONE);
        aw_min_counter.setVisibility(View.GONE);
        aw_min_title.setVisibility(View.GONE);
        final TextView sfa_title = findViewById(R.id.SFA_title);
        if (MainApp.candidates_size > 0) {
            String server = MainApp.FormUrl("prepare_100_users");
            HttpPostRequest task = new HttpPostRequest();

            JSONObject postparams = new JSONObject();
            try {
                postparams.put("token", VKAccessToken.currentToken().accessToken);
            } catch (JSONException e) {
                Log.w("MY", e.getMessage());
            }
            String input = postparams.toString();

            try {
                // Waits for the server before showing the count, so the next screen finds the
                // users prepared.
                task.execute(server, input).get();
            } catch (InterruptedException ie) {
                Log.w("MY", "IE in Load New");
            } catch (ExecutionException ex) {
                Log.w("MY", "EE in Load New");
            }

            String new_text = getString(R.string.search_process_activity_title_2);
            // "[COUNT]" becomes the candidate count in bold between line breaks, and the text is
            // then rendered as HTML. With 42 candidates the text is "<br><br><b>42</b><br>".
            new_text = new_text.replace("[COUNT]", "<br><br><b>" + MainApp.candidates_size + "</b><br>");
            // fromHtml with a mode flag exists only from API 24, so older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sfa_title.setText(Html.fromHtml(new_text, Html.FROM_HTML_MODE_COMPACT));
            } else {
                sfa_title.setText(Html.fromHtml(new_text));
            }

            if (additional_count > 0) {
                TextView add = findViewById(R.id.SFA_additional);
                String txt = getString(R.string.search_action_activity_addition_search_string);
                // "XXX" in the text is replaced with the additional count in bold.
                txt = txt.replace("XXX", "<b>" + additional_count + "</b>");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    add.setText(Html.fromHtml(txt, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    add.setText(Html.fromHtml(txt));
                }
                add.setVisibility(View.VISIBLE);
            }
            TextView sfa_caption = findViewById(R.id.SFA_caption);
            sfa_caption.setVisibility(View.VISIBLE);
            Button next_button = findViewById(R.id.SFA_next_button);
            next_button.setVisibility(View.VISIBLE);
            next_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Finish();
                }
            });

            Button all_to_fav_btn = findViewById(R.id.SFA_all_to_fav_btn);
            all_to_fav_btn.setVisibility(View.VISIBLE);
            all_to_fav_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    all_to_favs_dialog();
                }
            });
        } else {
            NoCandidates();
        }
    }

    /**
     * Asks for confirmation first. Yes calls All_to_favs, and No only closes the dialog.
     */
    private void all_to_favs_dialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(SearchActionActivity.this).create();
        alertDialog.setTitle(getString(R.string.search_action_activity_all_to_favs_tile));
        alertDialog.setMessage(getString(R.string.search_action_activity_all_to_favs_text));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.search_action_activity_all_to_favs_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        All_to_favs();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.search_action_activity_all_to_favs_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    private void All_to_favs() {
        String server = MainApp.FormUrl("all_to_favs");
        HttpPostRequest task = new HttpPostRequest();

        JSONObject postparams = new JSONObject();
        try {
            postparams.put("token", VKAccessToken.currentToken().accessToken);
        } catch (JSONException e) {
            Log.w("MY", e.getMessage());
        }
        String input = postparams.toString();

        try {
            // Waits for the server before showing the confirmation. OK then opens
            // SendingsActivity and closes this screen.
            String result = task.execute(server, input).get();
            AlertDialog alertDialog = new AlertDialog.Builder(SearchActionActivity.this).create();
            alertDialog.setTitle(getString(R.string.after_all_to_favs_alert_title));
            alertDialog.setMessage(getString(R.string.after_all_to_favs_alert_text));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(getBaseContext(), SendingsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
            alertDialog.show();
        } catch (InterruptedException ie) {
            Log.w("MY", "IE in Load New");
        } catch (ExecutionException ex) {
            Log.w("MY", "EE in Load New");
        }
    }

    /**
     * Posts the token and the single-date flag (1 or 0) to the server, plus the city when the
     * country is 1. The server replies with a number, and a positive number pauses this thread for
     * 500 ms before SessionFinish runs.
     */
    private void FilterSession() {
        String server = MainApp.FormUrl("filter_session");
        HttpPostRequest task = new HttpPostRequest();

        JSONObject postparams = new JSONObject();////DELETE FILTERED LIST!//////
        try {
            if (MainApp.fcoid == 1) {
                postparams.put("city", MainApp.fcid);
            }
            postparams.put("token", VKAccessToken.currentToken().accessToken);
            postparams.put("single_date", MainApp.sd_flag ? 1 : 0);
        } catch (JSONException e) {
            Log.w("MY", e.getMessage());
        }
        String input = postparams.toString();

        try {
            String result = task.execute(server, input).get();
            Log.w("MY delete filtered rows", result);
            // trim allows whitespace around the number, so " 12\n" gives 12 and a pause, while "0"
            // goes on at once.
            if (Integer.parseInt(result.trim()) > 0) {
                final long TIME = 500;
                TimeUnit.MILLISECONDS.sleep(TIME);
            }
        } catch (InterruptedException ie) {
            Log.w("MY", "IE in Load New");
        } catch (ExecutionException ex) {
            Log.w("MY", "EE in Load New");
        } catch (NumberFormatException ex) {
            // A failed request leaves no count: nothing was filtered.
            Log.w("MY", "NFE in Filter Session");
        }
    }

    /**
     * Opens FaceActivity and closes this screen, so back does not return to the finished search.
     */
    private void Finish() {
        Intent intent = new Intent(this, FaceActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the screen shown when the search found no candidates, and closes this one.
     */
    private void NoCandidates() {
        Intent intent = new Intent(this, NoCandidates.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the screen shown when the server returned no dates, and closes this one.
     */
    private void NoDates() {
        Intent intent = new Intent(this, NoDates.class);
        startActivity(intent);
        finish();
    }


    /**
     * The flag is "SERVER_DOWN" or "VK_DOWN", and "search" tells the next screen where the failure
     * happened. This screen is closed so the search is not left running behind it.
     */
    private void NoConnection(String flag) {
        Intent intent = new Intent(this, NoConnectionActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("url", "search");
        startActivity(intent);
        finish();
    }
}
