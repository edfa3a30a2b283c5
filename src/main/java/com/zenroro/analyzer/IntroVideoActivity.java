/*
 * Plays a video whose address comes from string resources and leaves for MainActivity through one
 * shared exit, reached either when playback ends or when the skip control is pressed.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the intro video, then goes on to MainActivity when it ends or is skipped.
 */
public class IntroVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_video);
        VideoView video = findViewById(R.id.intro_video);
        // Both listeners are set before playback starts, so an early completion still reaches
        // Finish.
        video.setOnCompletionListener(player -> Finish());
        findViewById(R.id.intro_skip).setOnClickListener(v -> Finish());
        video.setVideoURI(Uri.parse(getString(R.string.intro_video_url)));
        video.start();
    }

    private void Finish() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing drops the intro from the back stack, so Back from MainActivity does not replay
        // it.
        finish();
    }
}
