/*
 * Shows a date picker opened on today's date and hands the chosen date straight to the host
 * activity's onDateSet, with no handling of its own.
 */
package com.zenroro.analyzer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date dialog whose result goes to the host activity, which must implement OnDateSetListener.
 */
public class DatePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // The cast fails with ClassCastException when the host does not implement the listener;
        // Calendar's zero-based month is what the dialog expects.
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }
}
