/*
 * Performs one HTTP request off the main thread and returns the whole reply body as a UTF-8
 * string, with every I/O failure reduced to an empty result. doInBackground opens the connection,
 * calls send as the hook where a subclass writes a request body, then reads the reply;
 * HttpPostRequest overrides send.
 */
package com.zenroro.analyzer;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GET strings[0]; the result is the reply's body, or "" when the request fails.
 */
public class HttpGetRequest extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... strings) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(strings[0]).openConnection();
            // Connecting may take up to 10 s and each read up to 60 s; a timeout throws
            // SocketTimeoutException, an IOException, so the result is "".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            send(connection, strings);
            // For error statuses (400 and up) getInputStream throws an IOException, so such
            // replies also end as "".
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream; the bytes are collected whole before
                // decoding, so a multi-byte character split across two reads stays intact.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString(StandardCharsets.UTF_8.name());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.w("MY", getClass().getSimpleName() + " " + strings[0] + ": " + e);
            return "";
        }
    }

    /** What goes with the request before its reply is read: nothing for a GET. */
    void send(HttpURLConnection connection, String... strings) throws IOException {
    }
}
