package com.zenroro.analyzer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shown when no candidates are found. It reuses the activity_no_dates layout with its own title
 * text. Its buttons start a new search or return to the start menu, and close this screen.
 */
public class NoCandidates extends BaseActivity {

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
        Button search = findViewById(R.id.no_candidates_new_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), SearchFormActivity.class));
                finish();
            }
        });
        NewSearchInit();
    }

    private void Final(){
        Intent intent = new Intent(this, StartMenuActivity.class);
        startActivity(intent);
        finish();
    }

    private void NewSearchInit(){
        TextView tv = findViewById(R.id.main_tv);
        tv.setText(getString(R.string.no_candidate_activity_title_country));
        tv.setVisibility(View.VISIBLE);
    }
}
