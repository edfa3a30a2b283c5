/*
 * Lets the user review and edit four outgoing message texts (family, flirt, friend, coop) and
 * preview each one with a prefix built from two radio choices. It then posts all four texts to a
 * server, and users without a subscription are offered an in-app purchase. onCreate builds the
 * billing client and wires the views and radios, then LoadStats fetches the texts and counts in
 * the background; only when they arrive do the start and subscribe buttons get their listeners.
 * Start runs PreStartSendings, which previews the first edited text through CheckText, then
 * StartSending posts everything and hands off to ProCheck. The radio choices live in MainApp's
 * static fields, and FormPrefix keeps the sent prefix and the preview prefix in step with them.
 */
package com.zenroro.analyzer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.vk.sdk.VKAccessToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SendingsActivity extends BaseActivity {
    private TextView family_prefix, flirt_prefix, friend_prefix, coop_prefix, subscribe_tv;
    private EditText family_tv, flirt_tv, friend_tv, coop_tv;
    private Button start_btn, subscribe_btn;
    private ImageButton family_check, flirt_check, friend_check, coop_check;
    /**
     * Built once in onCreate. It is used both to connect and launch a purchase in Subscribe and to
     * consume the purchase in handlePurchase.
     */
    private BillingClient billingClient;

    /**
     * Texts as last loaded from the server, or as last sent. PreStartSendings compares the edit
     * boxes against these to find edited sections, and StartSending overwrites them with the
     * escaped box contents.
     */
    private String
            family_text = "",
            flirt_text = "",
            friend_text = "",
            coop_text = "";
    /**
     * Per-section counts from the server. A zero hides that section and leaves it out of the
     * pre-start check, and all four at zero means nothing can be sent.
     */
    private int
            family_count = 0,
            flirt_count = 0,
            friend_count = 0,
            coop_count = 0;

    /**
     * prerfix keeps its placeholders and is what gets sent; prefix_for_show has the placeholders
     * filled for previews. Both stay null until FormPrefix runs, which RadioInit triggers through
     * the radio listeners when a stored choice is 0 or 1.
     */
    private String prerfix, prefix_for_show;

    /**
     * Created in ElementsInit and shown by ProCheck only when MainApp.subs is zero.
     */
    private ProCheckFragment dlg;

    @Override
    protected void onCreate(Bundle si) {
        super.onCreate(si);
        // Every thread's uncaught exceptions go to DefaultExceptionHandler, which is given this
        // activity and its class.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, SendingsActivity.class));
        setContentView(R.layout.activity_sendings);
        // The listener receives the outcome of the flow launched in Subscribe. The builder is
        // given enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        ElementsInit();
        RadioInit();
        // A recreated screen loads its stats once, in onRestoreInstanceState.
        if (si == null) LoadStats();
    }

    /**
     * Only an OK result with a non-null list goes on to handlePurchase. A cancel or any other
     * error is dropped without a message.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) handlePurchase(purchase);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
        }
    };

    /**
     * Pending or unknown purchase states are skipped, and a purchased item is consumed so the same
     * in-app item can be bought again. Only after the consume succeeds is the payment logged and
     * the subscription recorded. The activity is then restarted with its own intent, so the screen
     * is rebuilt and ElementsInit re-reads MainApp.subs.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener consumeResponseListener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                MainApp.PayLog(1);
                MainApp.AddSubscribe();
                finish();
                startActivity(getIntent());
            }
        };
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Opens a new billing connection on each press of the subscribe button. On a successful setup
     * it logs PayLog(0), asks for the details of the single in-app SKU and launches the purchase
     * flow. The flow's result arrives later in purchasesUpdatedListener, and a disconnect is
     * simply ignored.
     */
    private void Subscribe() {
        final BillingClient finalBillingClient = billingClient;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    MainApp.PayLog(0);
                    List<String> skuList = new ArrayList<>();
                    skuList.add("item_subscribe_new");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                    billingClient.querySkuDetailsAsync(params.build(),
                            (billingResult1, skuDetailsList) -> {
                                // The purchase flow starts only when the reply lists the expected
                                // SKU.
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    String sku = skuDetails.getSku();
                                    if ("item_subscribe_new".equals(sku)) {
                                        BillingResult result = finalBillingClient.launchBillingFlow(SendingsActivity.this,
                                                BillingFlowParams.newBuilder()
                                                        .setSkuDetails(skuDetailsList.get(0))
                                                        .build());
                                        int responseCode = result.getResponseCode();
                                    }
                                }
                            }
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    } // buy

    /**
     * Runs after onStart when the screen is recreated, by which time super has put the user's
     * restored text back into the edit boxes. ElementsInit re-finds the views, and LoadStats
     * fetches here because onCreate skipped it for a non-null bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle si) {
        super.onRestoreInstanceState(si);

        ElementsInit();
        LoadStats();
    }

    /**
     * Each radio writes its value into MainApp and rebuilds the prefix when checked. Listeners are
     * attached before setChecked, so the initial check also runs FormPrefix. For example, youcheck
     * 1 checks youcheck1r, its listener sets youcheck to 1 again and calls FormPrefix. A stored
     * value other than 0 or 1 leaves both radios of that pair unchecked.
     */
    private void RadioInit() {
        Log.w("MY", MainApp.askcheck + " " + MainApp.youcheck);

        RadioButton youcheck1r = findViewById(R.id.youcheck1);
        youcheck1r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    MainApp.youcheck = 1;
                    FormPrefix();
                }
            }
        });
        if(MainApp.youcheck == 1){youcheck1r.setChecked(true);}
        RadioButton youcheck0r = findViewById(R.id.youcheck0);
        youcheck0r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    MainApp.youcheck = 0;
                    FormPrefix();
                }
            }
        });
        if(MainApp.youcheck == 0){youcheck0r.setChecked(true);}
        RadioButton askcheck1r = findViewById(R.id.ask1);
        askcheck1r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    MainApp.askcheck = 1;
                    FormPrefix();
                }
            }
        });
        if(MainApp.askcheck == 1){askcheck1r.setChecked(true);}
        RadioButton askcheck0r = findViewById(R.id.ask0);
        askcheck0r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    MainApp.askcheck = 0;
                    FormPrefix();
                }
            }
        });
        if(MainApp.askcheck == 0){askcheck0r.setChecked(true);}
    }

    /**
     * Starts from the default prefix string. With askcheck 0 nothing more is added. With askcheck
     * 1 and youcheck 0 the ask_you0 string is appended after a space. With askcheck 1 and youcheck
     * 1 the male or female variant is chosen by MainApp.fsex, and any other fsex value adds
     * nothing.
     */
    private void FormPrefix(){
        prerfix = "";
        prerfix += getString(R.string.stats_activity_default_prefix_default);
        if(MainApp.askcheck == 1){
            if(MainApp.youcheck == 0){
                prerfix += " " + getString(R.string.stats_activity_default_prefix_ask_you0);
            }else{
                if(MainApp.fsex.equals("male")){
                    prerfix += " " + getString(R.string.stats_activity_default_prefix_ask_you1_male);
                }else if(MainApp.fsex.equals("female")){
                    prerfix += " " + getString(R.string.stats_activity_default_prefix_ask_you1_female);
                }
            }
        }
        // The preview copy swaps the literal "[ИМЯ]" and "[ДАТА]" placeholders for sample strings,
        // because the brackets are escaped so the regex matches them as text. The sample name is
        // the viktor resource when fsex is "male" and the masha resource otherwise.
        prefix_for_show = prerfix;
        prefix_for_show = prefix_for_show.replaceAll("\\[ИМЯ\\]", getString(
                MainApp.fsex.equals("male") ? R.string.sendings_activity_replace_viktor : R.string.sendings_activity_replace_masha));
        prefix_for_show = prefix_for_show.replaceAll("\\[ДАТА\\]", getString(R.string.sendings_activity_text_overview_default_date));
    }

    private void ElementsInit(){
        family_prefix = findViewById(R.id.for_family_prefix);
        flirt_prefix = findViewById(R.id.for_flirt_prefix);
        friend_prefix = findViewById(R.id.for_friend_prefix);
        coop_prefix = findViewById(R.id.for_coop_prefix);

        family_tv = findViewById(R.id.for_family_text);
        // The touch listener returns false so the EditText still handles the event itself, for
        // editing and scrolling, after TouchScroll adjusts how the parent intercepts touches.
        family_tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TouchScroll(v, event);
                return false;
            }
        });

        flirt_tv = findViewById(R.id.for_flirt_text);
        flirt_tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TouchScroll(v, event);
                return false;
            }
        });

        friend_tv = findViewById(R.id.for_friend_text);
        friend_tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TouchScroll(v, event);
                return false;
            }
        });

        coop_tv = findViewById(R.id.for_coop_text);
        coop_tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TouchScroll(v, event);
                return false;
            }
        });

        family_check = findViewById(R.id.check_family_text);
        // The check buttons show a preview with an OK button only, because prestart is false.
        family_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckText("family", false);
            }
        });

        flirt_check = findViewById(R.id.check_flirt_text);
        flirt_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckText("flirt", false);
            }
        });

        friend_check = findViewById(R.id.check_friend_text);
        friend_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckText("friend", false);
            }
        });

        coop_check = findViewById(R.id.check_coop_text);
        coop_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckText("coop", false);
            }
        });

        start_btn = findViewById(R.id.start_sendings_button);
        subscribe_btn = findViewById(R.id.subscribe_bt);
        subscribe_tv = findViewById(R.id.subscribe_tv);
        // Subscribers never see the subscribe text or button.
        if(MainApp.subs>0){HideSubscribe();}

        // When fresh_search is set or the intent asks for only_method, only the section matching
        // MainApp.method_key stays visible, and an unknown key leaves all four. LoadStats may hide
        // more sections later based on their counts.
        if(MainApp.fresh_search || getIntent().getBooleanExtra("only_method", false)){
            switch(MainApp.method_key) {
                case "family":
                    LinearLayout ler_f = findViewById(R.id.layout_for_flirt);
                    ler_f.setVisibility(View.GONE);
                    LinearLayout ler_fr = findViewById(R.id.layout_for_friend);
                    ler_fr.setVisibility(View.GONE);
                    LinearLayout ler_c = findViewById(R.id.layout_for_coop);
                    ler_c.setVisibility(View.GONE);
                    break;
                case "flirt":
                    LinearLayout ler_fa = findViewById(R.id.layout_for_family);
                    ler_fa.setVisibility(View.GONE);
                    LinearLayout ler_fr1 = findViewById(R.id.layout_for_friend);
                    ler_fr1.setVisibility(View.GONE);
                    LinearLayout ler_c1 = findViewById(R.id.layout_for_coop);
                    ler_c1.setVisibility(View.GONE);
                    break;
                case "friend":
                    LinearLayout ler_fa1 = findViewById(R.id.layout_for_family);
                    ler_fa1.setVisibility(View.GONE);
                    LinearLayout ler_f1 = findViewById(R.id.layout_for_flirt);
                    ler_f1.setVisibility(View.GONE);
                    LinearLayout ler_c11 = findViewById(R.id.layout_for_coop);
                    ler_c11.setVisibility(View.GONE);
                    break;
                case "coop":
                    LinearLayout ler_fa11 = findViewById(R.id.layout_for_family);
                    ler_fa11.setVisibility(View.GONE);
                    LinearLayout ler_f11 = findViewById(R.id.layout_for_flirt);
                    ler_f11.setVisibility(View.GONE);
                    LinearLayout ler_fr11 = findViewById(R.id.layout_for_friend);
                    ler_fr11.setVisibility(View.GONE);
                    break;
            }
        }

        dlg = new ProCheckFragment();
    }

    /**
     * Lets an edit box scroll its own content inside a scrolling parent. ACTION_MASK strips the
     * pointer-index bits, so multi-touch action codes still compare equal to ACTION_UP. The id
     * check limits this to the four text boxes.
     */
    private void TouchScroll(View v, MotionEvent event){
        if (v.getId() == R.id.for_family_text || v.getId() == R.id.for_flirt_text
                || v.getId() == R.id.for_friend_text || v.getId() == R.id.for_coop_text ) {
            // Запрещаем родителю перехватывать события Touch
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Говорим родителю, что он может перехватывать события Touch от нас
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
                v.getParent().requestDisallowInterceptTouchEvent(false); }
    }

    private void HideSubscribe(){
        subscribe_tv.setVisibility(View.GONE);
        subscribe_btn.setVisibility(View.GONE);
    }

    /**
     * Sends a GET to the "load_sending_stats" URL, and the result is handled in onPostExecute. An
     * empty reply shows the NO_INTERNET error and stops there.
     */
    private void LoadStats(){
        String url_show = MainApp.FormUrl("load_sending_stats");
        Log.w("MY", url_show);

        // The stats are shown once they arrive, so the screen does not wait for them.
        HttpGetRequest show = new HttpGetRequest() {
            @Override
            protected void onPostExecute(String next_json) {
                Log.w("MY", next_json);
                // A screen gone before the reply, as on a rotation, shows nothing.
                if (isDestroyed()) return;
                if (next_json.isEmpty()) { ErrorConnection("NO_INTERNET"); return; }
                try {
                    // A missing key gives "" from optString and 0 from optInt, so that section
                    // ends up hidden. If parsing fails, the fields keep their previous values,
                    // which at first are empty and zero, so every section hides and the
                    // empty-favourites alert appears.
                    JSONObject j = new JSONObject(next_json);
                    family_text = j.optString("family");
                    flirt_text = j.optString("flirt");
                    friend_text = j.optString("friend");
                    coop_text = j.optString("coop");

                    family_count = j.optInt("family_count");
                    flirt_count = j.optInt("flirt_count");
                    friend_count = j.optInt("friend_count");
                    coop_count = j.optInt("coop_count");
                } catch (JSONException e) {Log.w("MY", e.getMessage());}

                // Texts that begin with the name placeholder lose every "[ИМЯ], " occurrence, not
                // only the leading one; for example "[ИМЯ], hello" becomes "hello". The stripped
                // text is the baseline PreStartSendings compares against.
                if(family_text.startsWith("[ИМЯ]")){family_text = family_text.replace("[ИМЯ], ", "");}
                if(flirt_text.startsWith("[ИМЯ]")){flirt_text = flirt_text.replace("[ИМЯ], ", "");}
                if(friend_text.startsWith("[ИМЯ]")){friend_text = friend_text.replace("[ИМЯ], ", "");}
                if(coop_text.startsWith("[ИМЯ]")){coop_text = coop_text.replace("[ИМЯ], ", "");}

                // A text restored with the screen is the user's and stays.
                if (family_tv.length() == 0) family_tv.setText(family_text);
                if (flirt_tv.length() == 0) flirt_tv.setText(flirt_text);
                if (friend_tv.length() == 0) friend_tv.setText(friend_text);
                if (coop_tv.length() == 0) coop_tv.setText(coop_text);

                // A zero-count section is hidden together with its preview button.
                if(family_count==0){
                    LinearLayout ler_fa = findViewById(R.id.layout_for_family);
                    ler_fa.setVisibility(View.GONE);
                    family_check.setVisibility(View.GONE);
                }
                if(flirt_count==0){
                    LinearLayout ler_fl = findViewById(R.id.layout_for_flirt);
                    ler_fl.setVisibility(View.GONE);
                    flirt_check.setVisibility(View.GONE);
                }
                if(friend_count==0){
                    LinearLayout ler_fr = findViewById(R.id.layout_for_friend);
                    ler_fr.setVisibility(View.GONE);
                    friend_check.setVisibility(View.GONE);
                }
                if(coop_count==0){
                    LinearLayout ler_fc = findViewById(R.id.layout_for_coop);
                    ler_fc.setVisibility(View.GONE);
                    coop_check.setVisibility(View.GONE);
                }

                // With no section to send, the start button is hidden and a non-cancelable alert
                // appears whose only button opens StartMenuActivity and finishes this screen.
                // Start and subscribe get their listeners only in the other branch, so until stats
                // arrive, or when all counts are zero, pressing them does nothing.
                if(coop_count==0 && friend_count==0 && flirt_count==0 && family_count==0){
                    start_btn.setVisibility(View.GONE);

                    AlertDialog alertDialog = new AlertDialog.Builder(SendingsActivity.this)
                            .setCancelable(false).create();
                    alertDialog.setTitle(getString(R.string.sendings_activity_empty_favs_alert_title));
                    alertDialog.setMessage(getString(R.string.sendings_activity_empty_favs_alert_text));

                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.sendings_activity_empty_favs_alert_button),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Intent postActivityIntent = new Intent(getBaseContext(), StartMenuActivity.class);
                                    startActivity(postActivityIntent);
                                    finish();
                                }
                            });
                    alertDialog.show();
                }else{
                    start_btn.setOnClickListener(v -> PreStartSendings());
                    subscribe_btn.setOnClickListener(v -> Subscribe());
                }
            }
        };
        show.execute(url_show);
    } // LoadStats

    /**
     * Non-subscribers see the ProCheckFragment dialog and stay on this screen. Subscribers go on
     * to SendingsDoneActivity, and this screen is finished.
     */
    private void ProCheck(){
        if(MainApp.subs == 0){
            dlg.show(getSupportFragmentManager(), "dlg");
        }else {
            Intent postActivityIntent = new Intent(getBaseContext(), SendingsDoneActivity.class);
            startActivity(postActivityIntent);
            finish();
        }
    }

    /**
     * Checks sections in a fixed order: flirt, family, friend, coop. The first active section
     * whose box differs from its loaded text gets a preview with cancel and confirm buttons, and
     * confirming calls StartSending. Only that one preview is shown even if several were edited.
     * For example, with family and coop edited, only family is previewed. If nothing changed,
     * sending starts at once.
     */
    private void PreStartSendings(){
        if(flirt_count>0&&!flirt_text.equals(flirt_tv.getText().toString())){ CheckText("flirt", true); }
        else if(family_count>0&&!family_text.equals(family_tv.getText().toString())){ CheckText("family", true); }
        else if(friend_count>0&&!friend_text.equals(friend_tv.getText().toString())){ CheckText("friend", true); }
        else if(coop_count>0&&!coop_text.equals(coop_tv.getText().toString())){ CheckText("coop", true); }
        else{ StartSending(); }
    } // preStart

    /**
     * Reads all four boxes, including hidden ones, and turns real newlines into a literal
     * backslash-n. Each text and the raw prefix are then URL-encoded as UTF-8 inside the JSON. For
     * example "a" newline "b" becomes "a\nb" and then "a%5Cnb". It also sends the radio choices,
     * status 0 and the current VK access token.
     */
    private void StartSending(){
        String url_show = MainApp.FormUrl("update_sending_stats");

        JSONObject jsonObject = new JSONObject();
        family_text = family_tv.getText().toString();
        family_text = family_text.replace("\n", "\\n");
        flirt_text = flirt_tv.getText().toString();
        flirt_text = flirt_text.replace("\n", "\\n");
        friend_text = friend_tv.getText().toString();
        friend_text = friend_text.replace("\n", "\\n");
        coop_text = coop_tv.getText().toString();
        coop_text = coop_text.replace("\n", "\\n");

        try{
            jsonObject.put("prefix", URLEncoder.encode(prerfix, "utf-8") );
            jsonObject.put("family_text", URLEncoder.encode(family_text, "utf-8"));
            jsonObject.put("flirt_text", URLEncoder.encode(flirt_text, "utf-8"));
            jsonObject.put("friend_text", URLEncoder.encode(friend_text, "utf-8"));
            jsonObject.put("coop_text", URLEncoder.encode(coop_text, "utf-8"));
            jsonObject.put("askcheck", MainApp.askcheck);
            jsonObject.put("youcheck", MainApp.youcheck);
            jsonObject.put("status", 0);
            jsonObject.put("token", VKAccessToken.currentToken().accessToken);
        } catch(JSONException e){Log.w("MY 1", e.getMessage());}
        catch (UnsupportedEncodingException e) {Log.w("MY 2", e.getMessage());}
        String json = jsonObject.toString();

        HttpPostRequest postreq = new HttpPostRequest();
        try {
            // get() waits for the POST reply before continuing. The trimmed reply is parsed as an
            // integer into MainApp.status, and an empty reply shows the NO_INTERNET error and
            // returns before any dialog.
            String next_json = postreq.execute(url_show, json).get();
            if (next_json.isEmpty()) { ErrorConnection("NO_INTERNET"); return; }
            MainApp.status = Integer.parseInt(next_json.trim());
        }catch(InterruptedException e){Log.w("MY 3", "+" + e.getMessage());}
        catch(ExecutionException e){Log.w("MY 4", "+" + e.getMessage());}

        // The first-run flag lives in this activity's private preferences under the "first" string
        // resource. On the first run the flag is written synchronously with commit before a
        // one-time alert is shown, and its OK continues to ProCheck. Later runs go straight to
        // ProCheck.
        SharedPreferences sPref = getPreferences(Context.MODE_PRIVATE);
        int first = sPref.getInt(getString(R.string.first), 0);
        if(first>0){
            ProCheck();
        }else{
            SharedPreferences.Editor ed = sPref.edit();
            ed.putInt(getString(R.string.first), 1);
            ed.commit();

            AlertDialog alertDialog = new AlertDialog.Builder(SendingsActivity.this)
                    .setCancelable(false).create();
            alertDialog.setTitle(getString(R.string.sendings_activity_first_start_alert_title));
            alertDialog.setMessage(getString(R.string.sendings_activity_first_start_alert_text));

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ProCheck();
                        }
                    });
            alertDialog.show();
        }
    } // StartSending()

    /**
     * Builds the preview from the filled prefix, a newline and the chosen box's text; an unknown
     * key previews the prefix alone. The dialog is non-cancelable, so the user must press one of
     * its buttons.
     */
    private void CheckText(String key, boolean prestart){
        String text = prefix_for_show;
        switch(key){
            case "flirt":
                text+= "\n" + flirt_tv.getText().toString();
                break;
            case "family":
                text+= "\n" + family_tv.getText().toString();
                break;
            case "friend":
                text+= "\n" + friend_tv.getText().toString();
                break;
            case "coop":
                text+= "\n" + coop_tv.getText().toString();
                break;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(SendingsActivity.this)
                .setCancelable(false).create();
        alertDialog.setTitle(getString(R.string.sendings_activity_text_overview_alert_title));
        Pattern p = Pattern.compile("[ИМЯ]");
        Pattern p2 = Pattern.compile("[ДАТА]");
        if(p.matcher(text).find() || p2.matcher(text).find()){
            // Placeholders typed into the box are filled with the same sample name and date as the
            // prefix. The escaped brackets match them literally.
            text = text.replaceAll("\\[ИМЯ\\]", getString(
                    MainApp.fsex.equals("male") ? R.string.sendings_activity_replace_viktor : R.string.sendings_activity_replace_masha));
            text = text.replaceAll("\\[ДАТА\\]", getString(R.string.sendings_activity_text_overview_default_date));
        }
        alertDialog.setMessage(text);
        // For a plain preview a single OK just closes the dialog. For a pre-start preview the
        // negative button closes it, and the positive button closes it and calls StartSending.
        if(!prestart) {
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }else {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.sendings_activity_prestart_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.sendings_activity_prestart_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            StartSending();
                        }
                    });
        }
        alertDialog.show();
    }
}
