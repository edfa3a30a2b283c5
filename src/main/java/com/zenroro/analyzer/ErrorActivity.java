/*
 * Shows the text passed in the "uncaughtException" extra, and a button that starts MainActivity
 * and closes this screen.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen also sets the process-wide default handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, ErrorActivity.class));
        setContentView(R.layout.activity_error);

        // If the extra is missing, this is null, and setText then shows empty text.
        String error = getIntent().getStringExtra("uncaughtException");
        TextView errorText = findViewById(R.id.error1);
        errorText.setText(error);

        Button but = findViewById(R.id.buttonErrorStart);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { Final();  }
        });
    }

    private void Final() {
        Intent settingsIntent = new Intent(this, MainActivity.class);
        startActivity(settingsIntent);
        // Finishing means Back from MainActivity does not return to the error screen.
        finish();
    }

}
