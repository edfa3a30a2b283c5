/*
 * Builds, for tests, the result Intent that ends a Facebook login as granted. It reads the
 * LoginClient.Request that the SDK placed in the login Intent and wraps a new AccessToken for that
 * request into a token result.
 */
package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.util.Collections;
import java.util.Date;

/**
 * Test helper: the result with which Facebook's login screen (its LoginFragment) answers a login
 * request, for a token granted.
 */
public final class FacebookLoginAnswer {

    private FacebookLoginAnswer() {
    }

    public static Intent granted(Intent loginRequest, String token, String userId) {
        LoginClient.Request request = loginRequest.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        // The token gets every permission the request asked for, with none declined or expired. It
        // is valid for one hour, 3600_000 ms after now.
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId,
                request.getPermissions(), Collections.emptyList(), Collections.emptyList(),
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600_000L), new Date(), null);
        Bundle result = new Bundle();
        result.putParcelable(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
        // The result Bundle is copied into the new Intent as extras, under RESULT_KEY.
        return new Intent().putExtras(result);
    }
}
