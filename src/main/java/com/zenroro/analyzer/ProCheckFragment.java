/*
 * Dialog under the quick title that asks whether to go pro. Either button dismisses it, starts the
 * next screen and finishes the hosting activity. Yes leads to SettingsActivity; any other click
 * leads to SendingsDoneActivity.
 */
package com.zenroro.analyzer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;

public class ProCheckFragment extends DialogFragment implements View.OnClickListener {

    private BillingClient mBillingClient;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getText(R.string.sendings_progress_activity_quick_text));
        // Null parent, so the root's layout parameters from the XML are not applied.
        View view = inflater.inflate(R.layout.fragment_pro_check, null);
        view.findViewById(R.id.btnProCheckYes).setOnClickListener(this);
        view.findViewById(R.id.btnProCheckNo).setOnClickListener(this);
        TextView precheck = view.findViewById(R.id.pre_pro_check_title);
        return view;
    }

    @Override
    public void onClick(View v) {
        Log.w("MY", "Dialog 1: " + v.getId());
        int i = v.getId();
        // Any view other than btnProCheckYes, including btnProCheckNo, takes the else branch.
        if (i == R.id.btnProCheckYes) {
            dismiss();
            Intent intent = new Intent(getContext(), SettingsActivity.class);
            startActivity(intent);
            // The host activity is finished after the new screen starts, so Back does not return
            // to it.
            getActivity().finish();
        }
        else {
            dismiss();
            final Intent intent = new Intent(getContext(), SendingsDoneActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
