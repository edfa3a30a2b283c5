/*
 * Everything is set up in onCreate: it binds buttonSearchFinish to Final and fills new_search_text
 * before the screen is shown.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shown when a search finishes. The button opens SendingsActivity with only_method set and
 * closes this screen.
 */
public class SearchFinish extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_finish);
        Button ok = findViewById(R.id.buttonSearchFinish);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Final();
            }
        });
        NewSearchInit();
    }

    private void Final(){
        Intent intent = new Intent(this, SendingsActivity.class);
        // SendingsActivity gets only_method as a boolean extra, and this screen only ever sends
        // true.
        intent.putExtra("only_method", true);
        startActivity(intent);
        finish();
    }

    private void NewSearchInit(){
       TextView tv = findViewById(R.id.new_search_text);
       tv.setText(getString(R.string.search_finish_new_search_text_all));
       // Made visible explicitly, so the text shows whatever visibility the layout gives it.
       tv.setVisibility(View.VISIBLE);
    }
}
