/*
 * Checks a server-reported version before opening the game screen, downloading and unpacking a
 * resource archive only when that version differs from the one saved locally. onCreate requests
 * storage permission, creates two main-thread handlers and calls getVersionConfig, which asks for
 * the version on a worker thread and passes the reply to onGetVersionConfig. That method compares
 * it with the "ver" preferences and, on a change, goes through preloadGame and downloadGameRes to
 * fetch the archive, after which unzip extracts it, stores the new version and deletes the
 * archive. Successful paths and most failures end by messaging handler, which calls
 * goToMainActivity. Exceptions go to alertNetworkError, which retries at once the first time and
 * afterwards waits for a dialog.
 */
package com.pritatec.sdk.vivo;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class VerCheckActivity extends Activity {

    TextView loadingText;
    Handler loadingTextHandler;
    private final String cdnDomain="http://res.game.example";
    /**
     * Set in onCreate to the app's private files directory plus a trailing slash; it is the base
     * for archive directories and is passed on to MainActivity.
     */
    private String preloadPath;
    /**
     * Starts as a default, is replaced by the server's value in onGetVersionConfig, then is saved
     * by unzip and passed to MainActivity.
     */
    String version="1.2.1";
    String versionUrl="http://s1.game.example:443/api?type=vercheck";
    /**
     * Archives are fetched as zipRoot + version + ".zip", so version "1.2.2" gives a name ending
     * in "packages/1.2.2.zip".
     */
    private final String zipRoot=cdnDomain+"/game/android/packages/";
    private final String domain="http://s1.game.example";
    private String gameUrl = domain+"/index.html?ADTAG=ds";
    private SharedPreferences sp;
    /**
     * Any message to this handler launches the game screen; the code always sends what=1, but the
     * value is not checked.
     */
    Handler handler;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * Only on API 23 and above, asks for both storage permissions when write access is missing;
     * the request does not block, so onCreate carries on before the user answers.
     */
    public void verifyStoragePermissions() {

        int REQUEST_EXTERNAL_STORAGE = 1001;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(permission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(
                            this,
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE
                    );
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }




    }
    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);
        verifyStoragePermissions();
        setContentView(R.layout.activity_vercheck);
        preloadPath=getApplicationContext().getFilesDir()+"/";
        loadingText= findViewById(R.id.loadingText);

        loadingText.setText(R.string.checkUpdate);

        // Built on the main thread so the worker threads can change the TextView by posting
        // through updateLoadingText; only what==0 carries text.
        loadingTextHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==0){
                    loadingText.setText((String) msg.obj);
                }
            }
        };
        // Created on the main thread so startActivity and finish in goToMainActivity run there
        // even when the download thread sends the message.
        handler = new Handler() {
            @Override
            public void handleMessage( Message msg ){
                super.handleMessage(msg);
                goToMainActivity();
            }
        };
        // Called last because its worker thread may message both handlers, which must already
        // exist.
        getVersionConfig();
    }
    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * finish removes this screen from the back stack, so Back from the game does not return to the
     * version check.
     */
    public void goToMainActivity(){

        Intent intent = new Intent(this,MainActivity.class);
        intent.putExtra("gameUrl",gameUrl);
        intent.putExtra("gameVersion",version);
        intent.putExtra("preloadPath",preloadPath);
        startActivity(intent);
        finish();
    }
    /**
     * Runs on a new thread because Android forbids network calls on the main thread. The POST
     * sends no body. A 200 reply is handled by onGetVersionConfig on this same worker thread, any
     * other status goes straight to the game, and thrown errors such as timeouts go to
     * alertNetworkError.
     */
    final void getVersionConfig() {
        Runnable req = new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(versionUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    // 设置连接超时为5秒
                    conn.setConnectTimeout(5000);

                    conn.setReadTimeout(5000);
                    conn.setUseCaches(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type","application/json");


                    // 判断请求Url是否成功
                    conn.connect();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        String result = streamToString(inputStream);
                        Log.e("MainActivity","Get方式请求成功，result--->" + result);
                        onGetVersionConfig(result);
                    } else {
                        Log.e("MainActivity", "Get方式请求失败 "+versionUrl);
                        handler.sendEmptyMessage(1);
                    }
                    //关闭连接
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("MainActivity",e.toString());
                    alertNetworkError();
                }
            }
        };
        new Thread(req).start();
    }

    /**
     * Expects a JSON object with a string "gv"; a missing key throws and ends in
     * alertNetworkError. An empty version or one equal to the stored value skips the download. The
     * stored default matches the field's initial value, so with nothing saved a server reply of
     * "1.2.1" needs no download, while "1.2.2" leads to preloadGame. sp is only assigned here, and
     * unzip relies on it.
     */
    final void onGetVersionConfig(String json){

        try{

            JSONObject versionData=new JSONObject(json);
            version=versionData.getString("gv");
            Log.e("MainActivity","version"+version);
            if(version.equals("")){
                handler.sendEmptyMessage(1);
                return;
            }
            sp = this.getSharedPreferences("ver", MODE_PRIVATE);
            String localVersion = sp.getString("version","1.2.1");
            Log.e("MainActivity","localVersion"+localVersion);
            if(localVersion.equals(version)){
                //无更新,直接进行游戏
                handler.sendEmptyMessage(1);
                return;
            }
            preloadGame();

        }catch ( Exception e ){
                Log.e("MainActivity",e.toString());
            alertNetworkError();
        }

    }

    /**
     * Buffers the whole body in memory in 1 KB reads and decodes it with the platform default
     * charset; a read error returns null.
     */
    final String streamToString(InputStream inputStream) {
        try {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            inputStream.close();

            return new String(out.toByteArray());
        } catch (Exception e) {
            Log.e("MainActivity",e.toString());
        }

        return null;
    }
    private void preloadGame(){

        // getFileDirByUrl turns gameUrl into a relative folder, so each game host gets its own
        // directory under preloadPath.
        String savePath=preloadPath+getFileDirByUrl(gameUrl);
        File targetFile = new File(savePath);
        if(!targetFile.exists()){
            targetFile.mkdirs();
        }

        final String zipUrl=zipRoot+version+".zip";
        downloadGameRes(zipUrl,savePath);


    }
    /**
     * Can be called from worker threads because it only posts a message to loadingTextHandler.
     */
    final void updateLoadingText(String txt){
        loadingTextHandler.obtainMessage(0, txt).sendToTarget();
    }
    /**
     * Saves to savePath + "game.zip", overwriting any earlier file. A non-200 reply leaves
     * isSuccess false, so the game starts without an update. An exception calls alertNetworkError
     * and returns, which skips unzip.
     */
    private void downloadGameRes(final String zipUrl,String savePath){

        final String txt=this.getString(R.string.loading);
        updateLoadingText(txt+"0%");
        Log.i("下载更新包:",txt);
        final File targetFile = new File(savePath + "game.zip");


        Runnable req = new Runnable() {
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                boolean isSuccess = false;
                try {

                    url = new URL(zipUrl);
                    conn = (HttpURLConnection) url.openConnection();

                    if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){

                        int total=conn.getContentLength();
                        is=conn.getInputStream();
                        fos=new FileOutputStream(targetFile,false);
                        byte buf[] = new byte[1024*4];
                        int numread=0;
                        int downloaded=0;
                        int lastPercent=0;

                        while((numread=is.read(buf))!=-1){
                            downloaded+=numread;
                            fos.write(buf,0,numread);
                            // Math.floor turns both ints into doubles, so the division is not
                            // truncated to zero; 512000 of 2048000 bytes gives 25.
                            int percent=(int) ((Math.floor(downloaded)/Math.floor(total))*100);
                            // Caps the label at 100% in case more bytes arrive than the announced
                            // length.
                            String progress= (percent<100)?percent+"%":"100%";

                            // only refresh the text once progress has moved by more than one percent
                            if(percent>lastPercent+1){
                                Log.i("MainActivity","更新百分比:"+progress);
                                updateLoadingText(txt+progress);
                                lastPercent=percent;
                            }
                        }

                        isSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    alertNetworkError();
                    return;
                } finally {
                    // The output file must be closed before unzip below reads it, so that all
                    // written bytes are on disk.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (conn != null) conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        alertNetworkError();
                        return;
                    }
                }
                if (isSuccess) {
                    unzip(targetFile);
                } else {
                    Log.e("MainActivity","未更新成功，直接进入游戏,version:"+version);
                    handler.sendEmptyMessage(1);
                }
            }
        };
        new Thread(req).start();
    }
    /**
     * Runs on the download thread and extracts into the archive's own folder. The version is saved
     * only after every entry is written, so a failed extraction leaves the old version stored and
     * the download happens again on the next launch. The archive is deleted in both cases.
     */
    final void unzip(File targetFile){

        updateLoadingText(getString(R.string.unzip));
        try {

            unZipFile(targetFile.getPath(), targetFile.getParent() + "/");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("version",version);
            editor.commit();


        } catch (Exception e) {
            Log.e("MainActivity","解压失败,直接进入游戏,version:"+version, e);
            targetFile.delete();
            handler.sendEmptyMessage(1);
            return;
        }
        targetFile.delete();
        updateLoadingText(getString(R.string.unzip_ok));
        Log.e("MainActivity","解压成功,更新成功"+version);
        handler.sendEmptyMessage(1);
    }
    /**
     * For each entry it builds the output path, checks it with checkEntryInside, creates any
     * missing parent folders and copies the data in 1 KB chunks. An entry name without a slash
     * still works, because the path always contains the "/" added after outPathString. A rejected
     * entry throws and stops the loop, but entries already written stay on disk.
     */
    public void unZipFile(String zipFileString, String outPathString) throws IOException {
        ZipFile zipFile =   new ZipFile(zipFileString);
        BufferedInputStream bi;
        Enumeration<? extends ZipEntry> e = zipFile.entries();
        while (e.hasMoreElements()) {
            ZipEntry zipEntry = e.nextElement();
            String filePath=outPathString+"/"+zipEntry.getName();
            checkEntryInside(outPathString, filePath, zipEntry.getName());

            if (zipEntry.isDirectory()) {
                File targetFile=new File(filePath);
                if(!targetFile.exists()){
                    targetFile.mkdirs();
                }
            }else{
                File targetFile=new File(filePath.substring(0,filePath.lastIndexOf("/")));
                if(!targetFile.exists()){
                    targetFile.mkdirs();
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outPathString+"/"+zipEntry.getName()));
                bi = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                byte[] readContent = new byte[1024];
                int readCount = bi.read(readContent);
                while (readCount != -1) {
                    bos.write(readContent, 0, readCount);
                    readCount = bi.read(readContent);
                }
                bos.close();
                bi.close();
            }
        }
        zipFile.close();
    }
    /**
     * Canonical paths resolve ".." and symbolic links. The entry must equal the base or start with
     * the base plus a separator, so a sibling folder whose name merely starts with the base's name
     * is rejected. For example, "../x.js" resolves outside and throws, and unzip then falls back
     * to launching the game.
     */
    private static void checkEntryInside(String outPathString, String filePath, String entryName) throws IOException {
        String basePath = new File(outPathString).getCanonicalPath();
        String entryPath = new File(filePath).getCanonicalPath();
        if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside the target directory: " + entryName);
        }
    }
    final private static String getFileDirByUrl(String url){
        String saveDir=url.substring(0,url.lastIndexOf('/')+1);
        return saveDir.replaceFirst("://","/").replace(":","#0A");
    }
    /**
     * Counts failures for the life of this activity and is never reset, so after the first failure
     * every later one shows the dialog.
     */
    private int retryTimes=0;
    /**
     * Called from worker threads. Looper.prepare gives the current thread a message loop so the
     * AlertDialog can be shown from it, and Looper.loop blocks that thread until OK quits the
     * loop. The retry always restarts at the version request, even when the failure happened
     * during the download.
     */
    final void alertNetworkError(){
        retryTimes++;
        if(retryTimes>1){
            Looper.prepare();
            final Looper looper = Looper.myLooper();
            new AlertDialog.Builder(this)
                    .setTitle("网络异常")//标题
                    .setMessage("请确认连接网络后重试")//内容
                    .setPositiveButton("确定",//按钮1
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    looper.quit();
                                    getVersionConfig();
                                }
                            }).show().setCanceledOnTouchOutside(false);

            Looper.loop();
        }else{
            getVersionConfig();
        }

    }

}
