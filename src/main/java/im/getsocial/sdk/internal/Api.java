/*
 * Sends named calls to the backend as JSON over HTTP and hands each reply to a success or failure
 * callback. call serializes the body and reads the device id on the caller's thread, and only then
 * queues the request; success may receive any parsed JSON value. body builds request maps from
 * alternating keys and values, and done turns a CompletionCallback into a success callback that
 * ignores the reply.
 */
package im.getsocial.sdk.internal;

import im.getsocial.sdk.Callback;
import im.getsocial.sdk.CompletionCallback;
import im.getsocial.sdk.FailureCallback;
import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.GetSocialError;
import im.getsocial.sdk.internal.common.errors.ErrorMapper;
import im.getsocial.sdk.json.serializer.Getson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Posts each call to the backend at the system property im.getsocial.sdk.api, in call order on one
 * background thread, where the callbacks are called too.
 */
public final class Api {
    public static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();

    public static void call(String name, Object body, Callback<Object> success, FailureCallback failure) {
        // This runs before queueing, so later changes to the body object do not reach the request.
        String json = String.valueOf(Getson.toJson(body));
        String device = GetSocial.Device.getIdentifier();
        QUEUE.execute(() -> {
            Object answer;
            try {
                String base = base();
                // The property is read on each call, so clearing it makes each later call fail
                // with code -1 through the catch.
                if (base == null) {
                    throw new IllegalStateException("No backend: im.getsocial.sdk.api is not set");
                }
                HttpURLConnection http = (HttpURLConnection) new URL(base + "/" + name).openConnection();
                http.setDoOutput(true);
                http.setRequestProperty("X-Device", device);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                // A status of 400 or above reads the error stream as a JSON object with code and
                // message; any other shape throws and ends as a code -1 failure.
                boolean failed = http.getResponseCode() >= 400;
                try (InputStream in = failed ? http.getErrorStream() : http.getInputStream()) {
                    answer = new JSONTokener(new String(in.readAllBytes(), StandardCharsets.UTF_8)).nextValue();
                }
                if (failed) {
                    JSONObject error = (JSONObject) answer;
                    failure.onFailure(new GetSocialError(error.optInt("code"), error.optString("message")));
                    return;
                }
            } catch (Exception e) {
                failure.onFailure(ErrorMapper.fromException(e));
                return;
            }
            // JSONObject.NULL, which a reply body of null parses to, arrives as Java null.
            success.onSuccess(answer == JSONObject.NULL ? null : answer);
        });
    }

    public static String base() {
        return System.getProperty("im.getsocial.sdk.api");
    }

    public static Callback<Object> done(CompletionCallback callback) {
        return answer -> callback.onSuccess();
    }

    /**
     * Pairs are taken two at a time, so body("a", 1) gives {a=1}; each key must be a String.
     */
    public static Map<String, Object> body(Object... keysAndValues) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }
}
