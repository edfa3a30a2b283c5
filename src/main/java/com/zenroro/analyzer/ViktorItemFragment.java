/*
 * Shows one item's name and preview message and, when the item is tapped, posts that name as JSON
 * to the "load_viktor_item" address from MainApp.FormUrl. The reply's fields are copied into
 * MainApp's static fields, and then the hosting activity is finished and SearchFormActivity is
 * opened. The text comes from the "message" and "name" arguments, which onCreate reads before
 * onViewCreated shows them. The host context must implement OnFragmentInteractionListener, or
 * onAttach throws; the listener is held only between onAttach and onDetach.
 */
package com.zenroro.analyzer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import org.json.JSONException;
import org.json.JSONObject;

public class ViktorItemFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String message;
    private String name;

    private OnFragmentInteractionListener mListener;


    private String mParam1;
    private String mParam2;

    public ViktorItemFragment() {
    }

    /**
     * Stores its two values under the keys "param1" and "param2"; the text shown on screen comes
     * from the keys "message" and "name", which onCreate reads.
     */
    public static ViktorItemFragment newInstance(String param1, String param2) {
        ViktorItemFragment fragment = new ViktorItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, message and name stay null, so both TextViews show empty text and a
        // tap posts a body with no "name" key.
        if (getArguments() != null) {
            message = getArguments().getString("message");
            name = getArguments().getString("name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // Passes false so the view is not attached to container here, because the fragment
        // framework adds the returned view itself.
        v = li.inflate(R.layout.fragment_viktor_item, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        TextView yale = v.findViewById(R.id.viktor_preview);
        yale.setText(message);
        TextView viktor = v.findViewById(R.id.viktor_name);
        viktor.setText(name);

        // The whole root view is the tap target, not just the two text fields.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcceptData(name);
            }
        });
    }

    private void AcceptData(String name) {
        String url =  MainApp.FormUrl("load_viktor_item");

        JSONObject json = new JSONObject();
        try {

            json.put("name", name);

        } catch (JSONException error) {
            Log.w("MY", error.getMessage());
        }
        String postData = json.toString();
        Log.w("My", postData);

        // The reply is handled once it arrives, so the tap does not wait for it. On failure the
        // response is empty, so the JSONObject constructor below throws and neither the MainApp
        // fields nor the navigation change.
        HttpPostRequest postRequest = new HttpPostRequest() {
            @Override
            protected void onPostExecute(String response) {
                Log.w("MYR", response);
                // An item gone before the reply has no screen to leave.
                if (!isAdded()) return;

                try{
                    // optString gives "" for a missing key, so a reply lacking, say, "mb_city"
                    // clears MainApp.city instead of keeping its old value.
                    JSONObject jo = new JSONObject(response);
                    MainApp.sex = jo.optString("sex");
                    MainApp.day = jo.optString("day");
                    MainApp.month = jo.optString("month");
                    MainApp.year = jo.optString("year");
                    MainApp.hours = jo.optString("mb_hours");
                    MainApp.minutes = jo.optString("mb_minutes");
                    MainApp.city = jo.optString("mb_city");
                    MainApp.GMT = jo.optString("mb_GMT");
                    MainApp.Lon = jo.optString("mb_lon");
                    MainApp.Lat = jo.optString("mb_lat");
                    MainApp.age_from = jo.optString("age_from");
                    MainApp.age_to = jo.optString("age_to");
                    MainApp.fsex = jo.optString("fsex");
                    MainApp.method_key = jo.optString("method_key");
                    // Finishes the current activity before opening the search form, so going back
                    // from the form does not return to this list.
                    getActivity().finish();
                    Intent te = new Intent(getActivity(), SearchFormActivity.class);
                    startActivity(te);
                }
                catch(JSONException error){
                    Log.w("MY", "JSON error in AcceptData in VictorItemFragment");
                }
            }
        };
        String[] arr=new String[2];
        arr[0] = url;
        arr[1] = postData;
        // The task takes the URL at index 0 and the JSON body at index 1.
        postRequest.execute(arr);


    }


    /**
     * Does nothing unless the fragment is attached, since mListener is null outside onAttach and
     * onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
