package com.zenroro.analyzer;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as the README's start command runs it: the stand-ins up, MainActivity
 * launched, VK's sign-in answered for the user given by -Duid (default 1), and what the start
 * menu shows printed. Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        App.fresh();
        StartMenuActivity menu = App.signIn(System.getProperty("uid", "1"));
        System.out.println("== " + menu.getTitle() + " (signed in as VK user " + MainApp.uid + ")");
        print((ViewGroup) menu.findViewById(android.R.id.content));
        System.out.println("next screen: " + shadowOf(menu).peekNextStartedActivity().getComponent().getShortClassName());
    }

    private static void print(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof ViewGroup) {
                print((ViewGroup) view);
            } else if (view.isShown() && view instanceof TextView) {
                System.out.println((view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
            }
        }
    }
}
