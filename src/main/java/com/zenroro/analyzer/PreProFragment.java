/*
 * Dialog that offers the pro option, with a title and text from string resources and two buttons.
 * Yes dismisses it and opens SettingsActivity; no only dismisses it.
 */
package com.zenroro.analyzer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;

public class PreProFragment extends DialogFragment implements View.OnClickListener {

    private BillingClient mBillingClient;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getText(R.string.sendings_progress_activity_quick_text));
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_prepro, null);
        view.findViewById(R.id.btnQuickYes).setOnClickListener(this);
        view.findViewById(R.id.btnQuickNo).setOnClickListener(this);
        TextView tv = view.findViewById(R.id.pre_pro_title);
        // Wrapping the resource text in a SpannableString keeps any styling spans the string
        // carries.
        SpannableString sf = new SpannableString(getText(R.string.sendings_progress_activity_pro_text));
        tv.setText(sf);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every click ends in dismiss(); only btnQuickYes also starts SettingsActivity.
        int i = v.getId();
        if (i == R.id.btnQuickYes) {
            dismiss();
            startActivity(new Intent(getContext(), SettingsActivity.class));
        }
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
