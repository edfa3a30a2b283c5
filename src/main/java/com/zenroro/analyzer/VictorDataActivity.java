package com.zenroro.analyzer;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the load_expert_data reply, one ViktorItemFragment per array element, in array order.
 */
public class VictorDataActivity extends BaseActivity implements ViktorItemFragment.OnFragmentInteractionListener {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_victor_data);

        fragmentManager = getSupportFragmentManager();

        // A recreated screen gets its items back from the fragment manager.
        if (fragmentManager.getFragments().isEmpty()) LoadData();

    }

    private void LoadData(){

        String link = MainApp.FormUrl("load_expert_data");
        Log.w("MY", link);
        // The reply is handled once it arrives, so the screen does not wait for it. On failure
        // txt_result is "", the JSONArray parse throws, and the screen stays empty.
        HttpGetRequest httpGetRequest = new HttpGetRequest() {
            @Override
            protected void onPostExecute(String txt_result) {
                Log.w("MY_RES", txt_result);
                // A screen already saved, as on a rotation, takes no items: the new one loads them.
                if (fragmentManager.isStateSaved()) return;

                try{
                    // Each element needs name, age_from and age_to. A missing key stops the loop, but
                    // items already committed stay.
                    JSONArray jsonArray = new JSONArray(txt_result);
                    if (jsonArray.length()!=0){
                        for (int i = 0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String name = jsonObject.getString("name");
                            // For example, age_from 20 and age_to 30 give "{20-30}", passed as "message".
                            String age = "{"+jsonObject.getString("age_from")+"-"+jsonObject.getString("age_to")+"}";

                            Log.w("MY",name+" "+age);

                            // Each item gets its own transaction, and add appends it to viktor_for_items.
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            ViktorItemFragment viktorItemFragment = new ViktorItemFragment();
                            Bundle args = new Bundle();
                            args.putString("name",name);
                            args.putString("message",age);
                            viktorItemFragment.setArguments(args);
                            fragmentTransaction.add(R.id.viktor_for_items, viktorItemFragment);
                            fragmentTransaction.commit();
                        }

                    }
                } catch (JSONException je){
                    Log.w("MY","JSON error in ExpertData->LoadData");
                }
            }
        };
        httpGetRequest.execute(link);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
