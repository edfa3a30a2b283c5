/*
 * Displays the whole text of the search log file from app-private storage in a single TextView
 * built in code, with no layout resource.
 */
package com.zenroro.analyzer;

import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shows the log of the last search's dates, MainApp.filename.
 */
public class LogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        try {
            // The file is read whole into memory and decoded as UTF-8.
            text.setText(new String(Files.readAllBytes(new File(getFilesDir(), MainApp.filename).toPath()),
                    StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A missing or unreadable file leaves the view empty instead of failing the screen.
            text.setText("");
        }
        setContentView(text);
    }
}
