/*
 * Decides at launch whether a VK session exists: if one does, it goes on at once; otherwise it
 * starts VK's login, whose answer comes back through onActivityResult. Both paths meet in
 * toStartMenu, which stores the user's id in MainApp.uid before any backend address is formed.
 */
package com.zenroro.analyzer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

/**
 * The launcher: signs in with VK (the kept session, else VK's login), keeps the user's id and
 * opens the start menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (VKSdk.isLoggedIn()) {
            toStartMenu();
        } else {
            VKSdk.login(this, VKScope.FRIENDS, VKScope.PHOTOS, VKScope.MESSAGES, VKScope.OFFLINE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns false for results that are not its login's, and only
        // those are passed on to super.
        boolean handled = VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken token) {
                toStartMenu();
            }

            @Override
            public void onError(VKError error) {
                // A login error closes the launcher without ever reaching the start menu.
                finish();
            }
        });
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void toStartMenu() {
        // currentToken is set on both paths that lead here; FormUrl appends this id to every
        // backend address, so it must be stored before the start menu makes any request.
        MainApp.uid = VKAccessToken.currentToken().userId;
        startActivity(new Intent(this, StartMenuActivity.class));
        finish();
    }
}
