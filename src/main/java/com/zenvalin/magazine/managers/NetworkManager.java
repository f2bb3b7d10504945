/*
 * HTTP client for the server at AppConfiguration.getServerUrl(). get and post queue a request on a
 * cached thread pool, read the whole response as UTF-8 text, and post onResponse or onFailure back
 * to the main looper, so callbacks may touch views. purchaseVerification packs store transactions
 * into a JSON body for purchases/verify. download instead blocks the calling thread and writes
 * through a .part file, and any status of 400 or above becomes an IOException.
 */
package com.zenvalin.magazine.managers;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the content server: requests run on a background thread, results come on the main thread.
 */
public class NetworkManager {

    public interface ResponseCallback {
        void onResponse(String body);
        void onFailure(Throwable error);
    }

    public interface PurchaseVerificationCallback {
        void onPurchasesVerificationResponse();
        void onPurchasesVerificationFailure(Throwable error);
    }

    /**
     * Holds product_id, order_id and token for each transaction in the given order; an entry whose
     * JSON put fails is logged and skipped.
     */
    public static class PurchasesVerificationPayload {
        private final JSONArray purchases = new JSONArray();

        public PurchasesVerificationPayload(List<TransactionDetails> transactions) {
            for (TransactionDetails details : transactions) {
                PurchaseData data = details.purchaseInfo.purchaseData;
                try {
                    purchases.put(new JSONObject().put("product_id", data.productId)
                            .put("order_id", data.orderId).put("token", data.purchaseToken));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static NetworkManager instance;

    /**
     * Cached pool: each request gets an idle or new thread, so simultaneous calls do not wait on
     * each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread made the
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void get(String path, Map<String, String> params, ResponseCallback callback) {
        // Builds path?key=value& with values URL-encoded and keys as given; a trailing & or a lone
        // ? stays, so path "issues" with {id: "a b"} gives "issues?id=a%20b&".
        StringBuilder query = new StringBuilder(path).append('?');
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(param.getKey()).append('=').append(Uri.encode(param.getValue())).append('&');
        }
        request(query.toString(), null, callback);
    }

    public void post(String path, JSONObject body, ResponseCallback callback) {
        // Passing a body makes open write it as JSON, which turns the connection into a POST.
        request(path, body.toString(), callback);
    }

    public void purchaseVerification(PurchasesVerificationPayload payload, final PurchaseVerificationCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // If building the body fails, it is still posted with whatever keys were set.
            body.put("app_id", AppConfiguration.appID()).put("user_id", AppConfiguration.getUserId())
                    .put("purchases", payload.purchases);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("purchases/verify", body, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                callback.onPurchasesVerificationResponse();
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onPurchasesVerificationFailure(error);
            }
        });
    }

    private void request(final String path, final String body, final ResponseCallback callback) {
        executor.execute(() -> {
            // The \\A delimiter makes next() return the whole stream as one token; an empty body
            // has no token, so "" is passed instead.
            try (Scanner scanner = new Scanner(open(path, body), "UTF-8").useDelimiter("\\A")) {
                final String response = scanner.hasNext() ? scanner.next() : "";
                mainHandler.post(() -> callback.onResponse(response));
            } catch (final IOException e) {
                mainHandler.post(() -> callback.onFailure(e));
            }
        });
    }

    /**
     * Runs on the caller's thread. The body goes to file.part first and is moved over file only
     * after the copy completes, so a broken download never replaces an existing file; a leftover
     * .part is overwritten next time.
     */
    public void download(String path, File file) throws IOException {
        File part = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        try (InputStream in = open(path, null)) {
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private InputStream open(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfiguration.getServerUrl() + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        // Status 400 and above fails without reading the error stream; any lower code, redirects
        // included, returns the body stream.
        if (code >= 400) {
            throw new IOException("Server error " + code + " " + connection.getResponseMessage());
        }
        return connection.getInputStream();
    }
}
