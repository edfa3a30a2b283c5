package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    @Test
    public void theUpdateIsDownloadedAndAFileFailingTheSignatureCheckOpensNothing() throws Exception {
        StartMenuTest.profileFilled();
        App.backend.currentVersion = "5.9";
        StartMenuActivity menu = App.signIn("8201");
        App.press(App.alert(), DialogInterface.BUTTON_NEUTRAL);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateActivity update = App.open(menu, UpdateActivity.class);

        DownloadManager downloads = (DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        assertEquals(1, shadow.getRequestCount());
        Field ref = UpdateActivity.class.getDeclaredField("ref");
        ref.setAccessible(true);
        DownloadManager.Request request = shadow.getRequest(ref.getLong(update));
        assertEquals("https://updates.example/apk/ls59.apk", shadowOf(request).getUri().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        update.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("an unsigned file opens no installer", shadowOf(update).getNextStartedActivity());
    }

    @Test
    public void anUncaughtErrorOpensTheErrorScreenWhichRestarts() throws Exception {
        StartMenuTest.profileFilled();
        StartMenuActivity menu = App.signIn("8202");
        Thread failing = new Thread(() -> {
            throw new IllegalStateException("сбой для проверки");
        });
        failing.start();
        failing.join();

        ErrorActivity error = App.open(menu, ErrorActivity.class);
        assertTrue(menu.isFinishing());
        assertTrue(((TextView) error.findViewById(R.id.error1)).getText().toString()
                .contains("IllegalStateException: сбой для проверки"));
        error.findViewById(R.id.buttonErrorStart).performClick();
        App.open(error, MainActivity.class);
    }

    @Test
    public void theMenuOpensTheStartOrTheLogOfTheLastSearch() throws Exception {
        App.readyToSearch("8203");
        SearchActionActivity search = App.search();
        shadowOf(search).clickMenuItem(R.id.log);
        LogActivity log = App.open(search, LogActivity.class);
        String shown = ((TextView) ((ViewGroup) log.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.startsWith("15.6.1993 (10:00-14:59; )\n"));
        assertEquals(12, shown.split("\n").length);

        shadowOf(log).clickMenuItem(R.id.start);
        App.open(log, StartMenuActivity.class);
    }

    @Test
    public void noConnectionShowsItsFlagAndRestartsTheApp() {
        String[][] flags = {{"NO_INTERNET", "Нет подключения к интернету."}, {"VK_DOWN", "VK не отвечает. Попробуйте позже."},
                {"SERVER_DOWN", "Сервер не отвечает. Попробуйте позже."}, {"OTHER", "OTHER"}};
        for (String[] flag : flags) {
            NoConnectionActivity screen = Robolectric.buildActivity(NoConnectionActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), NoConnectionActivity.class).putExtra("flag", flag[0])).setup().get();
            assertEquals(flag[1], ((TextView) screen.findViewById(R.id.no_connection_tv)).getText().toString());
            screen.findViewById(R.id.button3).performClick();
            App.open(screen, MainActivity.class);
        }
    }

    @Test
    public void aRecreatedScreenGetsMainAppsValuesBack() throws Exception {
        App.readyToSearch("8204");
        MainApp.sd_flag = false;
        ActivityController<SearchFormActivity> form = Robolectric.buildActivity(SearchFormActivity.class).setup();
        Bundle saved = new Bundle();
        form.saveInstanceState(saved).pause().stop().destroy();
        App.fresh();

        Robolectric.buildActivity(SearchFormActivity.class).create(saved).start().restoreInstanceState(saved).resume();
        assertEquals("8204", MainApp.uid);
        assertEquals("1990", MainApp.year);
        assertEquals("male", MainApp.fsex);
        assertEquals(1, MainApp.fcoid);
        assertEquals("family", MainApp.method_key);
    }
}
