/*
 * Serves as the main menu: each button opens one screen, and creating the menu also wires a
 * Facebook login, whose token is posted to the server, and starts a background version check. The
 * search button and onResume both rely on SearchValidate, which needs all ten birth and location
 * fields in MainApp to be non-empty; when any is empty, onResume sends the user to EditData.
 * CheckNewVersion compares the server's version number with this app's versionName and offers
 * UpdateActivity when the server's is higher. onActivityResult has to forward to callbackManager,
 * or the login callback registered in onCreate never fires.
 */
package com.zenroro.analyzer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class StartMenuActivity extends BaseActivity {

    /**
     * Created in onCreate and used in onActivityResult; it routes the result of the Facebook login
     * screen to the callback registered on LoginManager.
     */
    CallbackManager callbackManager;

    /**
     * Входная точка. Кнопки ведут в соответствующие разделы.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared every time the menu is created.
        MainApp.fresh_search = false;
        // Replaces the default handler for uncaught exceptions on every thread of the process,
        // giving DefaultExceptionHandler this activity and its class.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, StartMenuActivity.class));
        setContentView(R.layout.activity_start_menu);

        Button btnStats = findViewById(R.id.btnStats);
        btnStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toStats();
            }
        });

        Button btnEdit = findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toEdit();
            }
        });

        Button btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSearch();
            }
        });

        Button btnInstruction = findViewById(R.id.btnInstruction);
        btnInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toInstruction();
            }
        });

        Button btnMail = findViewById(R.id.btnMail);
        btnMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMail();
            }
        });

        Button btnDialogs = findViewById(R.id.btnDialogs);
        btnDialogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialogs();
            }
        });

        Button btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSettings();
            }
        });

        // Settings is shown only when MainApp.subs is 0; any other value, negative ones included,
        // hides it with GONE, so it takes no space in the layout either.
        if (MainApp.subs == 0){
            btnSettings.setVisibility(View.VISIBLE);
        } else {
            btnSettings.setVisibility(View.GONE);
        }

        // The extra button is shown and wired only for this one fixed uid; for every other user it
        // keeps whatever visibility the layout gives it.
        if (MainApp.uid.equals("5604789")) {
            Button debug_data = findViewById(R.id.debug_for_viktor);
            debug_data.setVisibility(View.VISIBLE);
            debug_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toVDebug();
                }
            });
        }

        LoginButton loginButton = findViewById(R.id.login_button);
        // Login asks for the pages_messaging permission; the outcome reaches the callback below
        // through onActivityResult.
        loginButton.setPermissions("pages_messaging");

        callbackManager = CallbackManager.Factory.create();

        // The callback is registered on the shared LoginManager instance but tied to this
        // activity's callbackManager, so each newly created menu registers its own.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is posted as {"token":"..."} to the test_token endpoint. Its
                        // reply is not used, so this callback does not wait for it.
                        String token = loginResult.getAccessToken().getToken();
                        String link = MainApp.FormUrl("test_token");
                        HttpPostRequest httpPostRequest = new HttpPostRequest();

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("token",token);
                        } catch (JSONException je){
                            Log.w("MY", je.getMessage());
                        }
                        String res = jsonObject.toString();
                        Log.w("MY", res);
                        httpPostRequest.execute(link,res);
                    }

                    @Override
                    public void onCancel() {
                        Log.w("MY", "cancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.w("MY",e.toString());
                    }
                });

        TextView tvVer = findViewById(R.id.tv_ver);
        try {
            // If the package lookup inside CurrVer fails, the label keeps its layout text and only
            // the stack trace is printed.
            tvVer.setText("v. "+CurrVer());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This runs last in onCreate, so the layout and all listeners are in place before the
        // server's reply is handled.
        CheckNewVersion();
    }

    // Админ меню
    private void AdminMenu(){
        Intent intent = new Intent(this,AdminMenu.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to the menu, so a user with missing data
        // is sent to EditData each time the menu comes back to the front.
        FirstStart();
    }

    private void toEdit() {
        Intent intent = new Intent(this, EditData.class);
        startActivity(intent);
    }

    private void toInstruction() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
    }

    private void toDonat() {
        Intent intent = new Intent(this, DonatActivity.class);
        startActivity(intent);
    }

    private void toStats() {
        Intent intent = new Intent(this, SendingsActivity.class);
        startActivity(intent);
    }

    private void toDialogs() {
        Intent intent = new Intent(this, DialogsActivity.class);
        startActivity(intent);
    }

    private void toSearch() {

        // Only a complete data set opens the search form; otherwise the dialog's OK button leads
        // to EditData instead.
        if (SearchValidate()){
            Intent intent = new Intent(this, SearchFormActivity.class);
            startActivity(intent);
        } else {
            final AlertDialog nodata = new AlertDialog.Builder(this).create();
            nodata.setTitle(getString(R.string.start_menu_activity_alert_title));
            nodata.setMessage(getString(R.string.start_menu_activity_alert_text));
            nodata.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            toEdit();
                            nodata.dismiss();
                            return;
                        }
                    });

            nodata.show();
        }

    }

    private void toMail() {
        Intent intent = new Intent(this, Opros1Activity.class);
        startActivity(intent);
    }

    // Проверка на заполненность нужной информации
    private Boolean SearchValidate(){
        // True only when all ten fields are non-empty; with everything filled but city set to "",
        // the OR chain is true and the negation returns false.
        return !(MainApp.day.isEmpty() || MainApp.sex.isEmpty() || MainApp.month.isEmpty() || MainApp.year.isEmpty()
                || MainApp.hours.isEmpty() || MainApp.minutes.isEmpty() || MainApp.city.isEmpty()
                || MainApp.Lat.isEmpty() || MainApp.Lon.isEmpty() || MainApp.method_key.isEmpty());
    }

    private void FirstStart(){
        // Unlike toSearch, this opens EditData directly, with no dialog first.
        if (!SearchValidate())
            toEdit();
    }

    private void toSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void toVDebug() {
        Intent intent = new Intent(this,VictorDataActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook request result response.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Проверка на наличие новой версии
    private void CheckNewVersion(){
        // The reply "NO_INTERNET", or none when the request fails, opens NoConnectionActivity with
        // url "start1", and "SERVER_DOWN" opens it with "start2". Any other reply is treated as a
        // version number.
        String link = MainApp.FormUrl("get_curr_version");
        Log.w("MY", link);
        // The reply is handled once it arrives, so the menu does not wait for it.
        HttpGetRequest httpGetRequest = new HttpGetRequest() {
            @Override
            protected void onPostExecute(String txt_result) {
                // A menu gone before the reply shows nothing.
                if (isDestroyed()) return;
                // Checked before SERVER_DOWN and before the number parse, so an empty reply never
                // reaches Float.valueOf.
                if (txt_result.equals("NO_INTERNET") || txt_result.isEmpty()){
                    Intent intent = new Intent(StartMenuActivity.this,NoConnectionActivity.class);
                    intent.putExtra("url","start1");
                    startActivity(intent);
                    return;
                }

                if (txt_result.equals("SERVER_DOWN")){
                    Intent intent = new Intent(StartMenuActivity.this,NoConnectionActivity.class);
                    intent.putExtra("url","start2");
                    startActivity(intent);
                    return;
                }

                // Any other text that is not a number makes Float.valueOf throw NumberFormatException.
                final float server_ver = Float.valueOf(txt_result);
                // Stays 0 if this package's info can't be found, so any positive server version
                // then counts as newer.
                float current_ver=0;
                try{
                    current_ver = Float.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException nnfe){}
                Log.w("MY",server_ver + " " + current_ver);
                // Strictly greater: a server 1.3 against an installed 1.25 offers the update,
                // while equal values show nothing. Both compare as floats, so 1.10 parses as 1.1
                // and ranks below 1.25.
                if (server_ver>current_ver){
                    final AlertDialog checkupdate = new AlertDialog.Builder(StartMenuActivity.this).create();
                    checkupdate.setTitle(getString(R.string.main_activity_new_version_alert_title));
                    checkupdate.setMessage(getString(R.string.main_activity_new_version_alert_text));
                    // No is the negative button and only dismisses; Yes is set below as the
                    // neutral button.
                    checkupdate.setButton(AlertDialog.BUTTON_NEGATIVE,  getString(R.string.main_activity_new_version_alert_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    checkupdate.dismiss();
                                    return;
                                }
                            });
                    checkupdate.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.main_activity_new_version_alert_yes),
                            new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which) {
                                    // server_ver is final so this inner listener can capture it;
                                    // UpdateActivity receives it as the float extra "version".
                                    toUpdate(server_ver);
                                    checkupdate.dismiss();
                                    return;
                                }
                            });

                    checkupdate.show();
                }
            }
        };
        // execute starts the request and returns at once; the onPostExecute override above handles
        // the reply.
        httpGetRequest.execute(link);

    }

    // Переход к форме для скачивания новой версии приложения
    private void toUpdate(float ver){
        Intent intent = new Intent(this, UpdateActivity.class);
        // UpdateActivity reads this with getFloat("version"), so it has to stay a float extra.
        intent.putExtra("version", ver);
        startActivity(intent);
    }

    private void toLimit(){
        String link = MainApp.FormUrl("stop_sending");
        HttpGetRequest httpGetRequest = new HttpGetRequest();
        String txt_result="";

        try {
            // get() blocks the calling thread until the request finishes; if the wait is
            // interrupted or the request fails, txt_result stays "".
            txt_result = httpGetRequest.execute(link).get();
        } catch (InterruptedException ie) {
            Log.w("TE1", "IE");
        } catch (ExecutionException ee){
            Log.w("EE1", "EE");
        }

        // The reply is trimmed before parsing, so " 2" followed by a newline sets status to 2.
        MainApp.status = Integer.parseInt(txt_result.trim());

        Log.w("MY",txt_result);

        Intent intent = new Intent(getBaseContext(), SendingsLimitActivity.class);
        startActivity(intent);
        // finish() takes this menu off the back stack, so going back from the limit screen does
        // not return here.
        finish();
    }
}
