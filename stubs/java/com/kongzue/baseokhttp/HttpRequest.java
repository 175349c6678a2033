// Stand-in for BaseOkHttp's HttpRequest (com.kongzue.baseokhttp, not on Maven Central): only the
// DOWNLOAD call this app makes, done with the platform's HttpURLConnection.
package com.kongzue.baseokhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kongzue.baseokhttp.listener.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
    /**
     * Downloads url into file on a background thread. The listener hears, on the main thread, each
     * new percentage below 100 while the body arrives, then 100 and the file once it is written, or
     * the exception when the request or the writing fails.
     */
    public static void DOWNLOAD(Context context, String url, File file, OnDownloadListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (connection.getResponseCode() / 100 != 2) {
                            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                        }
                        long total = connection.getContentLengthLong();
                        file.getParentFile().mkdirs();
                        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            long done = 0;
                            int reported = -1;
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                                done += read;
                                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                                if (percent != reported && percent < 100) {
                                    reported = percent;
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onDownloading(percent);
                                        }
                                    });
                                }
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloading(100);
                            listener.onDownloadSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailed(e);
                        }
                    });
                }
            }
        }).start();
    }
}
