/*
 * Turns the GET task into a JSON POST by overriding send, which runs before the parent reads the
 * reply. Callers must pass both the address and the body.
 */
package com.zenroro.analyzer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * POST the JSON body strings[1] to strings[0]; the result is the reply's body, or "" when the
 * request fails.
 */
public class HttpPostRequest extends HttpGetRequest {

    @Override
    void send(HttpURLConnection connection, String... strings) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Closing the output stream completes the body before the parent asks for the reply with
        // getInputStream.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(strings[1].getBytes(StandardCharsets.UTF_8));
        }
    }
}
