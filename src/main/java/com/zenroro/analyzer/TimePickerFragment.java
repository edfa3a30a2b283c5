/*
 * Shows a 24-hour time picker inside an AlertDialog, preset from MainApp.hours and MainApp.minutes
 * when both are set. The host activity must implement TimePickerDialog.OnTimeSetListener: onAttach
 * stores it, the positive button hands it the chosen hour and minute, and onDetach clears it.
 */
package com.zenroro.analyzer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

/**
 * Диалог выбора времени
 */

public class TimePickerFragment extends DialogFragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached to its host.
     */
    private TimePickerDialog.OnTimeSetListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.time_picker,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final TimePicker picker = view.findViewById(R.id.timePicker);
        picker.setIs24HourView(true);

        // Задаем ранее сохраненное время
        if (!MainApp.hours.isEmpty() && !MainApp.minutes.isEmpty()){
            // setHour and setMinute exist from API 23 on; older releases use setCurrentHour and
            // setCurrentMinute, which take an Integer.
            if (Build.VERSION.SDK_INT >= 23){
                // The strings are parsed as decimal, so "07" and "5" become 7 and 5.
                picker.setHour(Integer.parseInt(MainApp.hours));
                picker.setMinute(Integer.parseInt(MainApp.minutes));
            } else {
                picker.setCurrentHour(Integer.parseInt(MainApp.hours));
                picker.setCurrentMinute(Integer.parseInt(MainApp.minutes));
            }
        }

        builder.setPositiveButton("Установить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int hours,minutes;
                        if (Build.VERSION.SDK_INT >= 23) {
                            hours = picker.getHour();
                            minutes = picker.getMinute();
                        } else {
                            hours = picker.getCurrentHour();
                            minutes = picker.getCurrentMinute();
                        }
                        // The picker itself is passed as the view, so the listener receives the
                        // TimePicker rather than a TimePickerDialog.
                        mListener.onTimeSet(picker, hours, minutes);
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });

        //Кастомизация заголовка
        TextView picker_title = new TextView(getContext());
        // Padding is given in pixels, while the text size below is in dp.
        picker_title.setPadding(10,10,10,10);
        picker_title.setGravity(Gravity.CENTER);
        picker_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        picker_title.setText(R.string.enter_time_title);
        builder.setCustomTitle(picker_title);

        //Установка надписи
        TextView tvCaption = view.findViewById(R.id.tvCaption);
        tvCaption.setText(R.string.enter_date_caption);

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that is not a listener fails at attach time with IllegalStateException, before
        // any dialog is built.
        if (context instanceof TimePickerDialog.OnTimeSetListener) {
            mListener = (TimePickerDialog.OnTimeSetListener) getActivity();
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
