/*
 * Acts as a launch screen that asks a server for the current game version, downloads and unpacks a
 * resource zip into app storage when that version differs from the one last stored, then opens
 * MainActivity with the game URL, version and local resource path. Control runs onCreate,
 * getVersionConfig on a worker thread, onGetVersionConfig, then either straight to the `handler`
 * or through preloadGame, downloadGameRes and unzip, which ends at the `handler` too. The
 * `version` field is overwritten with the server value and `sp` is assigned before preloadGame, so
 * unzip can store it. Network failures re-enter getVersionConfig through alertNetworkError, which
 * adds a blocking dialog from the second failure on.
 */
package com.ds.dnwbdcs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class VerCheckActivity extends Activity{

    private SharedPreferences sp;

    private final String cdnDomain = "http://res.game.example";
    /**
     * Starts as "1.2.1", the same default read for the stored version, so a first run whose server
     * reports "1.2.1" skips the download.
     */
    String version = "1.2.1";
    String versionUrl = "http://s1.game.example:443/api?type=vercheck";
    private final String zipRoot = cdnDomain+"/game/android/packages/";
    private final String domain = "http://s1.game.example";

    private String gameUrl = domain+"/index.html?ADTAG=ds";

    /**
     * Always ends with "/" because paths are built by plain string concatenation onto it.
     */
    private String preloadPath;
    TextView loadingText;
    private Handler loadingTextHandler;
    Handler handler;
    /**
     * Counts every failure reported through alertNetworkError for the life of the activity.
     */
    private  int retryTimes = 0;

    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * Only runs on API 23 and up, and it does not wait for the user's answer; onCreate goes on
     * with the version check at once.
     */
    public void verifyStoragePermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int permission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1001);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifyStoragePermissions();
        setContentView(R.layout.activity_vercheck);
        preloadPath = getApplicationContext().getFilesDir()+"/";
        loadingText = findViewById(R.id.loadingText);
        loadingText.setText(R.string.checkUpdate);
        // Built in onCreate on the main thread, so handleMessage runs there and can touch the
        // TextView; worker threads reach it through updateLoadingText with what 0.
        loadingTextHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0){
                    loadingText.setText((String) msg.obj);
                }
            }
        };
        // Ignores the message contents: any message opens the game, and each finished path of the
        // update flow ends by sending 1 here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                goToMainActivity();
            }
        };
        getVersionConfig();
    }

    /**
     * 跳转入游戏主界面
     */
    public void goToMainActivity(){
        // Passes `version`, which already holds the server value once the check succeeds, even
        // when the download or unpacking later fails.
        Intent intent = new Intent(VerCheckActivity.this,MainActivity.class);
        intent.putExtra("gameUrl",gameUrl);
        intent.putExtra("gameVersion",version);
        intent.putExtra("preloadPath",preloadPath);
        startActivity(intent);
        finish();
    }

    final void getVersionConfig(){
        // The request runs on a new thread, as Android does not allow network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(versionUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setUseCaches(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");

                    connection.connect();
                    int responseCode  = connection.getResponseCode();
                    // A non-200 reply opens the game without retrying; only thrown exceptions such
                    // as timeouts go to alertNetworkError.
                    if(responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream=connection.getInputStream();
                        String result = streamToString(inputStream);
                        Log.e("MainActivity","Get方式请求成功，result--->"+result);
                        // Runs on this worker thread, so preloadGame and the download thread are
                        // started from here.
                        onGetVersionConfig(result);
                    } else {
                        Log.e("MainActivity","Get方式请求失败 "+versionUrl);
                        handler.sendEmptyMessage(1);
                    }
                    connection.disconnect();
                } catch (Exception e){
                    Log.e("MainActivity",e.toString());
                    alertNetworkError();
                }
            }
        }).start();
    }
    /**
     * Reads "gv" from the reply; a missing key or bad JSON throws and is handled like a network
     * error. Example: server "1.2.2" against a stored "1.2.1" starts a download of 1.2.2.zip,
     * while an empty "gv" opens the game unchanged.
     */
    final void onGetVersionConfig(String result){
        try{
            JSONObject jsonObject = new JSONObject(result);
            version = jsonObject.getString("gv");

            Log.e("MainActivity","version"+version);
            if(version.equals("")){
                handler.sendEmptyMessage(1);
            }else {
                // Assigned here, before preloadGame, because unzip writes the new version through
                // this field.
                sp = getSharedPreferences("ver", MODE_PRIVATE);
                String localVersion = sp.getString("version", "1.2.1");
                Log.e("MainActivity","localVersion"+localVersion);
                if(localVersion.equals(version)){
                    handler.sendEmptyMessage(1);
                }else {
                    preloadGame();
                }
            }
        }catch (Exception e){
            Log.e("MainActivity",e.toString());
            alertNetworkError();
        }
    }
    /**
    * 将inputStream转换为String
    */
    final String streamToString(InputStream inputStream){
        try{
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            for (int i ;(i=inputStream.read(bytes))!=-1;) {
                byteArrayOutputStream.write(bytes,0,i);
            }
            byteArrayOutputStream.close();
            inputStream.close();
            return  new String(byteArrayOutputStream.toByteArray());
        }catch (Exception e){
            Log.e("MainActivity",e.toString());
            return  null;
        }
    }
    private void preloadGame(){
        String gameDir = preloadPath + getFileDirByUrl(gameUrl);
        File dir = new File(gameDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The zip name is the server version, e.g. "1.2.2" fetches 1.2.2.zip under zipRoot.
        downloadGameRes(zipRoot + version +".zip",gameDir);
    }

    final void updateLoadingText(String text) {
        // Message what 0 with the text as obj, matching the check in loadingTextHandler.
        loadingTextHandler.obtainMessage(0, text).sendToTarget();
    }
    private void downloadGameRes(String url, String desDir){
        final String fUrl = url;
        final String loadTxt = getString(R.string.loading);
        updateLoadingText(loadTxt+"0%");
        Log.i("下载更新包:",loadTxt);
        // desDir ends with "/", so the archive sits inside the game folder and is overwritten on
        // each download.
        final File gameZip = new File(desDir + "game.zip");
        Runnable runnable = new Runnable() {
            public void run() {
                boolean success = false;
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    // The inner finally closes the streams; the outer catch handles errors thrown
                    // while closing. Both failure paths return after alertNetworkError, which
                    // restarts from the version check rather than the download.
                    try {
                        URL url = new URL(fUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // When the server sends no length this is -1, percent stays negative
                            // and no progress text is posted.
                            int total = connection.getContentLength();
                            inputStream = connection.getInputStream();
                            outputStream = new FileOutputStream(gameZip, false);
                            int current = 0;
                            byte[] data = new byte[1024 * 4];
                            int i = 0;
                            int lastPercent = 0;
                            while ((i = inputStream.read(data)) != -1) {
                                current += i;
                                outputStream.write(data, 0, i);
                                // The double division avoids integer truncation: 40960 of 102400
                                // bytes gives 0.4 * 100 = 40.
                                int percent = (int) ((Math.floor(current) / Math.floor(total)) * 100);
                                String text = percent + "%";
                                if (percent >= 100) {
                                    text = "100%";
                                }
                                // Posts only when the value rises by two points or more, e.g. from
                                // 0 the first update appears at 2%, limiting UI messages.
                                if (percent > lastPercent + 1) {
                                    Log.i("MainActivity", "更新百分比:" + text);
                                    updateLoadingText(loadTxt + text);
                                    lastPercent = percent;
                                }
                            }
                            // Set only after a 200 reply is read to the end; a non-200 reply
                            // leaves it false and the game opens without the update.
                            success = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        alertNetworkError();
                        return;
                    } finally {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertNetworkError();
                    return;
                }
                if (success) {
                    unzip(gameZip);
                } else {
                    Log.e("MainActivity","未更新成功，直接进入游戏,version:"+version);
                    handler.sendEmptyMessage(1);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Stores the new version only after every entry is extracted, so a failed extraction keeps the
     * old stored value and the next launch downloads again. The archive is deleted in both
     * outcomes.
     */
    final void unzip(File gameZip){
        updateLoadingText(getString(R.string.unzip));
        try {
            // Extracts into the archive's own folder, the game folder from preloadGame.
            unZipFile(gameZip.getPath(),gameZip.getParent()+"/");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("version",version);
            // commit writes synchronously, so the version is saved before the handler starts
            // MainActivity.
            editor.commit();
        }catch (Exception ex){
            Log.e("MainActivity","解压失败,直接进入游戏,version:"+version, ex);
            gameZip.delete();
            handler.sendEmptyMessage(1);
            return;
        }
        gameZip.delete();
        updateLoadingText(getString(R.string.unzip_ok));
        Log.e("MainActivity","解压成功,更新成功"+version);
        handler.sendEmptyMessage(1);
    }
    /**
     * 文件解压
     *
     * @param zipPath
     *            解压文件地址
     * @param descDir
     *            解压到的文件夹位置
     * @throws IOException
     */
    @SuppressWarnings("rawtypes")
    public  void unZipFile(String zipPath, String descDir) throws IOException {
        final int BUFFER = 1024;
        ZipFile zip = null;
        InputStream in = null;
        OutputStream out = null;
        File file = null;
        int len = 0;
        byte data[];
        zip = new ZipFile(zipPath);

        for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntryName = entry.getName();
            // Resolves the entry against descDir and throws for entries that would land outside
            // it.
            String outPath = entryPath(descDir, zipEntryName);
            if (entry.isDirectory()) {
                file = new File(outPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                continue;
            }
            //判断路径是否存在,不存在则创建文件路径
            File parent = new File(outPath.substring(0, outPath.lastIndexOf("/")));
            if(!parent.exists()){
                parent.mkdirs();
            }
            out = new BufferedOutputStream(new FileOutputStream(outPath));

            in = new BufferedInputStream(zip.getInputStream(entry));
            data = new byte[BUFFER];
            while ((len = in.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, len);
            }
            out.close();
            in.close();
        }
        zip.close();
    }

    /**
     * Canonical paths resolve ".." segments: with base "/f/g" the entry "../x" becomes "/f/x",
     * fails the prefix test and throws. Appending the separator keeps a sibling such as "/f/gx"
     * from passing as inside "/f/g".
     */
    private static String entryPath(String descDir, String zipEntryName) throws IOException {
        File base = new File(descDir).getCanonicalFile();
        File target = new File(base, zipEntryName).getCanonicalFile();
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + zipEntryName);
        }
        return target.getPath();
    }

    private static String getFileDirByUrl(String fileName) {
        // Keeps the URL up to and including its last "/", turns the scheme's "://" into "/" and
        // any remaining ":" (a port) into "#0A".
        String fileDir = fileName.substring(0,fileName.lastIndexOf('/')+1);
        return fileDir.replaceFirst("://","/").replace(":","#0A");
    }
    /**
     * The first failure retries at once; from the second on, a dialog blocks until the user
     * confirms, then retries.
     */
    final void alertNetworkError() {
        retryTimes++;
        if(retryTimes>1){
            // Called on a worker thread, which needs its own Looper for the dialog; each retry
            // runs on a fresh thread, so prepare is called once per thread.
            Looper.prepare();
            final Looper looper = Looper.myLooper();
            new AlertDialog.Builder(VerCheckActivity.this)
                    .setTitle("网络异常")
                    .setMessage("请确认连接网络后重试")
                    .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            looper.quit();
                            getVersionConfig();
                        }
                    })
                    .show()
                    .setCanceledOnTouchOutside(false);
            // Blocks this worker thread until the button's looper.quit lets it return and the
            // thread end.
            Looper.loop();
        }else {
            getVersionConfig();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
