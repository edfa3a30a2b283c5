/*
 * Error screen that explains why the app cannot go on and lets the user restart it. The message
 * comes from the "flag" extra. The title is the app name with two letters in red, and the
 * installed version name is shown below it. The button relaunches the app's launcher activity.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class NoConnectionActivity extends AppCompatActivity {

    /**
     * Read from the "url" extra and used only in TextInit's log line.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, NoConnectionActivity.class));
        setContentView(R.layout.activity_no_connection);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_main_icon);
        CharSequence text = getText(R.string.app_name_title);
        SpannableString string = new SpannableString(text);
        // Colors the characters at index 0 and 4 red. app_name_title needs at least five
        // characters, or setSpan throws.
        string.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(Color.RED), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(string);
        // url is read first, so the log line in TextInit shows it.
        if (getIntent().hasExtra("url")){
            url = getIntent().getStringExtra("url");
        }
        if (getIntent().hasExtra("flag")){
            TextInit(getIntent().getStringExtra("flag"));
        }
        CurrVer();
        Button button = findViewById(R.id.button3);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // finish() runs first. The launch intent then starts with CLEAR_TOP and NEW_TASK,
                // so an existing instance of the entry activity has the activities above it
                // cleared.
                Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mStartActivity);
            }
        });
    }

    /**
     * A NameNotFoundException is ignored and leaves the version text as the layout sets it.
     */
    private void CurrVer(){
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            TextView tv = findViewById(R.id.no_conn_ver_str);
            String prefix = "v. ";
            tv.setText(prefix+version);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Maps the three known flags to their string resources; any other flag is shown as its raw
     * text.
     */
    private void TextInit(String suf){
        Log.w("MYYY", suf+ " "+url);
        switch(suf){
            case "NO_INTERNET":
                suf = getString(R.string.no_connection_activity_text);
                break;
            case "VK_DOWN":
                suf = getString(R.string.vk_down_activity_text);
                break;
            case "SERVER_DOWN":
                suf = getString(R.string.server_down_activity_text);
                break;
        }

        TextView textView = findViewById(R.id.no_connection_tv);
        textView.setText(suf);
    }

}
