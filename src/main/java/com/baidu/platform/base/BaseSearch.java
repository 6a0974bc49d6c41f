package com.baidu.platform.base;

import android.os.Handler;
import android.os.Looper;

import com.baidu.platform.core.suggestion.SuggestionRequest;
import com.baidu.platform.core.suggestion.SuggestionTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a search's request to the search server off the main thread and hands the answer (null
 * when none came) to the task of that request on the main thread. The server's address, such as
 * {@code http://127.0.0.1:8080}, is read from the system property {@link #SERVER_PROPERTY}.
 */
public abstract class BaseSearch {

    /**
     * Read again on every sendRequest, so a changed property applies to the next request.
     */
    public static final String SERVER_PROPERTY = "baidu.search.server";

    protected SuggestionTask task;

    /**
     * @return false when there is no task or no server address to send to
     */
    protected boolean sendRequest(SuggestionRequest request) {
        // Read once into a final local so the posted callback uses the task present at send time,
        // even if the field changes meanwhile.
        final SuggestionTask current = task;
        String server = System.getProperty(SERVER_PROPERTY);
        if (current == null || server == null || server.isEmpty()) {
            return false;
        }
        // The URL is built on the calling thread, before the worker starts.
        final String url = request.toUrl(server);
        // Bound to the main looper, so the answer reaches the task on the main thread whichever
        // thread called sendRequest.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                // fetch blocks on the network, hence the separate thread; it never throws an
                // IOException but returns null instead.
                final String answer = fetch(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so the task's callback may touch views.
                        current.onResponse(answer);
                    }
                });
            }
        }, "BaseSearch");
        // A daemon thread does not keep the JVM from exiting while a request is pending.
        sender.setDaemon(true);
        sender.start();
        // True means only that a send was started; the outcome, a null answer included, arrives
        // through the task.
        return true;
    }

    private static String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Milliseconds: 5 s to connect, 10 s per read. A timeout is an IOException and yields
            // null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // Any status other than 200 is treated like no answer.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every return path, the null ones included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
