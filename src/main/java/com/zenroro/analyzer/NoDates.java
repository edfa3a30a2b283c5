/*
 * Tells the user there are no dates, using the activity_no_dates layout that NoCandidates also
 * uses. Its one button opens StartMenuActivity and closes this screen.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NoDates extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_dates);
        Button no = findViewById(R.id.NoDatesButton);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Final();
            }
        });
        TextView tv = findViewById(R.id.main_tv);
        tv.setText(getString(R.string.no_dates_text));
        // The shared layout's new-search button is hidden here, so only the start-menu button
        // remains.
        Button button = findViewById(R.id.no_candidates_new_search);
        button.setVisibility(View.GONE);
    }

    private void Final(){
        Intent intent = new Intent(this, StartMenuActivity.class);
        startActivity(intent);
        finish();
    }
}
