/*
 * Runs a three-page welcome walkthrough in which Page, from 0 to 2, chooses the title, the text,
 * the highlighted dot and which buttons are visible. ContentApply redraws all of these from Page
 * after every change. Page moves with horizontal swipes on the root layout and with the Back and
 * Next buttons. Next on the last page, Done and Video each open another activity and finish this
 * one. Page is saved under "intro_page" and reapplied after a restore, and ContentInit must run
 * before ContentApply because ContentApply uses the button fields it sets.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Every path that changes it keeps it between 0 and 2, which are the only values ContentApply
     * has a case for.
     */
    private int Page = 0;
    /**
     * The x of the last ACTION_DOWN, compared with the x at ACTION_UP to find the swipe direction.
     */
    private float fromPosition;
    private Button btnNext, btnBack, btn_done, btn_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        ConstraintLayout layout = findViewById(R.id.welcom_layout);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TouchMove(event);
                // Returning true consumes ACTION_DOWN, which is what makes the layout receive the
                // matching ACTION_UP.
                return true;
            }
        });

        ContentInit();
        ContentApply();
    }


    private void TouchMove(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fromPosition = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float toPosition = event.getX();
                // Any distance counts, with no threshold: a finger going from x=300 to x=100
                // advances one page, the reverse goes back one, and an equal x, such as a plain
                // tap, changes nothing.
                if (fromPosition > toPosition) {
                    // Swiping forward on the last page does nothing, unlike Next, which leaves the
                    // walkthrough.
                    if (Page < 2) {
                        Page++;
                        ContentApply();
                    }
                } else if (fromPosition < toPosition) {
                    if (Page > 0) {
                        Page--;
                        ContentApply();
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("intro_page", Page);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt falls back to 0 if the key is absent; this runs after onCreate, so the screen is
        // redrawn for the restored page.
        Page = savedInstanceState.getInt("intro_page");
        ContentApply();
    }

    private void ContentInit() {
        btnBack = findViewById(R.id.btn_welcome_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps at 0, although the Back button is hidden on page 0 anyway.
                Page = Page - 1 < 0 ? 0 : Page - 1;
                ContentApply();
            }
        });

        btnNext = findViewById(R.id.btn_welcome_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 2 Next is hidden, so this branch is reached only if Page is already at 2
                // when the button is tapped.
                if (Page >= 2) {
                    Finish();
                } else {
                    Page++;
                    ContentApply();
                }
            }
        });

        btn_done = findViewById(R.id.btn_welcome_done);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Finish();
            }
        });

        btn_video = findViewById(R.id.btn_welcome_video);
        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Video();
            }
        });
    }

    private void ContentApply() {
        // Resets every dot to ButtonMain first, so only the current page's dot ends up tinted
        // RadioButton; moving from page 1 to page 2 recolours dot 2 back and then tints dot 3.
        ApplyColorDots();
        String step_title = "", text = "";
        // A placeholder that each of the three cases replaces with that step's dot view.
        ImageView dot = new ImageView(this);
        switch (Page) {
            case 0:
                step_title = getResources().getText(R.string.welcome_activity_step_title_1).toString();
                text = getResources().getText(R.string.welcome_activity_step_1).toString();
                dot = findViewById(R.id.dot_step1);

                btnNext.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.GONE);
                btn_video.setVisibility(View.GONE);
                btn_done.setVisibility(View.GONE);
                break;
            case 1:
                step_title = getResources().getText(R.string.welcome_activity_step_title_2).toString();
                text = getResources().getText(R.string.welcome_activity_step_2).toString();
                dot = findViewById(R.id.dot_step2);

                btnNext.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.VISIBLE);
                btn_video.setVisibility(View.GONE);
                btn_done.setVisibility(View.GONE);
                break;
            case 2:
                step_title = getResources().getText(R.string.welcome_activity_step_title_3).toString();
                text = getResources().getText(R.string.welcome_activity_step_3).toString();
                dot = findViewById(R.id.dot_step3);

                btnNext.setVisibility(View.GONE);
                btnBack.setVisibility(View.VISIBLE);
                btn_video.setVisibility(View.VISIBLE);
                btn_done.setVisibility(View.VISIBLE);
                break;
        }
        ((TextView) findViewById(R.id.welcome_step_title)).setText(step_title);
        ((TextView) findViewById(R.id.welcome_step_text)).setText(text);
        // MULTIPLY blends the colour into the dot's drawable, tinting it.
        dot.getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.RadioButton), PorterDuff.Mode.MULTIPLY);
    }

    private void ApplyColorDots() {
        ((ImageView) findViewById(R.id.dot_step1)).getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.ButtonMain), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.dot_step2)).getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.ButtonMain), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.dot_step3)).getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.ButtonMain), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Finishing after the start means pressing back in MainActivity does not return to the
     * walkthrough.
     */
    private void Finish() {
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Like Finish, but opens IntroVideoActivity instead of MainActivity.
     */
    private void Video() {
        startActivity(new Intent(WelcomeActivity.this, IntroVideoActivity.class));
        finish();
    }
}
