/*
 * Runs one HTTP GET on a fresh background thread and hands the outcome to a listener on the main
 * thread. getNetworkResponse opens the connection and reads either the success body or the error
 * body through readAll. It posts exactly one callback, whether the request completed or threw.
 * Each call starts its own thread, and no state is shared between requests.
 */
package com.renriria.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes HTTP GET requests off the main thread and answers on the main thread.
 */
class NetworkConnector {

    private static final int TIMEOUT_MILLIS = 10000;

    interface ResponseListener {
        /**
         * @param isSuccess true for a 2xx status
         * @param response  the body, or the error's message
         */
        void onResponse(boolean isSuccess, String response);
    }

    private NetworkConnector() {
    }

    static void getNetworkResponse(final String url, final ResponseListener listener) {
        // Created on the caller's thread but bound to the main looper, so callers on any thread
        // get their answer on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String response;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    int status = connection.getResponseCode();
                    // Only 200 to 299 counts as success; a 404 reads the error stream and reports
                    // false with that body.
                    success = status >= 200 && status < 300;
                    // getErrorStream can return null when there is no error body; readAll turns
                    // that into an empty string.
                    response = readAll(success ? connection.getInputStream() : connection.getErrorStream());
                } catch (Exception e) {
                    AdZoneLogger.sharedLogger().debug("NetworkConnector", "Request to " + url + " failed " + e);
                    // Any failure, including a connect or read timeout of TIMEOUT_MILLIS each,
                    // reports false with the exception's text as the response.
                    response = e.toString();
                } finally {
                    if (connection != null) {
                        // Runs on every path, including after an exception.
                        connection.disconnect();
                    }
                }

                // Copied into finals because the inner Runnable can only capture effectively final
                // locals.
                final boolean isSuccess = success;
                final String body = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed: the request still runs and its answer is
                        // dropped.
                        if (listener != null) {
                            listener.onResponse(isSuccess, body);
                        }
                    }
                });
            }
        }).start();
    }

    private static String readAll(InputStream stream) throws Exception {
        if (stream == null) {
            return "";
        }
        StringBuilder body = new StringBuilder();
        // Decodes as UTF-8 whatever charset the response declares.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        try {
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                body.append(buffer, 0, count);
            }
        } finally {
            // Closing the reader also closes the connection's stream, even when reading threw.
            reader.close();
        }
        return body.toString();
    }
}
