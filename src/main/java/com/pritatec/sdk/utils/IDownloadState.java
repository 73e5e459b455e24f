/*
 * Download callbacks: start, progress against a total, completion with a save path and apk name,
 * or an error.
 */
package com.pritatec.sdk.utils;

public interface IDownloadState {
    void onDownloadStart();

    void onProgress(int progress, int total);

    void onDownloadComplete(String savePath, String apkName);

    void onDownloadError(String error);
}
