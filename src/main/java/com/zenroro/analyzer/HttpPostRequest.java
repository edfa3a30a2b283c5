package com.zenroro.analyzer;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POST the JSON body strings[1] to strings[0]; the result is the reply's body, or "" when the
 * request fails.
 */
public class HttpPostRequest extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... strings) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(strings[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(strings[1].getBytes(StandardCharsets.UTF_8));
            }
            return HttpGetRequest.readBody(connection);
        } catch (IOException e) {
            Log.w("MY", "POST " + strings[0] + ": " + e);
            return "";
        }
    }
}
