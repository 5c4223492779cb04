/*
 * A blocking GET wrapper around one OkHttpClient that every call shares, so it must not run on
 * Android's main thread.
 */
package util;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Plain GET requests that return the status code and the body text.
 */
public class HttpClient {

    private static final OkHttpClient client = new OkHttpClient();

    public static class Response {
        public final int statusCode;
        public final String body;

        Response(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }
    }

    public Response get(String url) throws IOException {
        try (okhttp3.Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-success status is returned, not thrown, and only a failed call raises
            // IOException. The body is read in full before try-with-resources closes the response.
            return new Response(response.code(), response.body() != null ? response.body().string() : null);
        }
    }
}
