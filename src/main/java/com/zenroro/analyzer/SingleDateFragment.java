/*
 * Builds one dialog holding a date picker and two 24-hour time pickers from fragment_single_date.
 * On confirm it passes all three values to the host activity, which must implement both the date
 * and the time listener interfaces.
 */
package com.zenroro.analyzer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

/**
 * One date and a time range. The host gets the date through onDateSet, then each time through
 * onTimeSet with its picker, tagged "from" or "to".
 */
public class SingleDateFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_single_date, null);
        // The time pickers are found by their tags, and the same picker objects are passed to
        // onTimeSet so the host can tell from and to apart by tag.
        final DatePicker date = view.findViewById(R.id.sd_date);
        final TimePicker from = view.findViewWithTag("from");
        final TimePicker to = view.findViewWithTag("to");
        from.setIs24HourView(true);
        to.setIs24HourView(true);
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton("Установить", (dialog, which) -> {
                    ((DatePickerDialog.OnDateSetListener) getActivity())
                            .onDateSet(date, date.getYear(), date.getMonth(), date.getDayOfMonth());
                    TimePickerDialog.OnTimeSetListener host = (TimePickerDialog.OnTimeSetListener) getActivity();
                    host.onTimeSet(from, from.getHour(), from.getMinute());
                    host.onTimeSet(to, to.getHour(), to.getMinute());
                })
                .setNegativeButton("Отмена", null)
                .create();
    }
}
