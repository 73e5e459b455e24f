/*
 * Downloads an APK on a ThreadUtils worker into the public Downloads folder and reports start,
 * byte progress, completion and errors through IDownloadState. The shared INST instance keeps the
 * file name, save path, context and progress of the current download in fields, so calls that
 * overlap overwrite one another's state. Setting mIsCancel stops the copy loop before its next
 * read. Start, progress and completion callbacks run on the worker thread, while errors are posted
 * to the UI thread of the stored context.
 */
package com.pritatec.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.pritatec.sdk.MiliLog;
import com.pritatec.sdk.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {
    public final static DownloadHelper INST = new DownloadHelper();
    /* 保存apk的文件名 */
    String mApkName;
    /**
     * Must be an Activity, because the error path casts it to post onto the UI thread.
     */
    Context mContext;
    /* 记录进度条数量 */
    int mProgress;
    /* 保存apk的路径 */
    String mSavePath;
    /* 是否取消更新 */
    boolean mIsCancel = false;

    /**
     * Starts at -1, so the first real byte count (0 or more) always differs and is reported.
     */
    private int mProgressToShow=-1;

    public void downloadAPK(final String url, final Context context, final IDownloadState state) {
        ThreadUtils.INST.excute(new Runnable() {
            @Override
            public void run() {
                try {

                    // 判断SD卡是否存在，并且是否具有读写权限
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        mApkName = Utils.getApkName(url);
                        // 获得存储卡的路径
                        mSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                        mContext = context;
                        // Rejects names that resolve outside Downloads, such as "../x.apk"; the
                        // IOException goes through the catch block to onDownloadError.
                        if (!isInsideDir(new File(mSavePath), new File(mSavePath, mApkName))) {
                            throw new IOException("Invalid file name: " + mApkName);
                        }
                        // 创建连接
                        HttpURLConnection conn = (HttpURLConnection) new URL(url)
                                .openConnection();
                        // onDownloadStart fires only after the connection succeeds.
                        conn.connect();
                        state.onDownloadStart();
                        InputStream is = conn.getInputStream();
                        // 获取文件大小
                        int length = conn.getContentLength();
                        // 创建输出文件
                        File file = new File(mSavePath, mApkName);
                        FileOutputStream fos = new FileOutputStream(file);
                        int count = 0;
                        byte buf[] = new byte[1024];
                        int numread;
                        for (; ; ) {
                            // A cancelled download leaves the partial file in place and never
                            // reports completion.
                            if (mIsCancel) {
                                break;
                            }
                            numread = is.read(buf);
                            if (numread < 0) {
                                // Completion is reported before the output stream below is closed.
                                downloadComplete(state);
                                break;
                            }
                            count += numread;
                            // Percent of the content length; for example, 512 of 2048 bytes gives
                            // (512/2048)*100 = 25.
                            mProgress = (int) (((float) count / length) * 100);
                            updateProgress(count, length, state);
                            fos.write(buf, 0, numread);
                        }
                        fos.close();
                        is.close();
                    }
                } catch (final Exception e) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            state.onDownloadError(e.getMessage());
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The separator is appended so a sibling such as "/x/DownloadsEvil" does not count as inside
     * "/x/Downloads"; canonical paths resolve ".." and symlinks first.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Receives raw byte counts, not the percentage, and skips a call when the count has not
     * changed.
     */
    final void updateProgress(int download, int max, IDownloadState state) {
        if (mProgressToShow != download) {
            mProgressToShow = download;
            state.onProgress(mProgressToShow, max);
        }
    }

    /**
     * Reports the directory and the file name separately, and the caller joins them.
     */
    final void downloadComplete(IDownloadState state) {
        MiliLog.d("进度:%s , 下载完成",mProgressToShow);
        state.onDownloadComplete(mSavePath, mApkName);
    }
}
