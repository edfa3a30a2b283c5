package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vk.sdk.VKServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    @Test
    public void startAsksVkForTheSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VKServiceActivity.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void signInKeepsTheUserAndOpensTheStartMenu() {
        StartMenuActivity menu = App.signIn("7001");

        assertEquals("7001", MainApp.uid);
        assertTrue(menu.findViewById(R.id.btnSearch).isShown());
    }

    @Test
    public void aKeptSessionSkipsTheSignIn() {
        App.signIn("7007");
        MainApp.uid = "";

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.open(again, StartMenuActivity.class);
        assertEquals("7007", MainApp.uid);
    }
}
