// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which the registry does
// not serve. The config server can't be had, so the values come from the app's backend stand-in:
// fetchAndActivate reads them on a background thread from {base}remoteConfig (a plain data file,
// stubs/backend-data/remote_config.json), where {base} is the backend address UrlConstants uses (the
// system property lanmero.backend.url), and activates them. With the backend unreachable or
// answering an error the task fails and nothing changes. Before a successful fetch, and for keys
// the data lacks, the getters give the defaults (false, 0).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.lanmero.constants.UrlConstants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile JSONObject active = new JSONObject();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Boolean> fetchAndActivate() {
        final TaskCompletionSource<Boolean> fetch = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    active = new JSONObject(read(System.getProperty("lanmero.backend.url", UrlConstants.BASE_URL) + "remoteConfig"));
                    fetch.setResult(true);
                } catch (Exception e) {
                    fetch.setException(e);
                }
            }
        }, "remote-config-fetch").start();
        return fetch.getTask();
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(active.optString(key));
    }

    public long getLong(String key) {
        return active.optLong(key, 0L);
    }

    private static String read(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("The remote config answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
