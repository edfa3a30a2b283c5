/*
 * Holds the app-wide state as mutable static fields that the screens read and write directly, and
 * starts the VK and Facebook SDKs when the process starts. onCreate keeps the application context
 * that FormUrl needs, so FormUrl and the request helpers built on it only work after the
 * Application has been created. The request helpers send POSTs whose replies are never read.
 */
package com.zenroro.analyzer;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.facebook.FacebookSdk;
import com.vk.sdk.VKSdk;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: the user's data, search filters and search state shared by all screens as
 * static fields, the backend's addresses, and the VK and Facebook SDKs' start.
 */
public class MainApp extends Application {

    /**
     * Set once in onCreate and null before that, so getContext returns null until the Application
     * has started.
     */
    private static Context context;

    public static String uid = "", hash = "";
    public static boolean VIP = false;
    public static int subs = 0, sendlimit = 0;

    // Birth data.
    public static String sex = "", day = "", month = "", year = "", hours = "", minutes = "";
    public static String city = "", GMT = "", Lat = "", Lon = "", residency = "";
    public static int date_flag = 0, family_flag = 0;

    // Search filters and the single date.
    public static String fsex = "", age_from = "", age_to = "", method_key = "";
    public static int fcoid = 0, fcid = 0;
    public static boolean sd_flag = false;
    public static String sd_day = "", sd_month = "", sd_year = "", sd_from_hours = "",
            sd_from_minutes = "", sd_to_hours = "", sd_to_minutes = "";

    /** The method keys, in the order of the rows of mb_rels and mb_default_rels. */
    public static ArrayList<String> RELS = new ArrayList<>(Arrays.asList("family", "flirt", "friend", "coop"));
    /** Per method, eight relation-status flags; the default row, all 1s, means every status. */
    public static ArrayList<int[]> mb_rels = allStatuses();
    /**
     * Each call to allStatuses builds new arrays, so editing mb_rels never changes
     * mb_default_rels.
     */
    public static ArrayList<int[]> mb_default_rels = allStatuses();

    // Search and candidates.
    public static ArrayList<SynastryDate> fdates = new ArrayList<>();
    public static ArrayList<Candidate> buffered = new ArrayList<>();
    public static LruCache<String, Bitmap> memCache;
    public static int PRELOAD_BUFFER_SIZE = 10, PHOTOS_SIZE = 0, SKIP_FILTER = 0;
    public static int candidates_size = 0, fav_size = 0, IIP = 0;
    public static boolean BIP = false, fresh_search = false;
    /**
     * Name of the file under getFilesDir that LogActivity reads.
     */
    public static String filename = "best_dates.log";

    // Sendings.
    public static int favs_count = 0, send_count = 0, not_send_count = 0, status = 0;
    public static int youcheck = 0, askcheck = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        VKSdk.initialize(this);
        FacebookSdk.sdkInitialize(this);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Builds four rows, one per entry of RELS, with eight 1s in each; adding a method key needs
     * another row here.
     */
    private static ArrayList<int[]> allStatuses() {
        ArrayList<int[]> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            int[] row = new int[8];
            Arrays.fill(row, 1);
            rows.add(row);
        }
        return rows;
    }

    /** The backend's address for the endpoint name, for this user. */
    public static String FormUrl(String name) {
        // The endpoint name is appended right after the server address with no separator added,
        // and uid is appended unencoded: for uid 42 and name pay_log the address ends in
        // pay_log?uid=42.
        return context.getString(R.string.server_address) + name + "?uid=" + uid;
    }

    /** The birth place's offset from UTC in whole hours, from its longitude. */
    public static String getGMT() {
        // Each 15 degrees of longitude count as one hour: Lon 37.6 gives 2.507, rounded to 3, and
        // Lon -73.9 gives -4.93, rounded to -5. An unparsable Lon throws NumberFormatException.
        return String.valueOf(Math.round(Double.parseDouble(Lon) / 15));
    }

    /** Reports a step of a purchase: 0 started, 1 paid. */
    public static void PayLog(int step) {
        JSONObject json = new JSONObject();
        try {
            json.put("step", step);
        } catch (JSONException e) {
            Log.w("MY", e.getMessage());
        }
        // execute returns at once and the reply is never read, so a failed report shows only in
        // the request task's log line.
        new HttpPostRequest().execute(FormUrl("pay_log"), json.toString());
    }

    /** Tells the backend that the user has paid for the subscription. */
    public static void AddSubscribe() {
        // The body is an empty JSON object; the uid in the address identifies the user.
        new HttpPostRequest().execute(FormUrl("add_subscribe"), "{}");
    }
}
