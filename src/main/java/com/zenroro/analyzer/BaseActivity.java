/*
 * Base activity that supplies a shared title bar, options menu, subscription check and
 * instance-state handling. Each creation queries the server through MainApp.FormUrl and
 * HttpGetRequest and sets MainApp.subs from whether any text came back. It then builds a title
 * with two red letters, plus a suffix when subscribed. The session lives in static MainApp fields;
 * they are copied into the instance-state Bundle on save and copied back on restore. The menu
 * items jump to the start or log screens and close this one.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class BaseActivity extends AppCompatActivity {

    public void DebugLogging(String mess){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpannableString s;

        CheckSubscribe();

        // CheckSubscribe must run first because this branch reads the MainApp.subs value it sets.
        if(MainApp.subs==0) {
            s = new SpannableString(getText(R.string.app_name_title));
            // Span ranges are half-open, so [0,1) and [4,5) colour only the first and fifth
            // characters red. The title must be at least five characters long or setSpan throws.
            s.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(Color.RED), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            // Subscribed users get the same title with a space and an extra string appended. The
            // spans still start at 0, so the same two letters stay red.
            s = new SpannableString(getText(R.string.app_name_title)+" "+getString(R.string.app_name_title_subscribe_new));
            s.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(Color.RED), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        setTitle(s);


        // getSupportActionBar() is used without a null check, so the activity's theme must provide
        // an action bar.
        getSupportActionBar().setLogo(R.drawable.ic_main_icon);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Reads versionName for this app's own package and leaves NameNotFoundException to the caller.
     */
    public String CurrVer() throws PackageManager.NameNotFoundException {
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }

    /**
     * Sends a "check_subscribe" request and waits on get() for its text. An empty reply sets
     * subs=0 (unsubscribed). So does an interrupted or failed wait, because result then stays "".
     * Any non-empty reply sets subs=1 and resets sendlimit to 0.
     */
    private void CheckSubscribe() {
        String url = MainApp.FormUrl("check_subscribe");

        HttpGetRequest getRequest = new HttpGetRequest();
        // Starts as "" so that a caught exception falls through to the unsubscribed branch.
        String result="";
        try {
            result=(String) getRequest.execute(url).get();
        } catch (InterruptedException e) {
            Log.w("MY", "IE");
        } catch (ExecutionException e) {
            Log.w("MY","EE");
        }

        if(result.equals("")){
            MainApp.subs=0;
        }
        else{
            MainApp.subs=1;
            MainApp.sendlimit=0;
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // Both items open their screen and finish this one, so Back does not return here.
            case R.id.start: Intent intent = new Intent(this, StartMenuActivity.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.log: Intent intent2 = new Intent(this, LogActivity.class);
                startActivity(intent2);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // MainApp state goes into outState before the superclass adds its own view state to the
        // same Bundle.
        super.onSaveInstanceState(SaveDataToCache(outState));
        Log.w("MY","Saved to Bundle");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Static state is restored before calling super, so MainApp is filled by the time the
        // superclass restores the views.
        RestoreDataFromCache(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
        Log.w("MY", "restored on BA");

    }

    /**
     * Copies the MainApp session fields into the Bundle under keys named after the fields.
     * RestoreDataFromCache must read the same keys with the same types, so each field added here
     * needs a matching line there.
     */
    private Bundle SaveDataToCache(Bundle bundle){
            bundle.putString("uid",MainApp.uid);
            bundle.putBoolean("VIP",MainApp.VIP);
            bundle.putInt("subs",MainApp.subs);
            bundle.putString("hash",MainApp.hash);
            bundle.putString("sex",MainApp.sex);
            bundle.putString("city",MainApp.city);
            bundle.putString("GMT",MainApp.GMT);
            bundle.putString("Lat",MainApp.Lat);
            bundle.putString("Lon",MainApp.Lon);
            bundle.putString("day",MainApp.day);
            bundle.putString("month",MainApp.month);
            bundle.putString("year",MainApp.year);
            bundle.putString("hours",MainApp.hours);
            bundle.putString("minutes",MainApp.minutes);
            bundle.putString("residency",MainApp.residency);
            bundle.putInt("date_flag",MainApp.date_flag);
            bundle.putInt("family_flag",MainApp.family_flag);
            bundle.putString("age_from",MainApp.age_from);
            bundle.putString("age_to",MainApp.age_to);
            bundle.putString("fsex",MainApp.fsex);
            bundle.putInt("fcoid",MainApp.fcoid);
            bundle.putInt("fcid",MainApp.fcid);
            bundle.putParcelableArrayList("fdates",MainApp.fdates);
            bundle.putInt("candidates_size",MainApp.candidates_size);
            bundle.putInt("fav_size",MainApp.fav_size);
            bundle.putString("method_key",MainApp.method_key);

            // The relation list is saved only when non-empty, and then exactly indices 0 to 3 are
            // stored. A non-empty list must therefore hold at least four arrays.
            if(MainApp.mb_rels.size()>0) {
                bundle.putIntArray("mb_rels_1", MainApp.mb_rels.get(0));
                bundle.putIntArray("mb_rels_2", MainApp.mb_rels.get(1));
                bundle.putIntArray("mb_rels_3", MainApp.mb_rels.get(2));
                bundle.putIntArray("mb_rels_4", MainApp.mb_rels.get(3));
            }

            // Same four-entry rule for the default relation list.
            if(MainApp.mb_default_rels.size()>0) {
                bundle.putIntArray("mb_default_rels_1", MainApp.mb_default_rels.get(0));
                bundle.putIntArray("mb_default_rels_2", MainApp.mb_default_rels.get(1));
                bundle.putIntArray("mb_default_rels_3", MainApp.mb_default_rels.get(2));
                bundle.putIntArray("mb_default_rels_4", MainApp.mb_default_rels.get(3));
            }

            bundle.putInt("favs_count",MainApp.favs_count);
            bundle.putInt("send_count",MainApp.send_count);
            bundle.putInt("not_send_count",MainApp.not_send_count);
            bundle.putInt("status",MainApp.status);
            bundle.putInt("youcheck",MainApp.youcheck);
            bundle.putInt("askcheck",MainApp.askcheck);
            bundle.putInt("sendlimit", MainApp.sendlimit);
            bundle.putInt("SKIP_FILTER", MainApp.SKIP_FILTER);

            bundle.putInt("PHOTOS_SIZE", MainApp.PHOTOS_SIZE);

        return bundle;
    }

    private Bundle RestoreDataFromCache(Bundle bundle){

        // The server check runs first, but the saved values below overwrite its subs and
        // sendlimit, so the Bundle wins.
        CheckSubscribe();
        MainApp.uid=(String)bundle.getString("uid");
        MainApp.VIP=bundle.getBoolean("VIP");
        MainApp.subs=bundle.getInt("subs");
        MainApp.hash=bundle.getString("hash");
        MainApp.sex=bundle.getString("sex");
        MainApp.city=bundle.getString("city");
        MainApp.GMT=bundle.getString("GMT");
        MainApp.Lat=bundle.getString("Lat");
        MainApp.Lon=bundle.getString("Lon");
        MainApp.day=bundle.getString("day");
        MainApp.month=bundle.getString("month");
        MainApp.year=bundle.getString("year");
        MainApp.hours=bundle.getString("hours");
        MainApp.minutes=bundle.getString("minutes");
        MainApp.residency=bundle.getString("residency");
        MainApp.date_flag=bundle.getInt("date_flag");
        MainApp.family_flag=bundle.getInt("family_flag");
        MainApp.fcoid=bundle.getInt("fcoid");
        MainApp.fcid=bundle.getInt("fcid");

        MainApp.age_from=bundle.getString("age_from");
        MainApp.age_to=bundle.getString("age_to");
        MainApp.fsex=bundle.getString("fsex");
        MainApp.fdates=bundle.getParcelableArrayList("fdates");

        MainApp.candidates_size=bundle.getInt("candidates_size");
        MainApp.fav_size=bundle.getInt("fav_size");

        MainApp.method_key=bundle.getString("method_key");

        MainApp.favs_count=bundle.getInt("favs_count");
        MainApp.send_count=bundle.getInt("send_count");
        MainApp.not_send_count=bundle.getInt("not_send_count");
        MainApp.status=bundle.getInt("status");
        MainApp.youcheck=bundle.getInt("youcheck");
        MainApp.askcheck=bundle.getInt("askcheck");
        MainApp.sendlimit=(int)bundle.getInt("sendlimit");
        MainApp.SKIP_FILTER=bundle.getInt("SKIP_FILTER");

        MainApp.PHOTOS_SIZE=bundle.getInt("PHOTOS_SIZE");

        // Both lists are rebuilt with four entries each. If their keys were never saved because
        // the list was empty, getIntArray returns null and each list holds four nulls instead of
        // being empty.
        MainApp.mb_rels=new ArrayList<int[]>();

        MainApp.mb_rels.add(0,bundle.getIntArray("mb_rels_1"));
        MainApp.mb_rels.add(1,bundle.getIntArray("mb_rels_2"));
        MainApp.mb_rels.add(2,bundle.getIntArray("mb_rels_3"));
        MainApp.mb_rels.add(3,bundle.getIntArray("mb_rels_4"));

        MainApp.mb_default_rels=new ArrayList<int[]>();

        MainApp.mb_default_rels.add(0,bundle.getIntArray("mb_default_rels_1"));
        MainApp.mb_default_rels.add(1,bundle.getIntArray("mb_default_rels_2"));
        MainApp.mb_default_rels.add(2,bundle.getIntArray("mb_default_rels_3"));
        MainApp.mb_default_rels.add(3,bundle.getIntArray("mb_default_rels_4"));


        return bundle;
    }

    /**
     * Opens NoConnectionActivity only for the "NO_INTERNET" and "SERVER_DOWN" markers, passing the
     * marker as "flag" and "base" as "url". Any other string, including null, does nothing, and
     * the current activity keeps running either way.
     */
    public void ErrorConnection(String url){
        if ("NO_INTERNET".equals(url)||"SERVER_DOWN".equals(url)) {

            Intent intent = new Intent(this, NoConnectionActivity.class);
            intent.putExtra("flag", url);
            intent.putExtra("url", "base");
            startActivity(intent);

        }
    }
}
