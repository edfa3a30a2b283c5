package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startAsksVkForTheSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VKServiceActivity.class.getName(), signIn.getComponent().getClassName());
    }
}
