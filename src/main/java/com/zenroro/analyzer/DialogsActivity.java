/*
 * Opens VK's messages page in whatever app handles the view intent, then finishes at once without
 * showing a screen of its own.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the user's VK dialogs page.
 */
public class DialogsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vk.com/im")));
        // Finishing right away means Back from the VK page does not land on this empty activity.
        finish();
    }
}
