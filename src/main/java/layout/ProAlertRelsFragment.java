/*
 * Shows a titled dialog with resource text and two buttons, both handled by this fragment's
 * onClick. Yes closes the dialog, opens SettingsActivity and finishes the hosting activity; No
 * only closes it.
 */
package layout;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenroro.analyzer.R;
import com.zenroro.analyzer.SettingsActivity;

public class ProAlertRelsFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setTitle(getText(R.string.pro_alert_rels_fragment_title));
        // Inflated with no parent, so the layout's root sizing is not resolved against a
        // container; the dialog window hosts the view instead.
        View v = inflater.inflate(R.layout.fragment_pro_alert_rels, null);
        v.findViewById(R.id.proAlertRelsYes).setOnClickListener(this);
        v.findViewById(R.id.proAlertRelsNo).setOnClickListener(this);
        TextView textView = v.findViewById(R.id.pro_alert_rels_text);
        // Wrapping in SpannableString keeps any styling spans carried by the resource text.
        textView.setText(new SpannableString(getText(R.string.pro_alert_rels_fragment_text)));

        return v;
    }
    @Override
    public void onClick(View v) {
        Log.w("MY", "Dialog 1: " + v.getId());
        // Only the two buttons register this listener, so every non-Yes click is No.
        if (v.getId() == R.id.proAlertRelsYes) {
            Intent intent;
            dismiss();
            intent = new Intent(getContext(), SettingsActivity.class);
            // Finishing the host removes it from the back stack, so Back from settings skips it.
            startActivity(intent);
            (getActivity()).finish();


        }
        else {
            dismiss();
        }
    }
    @Override
    public void onDismiss(DialogInterface d) {
        // Only delegates to the default dismiss handling.
        super.onDismiss(d);
    }
}
