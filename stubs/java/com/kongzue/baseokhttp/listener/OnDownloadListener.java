// Stand-in for BaseOkHttp's OnDownloadListener (com.kongzue.baseokhttp, not on Maven Central).
package com.kongzue.baseokhttp.listener;

import java.io.File;

/**
 * Hears a download's progress in percent and its outcome, on the main thread.
 */
public interface OnDownloadListener {
    void onDownloading(int progress);

    void onDownloadSuccess(File file);

    void onDownloadFailed(Exception e);
}
