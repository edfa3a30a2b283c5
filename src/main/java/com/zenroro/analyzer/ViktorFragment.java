/*
 * Asks for a name for the data being saved: the yes button passes the entered text to the host
 * MethodActivity's save method and closes the dialog, and any other click just closes it.
 */
package com.zenroro.analyzer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class ViktorFragment extends DialogFragment implements View.OnClickListener{

    TextView name_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle("Введине название для сохраняемых данных");
        View v = inflater.inflate(R.layout.fragment_viktor, container, false);

        v.findViewById(R.id.viktor_yes).setOnClickListener(this);
        v.findViewById(R.id.viktor_no).setOnClickListener(this);

        name_view = v.findViewById(R.id.viktor_for_name);

        return v;
    }

    @Override
    public void onClick(View view){

        if (view.getId() == R.id.viktor_yes) {
            ((MethodActivity)getActivity()).SaveViktorData(name_view.getText().toString());
            dismiss();
        } else {
            dismiss();
        }
    }
}
