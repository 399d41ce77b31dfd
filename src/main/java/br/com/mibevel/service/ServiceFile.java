/*
 * Streams a GET body straight into a file using Service's shared client, so downloads share its
 * interceptor and call timeout. The outcome is posted to a main-thread Handler created for each
 * call. A failed status or a missing body goes through readError with an empty body; network and
 * write failures give code -2.
 */
package br.com.mibevel.service;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import br.com.mibevel.provider.model.MibevelError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into target, then answers on the main thread.
 */
public class ServiceFile {

    public interface Callback {
        void onSuccess(File file);

        void onError(MibevelError error);
    }

    public static void get(String url, final File target, final Callback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Service.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                mainHandler.post(() -> callback.onError(new MibevelError(-2)));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful() || r.body() == null) {
                        // With an empty body, readError gives code -1 with the HTTP status; for
                        // example, a 404 becomes code -1 with httpCode 404.
                        final MibevelError error = Service.readError(r.code(), "");
                        mainHandler.post(() -> callback.onError(error));
                        return;
                    }
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KiB chunks, so a large file is never held whole in memory.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    mainHandler.post(() -> callback.onSuccess(target));
                } catch (IOException e) {
                    // Removes a partly written file so a failed download leaves no truncated
                    // target. The result of delete is ignored.
                    target.delete();
                    mainHandler.post(() -> callback.onError(new MibevelError(-2)));
                }
            }
        });
    }
}
