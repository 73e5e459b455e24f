/*
 * Static helpers for an Android SDK layer: recursive view-tree searches, reflective reads of the
 * window manager's root views, resource and permission lookups, device and app details,
 * HttpURLConnection requests, a server-clock offset, SharedPreferences storage kept as strings,
 * JSON and number parsing, and MD5 hex digests. Each HTTP helper does its connection inside a
 * Runnable, either on a new Thread or handed to ThreadUtils.INST, and calls back from within that
 * Runnable. HttpJsonPost and HttpJsonGet go through HttpJsonRequest into HttpStreamRequest, which
 * buffers the body, and JsonParser then converts it. The only static field that changes is the
 * clock offset, which SetServerMillisTime writes and GetServerMillisTime reads; all storage
 * overloads share one preferences file.
 */
package com.pritatec.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pritatec.core.type.Action1;
import com.pritatec.core.type.Action2;
import com.pritatec.core.type.Callback1;
import com.pritatec.sdk.utils.IResponseListener;
import com.pritatec.sdk.utils.ThreadUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Group 1 captures the characters after the literal UTDID"> up to the next '<'.
     */
    private static final Pattern pattern = Pattern.compile("UTDID\">([^<]+)");

    /**
     * 获取view
     *
     * @param root view所在的视图层次结构
     * @param t    查找最前面的非空的裸 <T> 元素
     */
    public static <T extends View> T GetView(Class<T> t, View root) {
        // A null filter means the first view of type t in pre-order is returned.
        return GetView(t, root, null);
    }

    /**
     * 获取view
     *
     * @param root view所在的视图层次结构
     * @param t    查找最前面的非空的裸 <T> 元素
     */
    public static <T extends View> T GetView(Class<T> t, View root, Callback1<Boolean, T> lambda) {
        // Recursion starts at depth 0; the depth only affects debug log indentation.
        return GetView(t, root, lambda, 0);
    }

    /**
     * 递归查找第一个符合条件的<T>视图
     *
     * @param t    查找最前面的非空的裸 <T> 元素
     * @param root view所在的视图层次结构
     */
    private static <T extends View> T GetView(Class<T> t, View root, Callback1<Boolean, T> lambda, int layer) {
        // In debug builds each visited view is logged, indented with layer+1 pairs of "++", plus
        // its text when it is a TextView.
        if (MiliLog.DEBUG) {
            StringBuilder sb = new StringBuilder("\n");
            if (layer == 0) sb.append("=======GetView=======\n");
            for (int i = 0; i <= layer; ++i) sb.append("++");
            sb.append(root);
            if (root instanceof TextView) {
                sb.append("   text:" + ((TextView) root).getText());
            }
            sb.append("\n");
            MiliLog.d(sb.toString());
        }
        // The view is tested before its children, so the search is depth-first pre-order and a
        // matching parent wins over matching descendants; the filter runs only on views that are
        // already of type t.
        if (t.isInstance(root) && (lambda == null || lambda.call((T) root))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); ++i) {
                T view = GetView(t, vg.getChildAt(i), lambda, layer + 1);
                // Stops at the first child subtree that yields a match, so later siblings are
                // never visited.
                if (view != null) return view;
            }
        }
        // Null when neither this view nor any descendant matches.
        return null;
    }

    /**
     * 获取view
     *
     * @param root view所在的视图层次结构
     * @param t    查找最前面的非空的裸 <T> 元素
     */
    public static <T extends View> List<T> GetViews(Class<T> t, View root) {
        // With no filter, every view of type t in the tree is collected.
        return GetViews(t, root, null);
    }

    /**
     * 获取view
     *
     * @param root view所在的视图层次结构
     * @param t    查找最前面的非空的裸 <T> 元素
     */
    public static <T extends View> List<T> GetViews(Class<T> t, View root, Callback1<Boolean, T> lambda) {
        return GetViews(t, root, lambda, 0);
    }

    /**
     * 递归获取所有符合条件的<T>视图
     *
     * @param t    查找最前面的非空的裸 <T> 元素
     * @param root view所在的视图层次结构
     */
    private static <T extends View> List<T> GetViews(Class<T> t, View root, Callback1<Boolean, T> lambda, int layer) {
        List<T> ret = new ArrayList<T>();
        // The view itself comes first, then each child's results in child order; a match does not
        // stop descent, so nested matches are all included.
        if (t.isInstance(root) && (lambda == null || lambda.call((T) root))) {
            ret.add((T) root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); ++i) {
                ret.addAll(GetViews(t, vg.getChildAt(i), lambda, layer + 1));
            }
        }
        // An empty list, never null, when nothing matches.
        return ret;
    }

    /**
     * 获取显示最前面的activity的view
     */
    public static View GetTopView() {
        View view = null;
        List<View> viewList = GetWindowManagerViews();
        // Takes the last root view in the list, or null when the list is empty or reflection
        // failed.
        if (viewList.size() > 0) view = viewList.get(viewList.size() - 1);
        return view;
    }

    /**
     * 从WindowManager获取所有根视图
     */
    public static List<View> GetWindowManagerViews() {
        try {
            // WindowManagerImpl.getDefault holds the root views on API 14 to 16 and
            // WindowManagerGlobal.getInstance from API 17; older releases skip both branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {  //4.0 +  ~ 4.2
                Class<?> wmgClass = Class.forName("android.view.WindowManagerImpl");
                Object wmg = wmgClass.getMethod("getDefault").invoke(null);
                return GetViewsFromWM(wmgClass, wmg);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {   //4.2 +
                Class<?> wmgClass = Class.forName("android.view.WindowManagerGlobal");
                Object wmg = wmgClass.getMethod("getInstance").invoke(null);
                return GetViewsFromWM(wmgClass, wmg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on older releases or on any reflection failure, so callers always get a list.
        return new ArrayList<>();
    }

    private static List<View> GetViewsFromWM(Class<?> wmgClass, Object wmg) throws IllegalAccessException, NoSuchFieldException {
        // mViews is a private field; setAccessible lets reflection read it, and a missing field
        // throws into the caller's catch.
        Field field = wmgClass.getDeclaredField("mViews");
        field.setAccessible(true);
        Object o = field.get(wmg);
        if (o instanceof List<?>) {
            // The field's own list object is returned, not a copy, so it reflects windows added or
            // removed later.
            return (List<View>) o;
        } else if (o instanceof View[]) {
            // When the field is an array, Arrays.asList wraps it as a fixed-size list backed by
            // that array.
            return Arrays.asList((View[]) o);
        }
        return new ArrayList<>();
    }

    /**
     * 从R文件获取字符串资源
     *
     * @param id R文件中的id
     */
    public static String GetResString(Context context, int id) {
        String result = "";
        try {
            // Any lookup failure, such as an unknown id, is logged and "" is returned.
            result = context.getResources().getString(id);
        } catch (Exception e) {
            MiliLog.w("can not find res id.", e);
        }
        return result;
    }


    /**
     * 从R文件获取字符串资源
     *
     * @param id R文件中的名字
     */
    public static String GetResString(Context context, String id) {
        String ret = GetResString(context, id, null);
        // Turns the null default of the three-argument form into "" with a warning, so callers of
        // this overload never get null for an unknown name.
        if (ret == null) {
            ret = "";
            MiliLog.w("invalid res string, key:" + id);
        }
        return ret;
    }

    /**
     * 从R文件获取字符串资源
     *
     * @param id R文件中的名字
     */
    public static String GetResString(Context context, String id, String defaultVal) {
        // getIdentifier returns 0 for an unknown name; getString(0) then throws and the empty
        // catch keeps defaultVal.
        int res = context.getResources().getIdentifier(id, "string", context.getPackageName());
        String ret = defaultVal;
        try {
            ret = context.getResources().getString(res);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 获取要请求的权限列表
     *
     * @param permissions 权限列表
     */
    public static List<String> GetRequestPermissions(Context context, String... permissions) {
        List<String> list = new ArrayList<String>();
        // Below Android M permissions are granted at install time, so the list stays empty and
        // callers see nothing to request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    list.add(permission);
            }
        }
        return list;
    }

    /**
     * 是否需要申请权限
     */
    public static boolean NeedRequestPermissions(Activity atv, int requestCode, String... permissions) {
        List<String> list = GetRequestPermissions(atv, permissions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && list.size() > 0) {
            String[] plist = new String[list.size()];
            // Starts the asynchronous system dialog; the outcome arrives later in the activity's
            // onRequestPermissionsResult with requestCode, so true means a request was sent, not
            // that it was granted.
            atv.requestPermissions(list.toArray(plist), requestCode);
            return true;
        }
        return false;
    }

    public static boolean IsPortraitOrLandscape(Activity atv) {
        int orientation = atv.getRequestedOrientation();
        // Reads the orientation the activity requested, not the current configuration, and is true
        // only for the four portrait variants; landscape, unspecified or sensor values give false.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    }

    /***
     * 格式化字符串
     *
     * @param p 参数列表
     */
    public static String Format(String template, Object... p) {
        // A null varargs array counts as no arguments, so every placeholder stays as written.
        if (p == null) p = new Object[0];
        // Each distinct {n} placeholder is collected once, in order of first appearance, and then
        // every occurrence of it is replaced.
        Pattern r = Pattern.compile("\\{\\d+\\}");
        Matcher match = r.matcher(template);
        List<String> result = new ArrayList<>();
        while (match.find()) {
            String placeholder = match.group();
            if (!result.contains(placeholder)) result.add(placeholder);
        }
        for (String placeholder : result) {
            int index = Integer.parseInt(placeholder.substring(1, placeholder.length() - 1));
            // An index past the last argument leaves its placeholder untouched, and
            // quoteReplacement keeps $ or \ in an argument literal; e.g. Format("{0}-{1}-{0}-{2}",
            // "a", "b") gives "a-b-a-{2}".
            if (index <= p.length - 1)
                template = template.replaceAll("\\{" + index + "\\}", Matcher.quoteReplacement(p[index].toString()));
        }
        return template;
    }

    /**
     * 获取定位位置至上次定位位置
     */
    @SuppressLint("MissingPermission")
    public static Location GetLocation(Context ctx) {
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        // GPS wins when both providers are enabled; the name stays empty when neither GPS nor
        // network is enabled.
        String locationProviderName = "";
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProviderName = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProviderName = LocationManager.NETWORK_PROVIDER;
        } else {
            MiliLog.w("location is disabled.");
        }
        List<String> missingPermissions = GetRequestPermissions(ctx, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The list holds whichever of the two location permissions are not granted, so a size
        // other than 2 means at least one is granted, or the SDK is below M where the list is
        // always empty; only then is the last known fix read.
        if (missingPermissions.size() != 2) {
            //noinspection MissingPermission
            return locationManager.getLastKnownLocation(locationProviderName);
        }
        // With neither permission granted, a Location with an empty provider name and default
        // fields is returned instead of null.
        return new Location("");
    }


    /**
     * 执行http的Get请求
     *
     * @param url      接口url
     * @param listener 结果回调
     */
    public static void doGetRequest(final String url, final IResponseListener listener) {
        MiliLog.d("[Request][GET] %s", url);
        // The connection runs inside the task handed to ThreadUtils.INST, and the listener is
        // called from that task, not from this method's caller.
        ThreadUtils.INST.excute(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                BufferedReader responseBR = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url)
                            .openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("accept", "application/json");

                    MiliLog.d("[Response][code] %s", connection.getResponseCode());
                    // HttpURLConnection caches the response code, so the repeated getResponseCode
                    // calls do not resend the request.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        responseBR = new BufferedReader(new InputStreamReader(
                                connection.getInputStream()));

                        // Only the first line of the body is delivered, and it is null when the
                        // body is empty.
                        String line = responseBR.readLine();
                        listener.onSuccess(line);
                    } else {
                        MiliLog.d("==================code %s", connection.getResponseCode());
                        listener.onError("code " + connection.getResponseCode());
                    }
                } catch (Exception e) {
                    MiliLog.d("error catch ");
                    e.printStackTrace();
                    // Exceptions reach the listener as an empty message, which sets them apart
                    // from the "code N" message of a non-200 reply.
                    listener.onError("");
                } finally {
                    if (responseBR != null) {
                        try {
                            responseBR.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    static public void doJsonPost(final String url, final String jsondata, final IResponseListener listener) {
        MiliLog.d("[Request][POST] %s", url);
        MiliLog.d(jsondata);
        ThreadUtils.INST.excute(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                BufferedReader responseBR = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url)
                            .openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("accept", "application/json");

                    // A null or empty jsondata sends a POST with no body; otherwise Content-Length
                    // is the byte count of getBytes() in the platform charset, and those same
                    // bytes are written, so the two agree.
                    if (null != jsondata && !TextUtils.isEmpty(jsondata)) {
                        // 设置请求体长度
                        connection.setRequestProperty("Content-Length", String.valueOf(jsondata.getBytes().length));
                        OutputStream outwritestream = connection
                                .getOutputStream();
                        outwritestream.write(jsondata.getBytes());
                        outwritestream.flush();
                        outwritestream.close();
                    }

                    MiliLog.d("[Response][code] %s", connection.getResponseCode());
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        responseBR = new BufferedReader(new InputStreamReader(
                                connection.getInputStream()));

                        String line = responseBR.readLine();
                        // Like doGetRequest, only the first response line reaches the listener.
                        listener.onSuccess(line);
                    } else {
                        MiliLog.d("==================code %s", connection.getResponseCode());
                        listener.onError("code " + connection.getResponseCode());
                    }
                } catch (Exception e) {
                    MiliLog.d("error catch ");
                    e.printStackTrace();
                    listener.onError("");
                } finally {
                    if (responseBR != null) {
                        try {
                            responseBR.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * http post请求
     *
     * @param context  上下文
     * @param url      请求url
     * @param params   请求参数
     * @param listener 结果回调
     */
    static public void sendMessage(final Context context, final String url, final Map<String, String> params, final IResponseListener listener) {
        // Starts a new thread for each call instead of using ThreadUtils.INST; the listener is
        // called from that thread.
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    // Connect and read are each limited to 30 seconds; a timeout surfaces as an
                    // exception and the catch block's error message.
                    urlConnection.setConnectTimeout(30000);
                    urlConnection.setReadTimeout(30000);
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    // Build.VERSION.SDK is the API level as text; keep-alive is turned off for the
                    // whole process only on releases older than FROYO.
                    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
                        System.setProperty("http.keepAlive", "false");
                    }
                    OutputStream out = urlConnection.getOutputStream();
                    // fastjson writes the map as a JSON object body, e.g. a map with key a and
                    // value 1 becomes {"a":"1"}.
                    out.write(JSON.toJSONBytes(params));
                    out.close();

                    int res = urlConnection.getResponseCode();
                    if (res == HttpURLConnection.HTTP_OK) {
                        InputStream in = urlConnection.getInputStream();
                        // Unlike doGetRequest, the whole body is read here through
                        // readStreamToString.
                        listener.onSuccess(readStreamToString(in));
                    } else {
                        // The listener hears the failure code first; the body read afterward is
                        // only logged.
                        listener.onError(res + "=====");
                        InputStream err = null;
                        // Codes from 400 up carry their body in the error stream, which can be
                        // null and then ends the task; other non-200 codes, such as 204 or 3xx,
                        // read the normal input stream.
                        if (res >= 400) err = urlConnection.getErrorStream();
                        else err = urlConnection.getInputStream();
                        if (err == null) return;

                        BufferedReader reader = new BufferedReader(new InputStreamReader(err, "UTF-8"));
                        String line = "";
                        StringBuffer sb = new StringBuffer();
                        while ((line = reader.readLine()) != null) {
                            sb.append(line).append("\r\n");
                        }
                        reader.close();
                        MiliLog.d("=========\n%s", sb.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("+++++++++ catch +++++++");
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 获取设备操作系统类型
     */
    public static String getDeviceOSType() {
        // Returns the fixed code "1" on every device.
        return "1";
    }

    /**
     * 获取设备操作系统的版本
     */
    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备类型
     */
    public static String getDeviceType(Context context) {
        // Decided by isPad, so large and extra-large screen layouts report "2".
        if (isPad(context)) {
            //平板
            return "2";
        } else {
            return "1";
        }
    }

    /**
     * 获取设备屏幕密度
     *
     * @param context
     * @return
     */
    public static float getScreenDensity(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // density is the scale from dp to pixels, e.g. 2.0 means 1 dp is drawn as 2 px.
        return dm.density;
    }

    /**
     * 是否纵向显示
     *
     * @return
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        // Reads the current resource configuration, unlike IsPortraitOrLandscape, which reads the
        // orientation the activity requested.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 获取设备显示区域的宽度
     *
     * @param context
     * @return 返回设备宽度 错误则返回空字符串
     */
    public static String getDeviceDisplayWidth(Context context) {
        String width = "";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            // Pixel width as text, or "" when anything throws, so callers must check for empty
            // before parsing.
            width = String.valueOf(dm.widthPixels);
        } catch (Throwable tr) {
        }
        return width;
    }

    /**
     * 获取设备显示区域的高度
     *
     * @param context
     * @return 返回设备高度 错误则返回空字符串
     */
    public static String getDeviceDisplayHeight(Context context) {
        String height = "";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            // Same as the width helper: pixel height as text, or "" on any failure.
            height = String.valueOf(dm.heightPixels);
        } catch (Throwable tr) {
        }
        return height;
    }

    /**
     * 读流数据
     */
    static String readStreamToString(InputStream in)
            throws IOException {
        // Decodes with the platform default charset in 1024-character chunks until end of stream;
        // in is not closed here.
        InputStreamReader reader = new InputStreamReader(in);
        int count = 0;
        char[] buffer = new char[1024];
        StringWriter writer = new StringWriter();
        while (-1 != (count = reader.read(buffer))) {
            writer.write(buffer, 0, count);
        }
        return writer.toString();
    }

    /**
     * 是否是平板
     */
    public static boolean isPad(Context context) {
        // Masks out the size bits of screenLayout and compares them, so LARGE and XLARGE count as
        // a pad while SMALL and NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getDeviceUDID(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = "";
        try {
            // getDeviceId can throw without the phone-state permission; the exception is logged
            // and the empty default kept.
            deviceId = phoneMgr.getDeviceId();
        } catch (Exception ex) {
            MiliLog.w("getDeviceUDID", ex);
        }
        MiliLog.d("imei : %s", deviceId);
        // A null id and an empty id both end up as "".
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return "";
    }

    public static String getApkName(String path) {
        int index = path.lastIndexOf(".apk");
        System.out.println(index);
        // Cuts the path just after the last ".apk" and keeps what follows the last slash before
        // that point; e.g. "/a/b.apk/c" gives "b.apk" and "/data/app/base.apk" gives "base.apk".
        String temPath = path.substring(0, index + 4);
        System.out.println(temPath);
        int index2 = temPath.lastIndexOf("/");
        System.out.println(index2);
        String fileName = temPath.substring(index2 + 1,
                temPath.length());
        System.out.println(fileName);
        return fileName;
    }

    @SuppressLint("MissingPermission")
    public static String GetMacAddress(Context ctx) {
        String result = "";
        try {
            // Any exception from the Wi-Fi service is logged and leaves the result as "".
            WifiManager wifiMng = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMng.getConnectionInfo();
            result = info.getMacAddress();
        } catch (Exception ex) {
            MiliLog.w("getDeviceUDID", ex);
        }
        return result;
    }

    public static String GetDeviceId(Context ctx) {
        String result = "";
        try {
            // Reads the ANDROID_ID secure setting; an exception leaves the result as "".
            result = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            MiliLog.w("getDeviceUDID", ex);
        }
        return result;
    }


    public static String GetDeviceSerial(Context ctx) {
        String result = "";
        try {
            // The value returned is Build.FINGERPRINT.
            result = Build.FINGERPRINT;
        } catch (Exception ex) {
            MiliLog.w("getDeviceUDID", ex);
        }
        return result;
    }

    public static String GetDeviceModel() {
        return Build.MODEL;
    }

    public static String GetDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Milliseconds added to the local clock to get server time; it stays 0 until
     * SetServerMillisTime runs, so server time starts out equal to device time.
     */
    private static long CurrentMillisTimeOffset = 0;

    public static long GetServerMillisTime() {
        return System.currentTimeMillis() + CurrentMillisTimeOffset;
    }

    public static void SetServerMillisTime(long serverTime) {
        long localTime = new Date().getTime();
        // E.g. server time 1,000,500 against local 1,000,000 stores +500, and every later
        // GetServerMillisTime adds 500 to the current device time; a change to the device clock
        // after this call shifts the result as well.
        CurrentMillisTimeOffset = serverTime - localTime;
    }

    public static long GetMidnight0MillisTime(long milli) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milli);
        // Truncates to 00:00:00.000 of the same day in the device's default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long GetMidnight24MillisTime(long milli) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milli);
        // Hour 24 is out of range, and the Calendar, lenient by default, rolls it over to 00:00 of
        // the following day; e.g. 15:30 maps to the next midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    /**
     * Name of the private preferences file that every GetStorage and SetStorage overload reads and
     * writes.
     */
    private static String StorageName = "mili_sdk_storage";

    public static String GetStorage(Context context, String k, String defv) {
        // Every typed overload stores its value as a string, so a key written by one setter can be
        // read by any getter, but parsing throws on text of the wrong shape.
        SharedPreferences preferences = context.getSharedPreferences(StorageName, Context.MODE_PRIVATE);
        return preferences.getString(k, defv);
    }

    public static void SetStorage(Context context, String k, String v) {
        SharedPreferences preferences = context.getSharedPreferences(StorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(k, v);
        editor.apply();
        // commit blocks until the write is on disk, so after apply the value is persisted by the
        // time this method returns; its result is ignored.
        editor.commit();
    }

    public static boolean GetStorage(Context context, String k, boolean defv) {
        // Boolean.valueOf gives true only for "true", ignoring case; any other stored text reads
        // as false.
        String result = GetStorage(context, k, defv ? "true" : "false");
        return Boolean.valueOf(result);
    }

    public static void SetStorage(Context context, String k, boolean v) {
        SetStorage(context, k, v ? "true" : "false");
    }

    public static int GetStorage(Context context, String k, int defv) {
        String result = GetStorage(context, k, String.valueOf(defv));
        // Integer.valueOf throws NumberFormatException when the stored text is not an integer,
        // e.g. "1.5" written by the float setter or a long outside int range.
        return Integer.valueOf(result);
    }

    public static void SetStorage(Context context, String k, int v) {
        SetStorage(context, k, String.valueOf(v));
    }

    public static long GetStorage(Context context, String k, long defv) {
        String result = GetStorage(context, k, String.valueOf(defv));
        // Long.valueOf throws on non-integer text, e.g. "1.5" written by the float setter.
        return Long.valueOf(result);
    }

    public static void SetStorage(Context context, String k, long v) {
        SetStorage(context, k, String.valueOf(v));
    }

    public static float GetStorage(Context context, String k, float defv) {
        String result = GetStorage(context, k, String.valueOf(defv));
        // Float.valueOf accepts text from the int and long setters too, e.g. "3" reads as 3.0f.
        return Float.valueOf(result);
    }

    public static void SetStorage(Context context, String k, float v) {
        SetStorage(context, k, String.valueOf(v));
    }

    public static <T> void HttpJsonPost(String url, Object postobj, Action2<Boolean, T> action) {
        byte[] postdata = null;
        // A null object becomes an empty body, not null, so the request still goes out as a POST
        // with Content-Length 0 rather than a GET.
        if (postobj == null) postdata = new byte[0];
        else postdata = JSON.toJSONBytes(postobj);
        HttpJsonRequest(postdata, url, action);
    }

    public static <T> void HttpJsonGet(String url, Action2<Boolean, T> action) {
        // A null postdata is what makes HttpStreamRequest send a GET.
        HttpJsonRequest(null, url, action);
    }

    private static <T> void HttpJsonRequest(byte[] postdata, String url, Action2<Boolean, T> action) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        HttpStreamRequest(postdata, url, stream, new Action1<Boolean>() {
            @Override
            public void act(Boolean b) {
                T result = null;
                try {
                    // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray
                    // still returns the full body afterwards.
                    stream.close();
                    if (b) {
                        String resdata = new String(stream.toByteArray(), "utf-8");
                        if (MiliLog.DEBUG) {
                            MiliLog.d("response=>" + resdata.replaceAll("\n", ""));
                        }
                        // The body is decoded as UTF-8 and converted to the class
                        // action.GetActType2() returns; JsonParser returns null on a parse failure
                        // instead of throwing.
                        result = JsonParser(resdata, action.GetActType2());
                    }
                } catch (Exception ex) {
                    MiliLog.e(ex, "http json request.");
                }
                // Success means result != null, so a 200 reply whose body fails to parse, or
                // parses to null, still arrives as (false, null); the callback runs on
                // HttpStreamRequest's worker thread.
                action.act(result != null, result);
            }
        });
    }

    public static void HttpStreamRequest(final byte[] postdata, final String url, final OutputStream outbuf, final Action1<Boolean> cb) {
        MiliLog.d("request=>" + url);
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection urlConnection = null;
                InputStream in = null;
                OutputStream outstream = null;
                try {
                    // A null postdata selects GET; any non-null array, even an empty one, selects
                    // POST with that exact Content-Length.
                    boolean isPost = postdata != null;
                    urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setRequestMethod(isPost ? "POST" : "GET");
                    urlConnection.setDoOutput(isPost);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    if (!isPost) {
                        urlConnection.connect();
                    } else {
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(postdata.length));
                        outstream = urlConnection.getOutputStream();
                        outstream.write(postdata);
                        outstream.flush();
                        outstream.close();
                    }
                    // With a null callback the response code and body are never read.
                    if (cb != null) {
                        int res = urlConnection.getResponseCode();
                        if (res != HttpURLConnection.HTTP_OK) {
                            MiliLog.w("[%s] response=>code:" + res, url);
                            cb.act(false);
                        } else {
                            in = urlConnection.getInputStream();
                            byte[] buffer = new byte[2048];
                            int readSize;
                            // Copies the body in 2048-byte chunks until read returns end of
                            // stream.
                            while ((readSize = in.read(buffer)) > 0) {
                                outbuf.write(buffer, 0, readSize);
                            }
                            // The caller's outbuf is closed before success is reported, so the
                            // caller must not write to it again.
                            outbuf.close();
                            cb.act(true);
                        }
                    }
                    urlConnection.disconnect();
                } catch (Exception ex) {
                    // Any failure, including a connect timeout after 5000 ms, is logged and
                    // reported as false when a callback is present.
                    MiliLog.w(ex, "[%s] request error.", url);
                    if (cb != null) cb.act(false);
                } finally {
                    try {
                        if (urlConnection != null) urlConnection.disconnect();
                        if (in != null) in.close();
                        if (outstream != null) outstream.close();
                    } catch (Exception ex2) {
                        MiliLog.w(ex2, "request error..");
                    }
                }
            }
        }).start();
    }


    public static boolean IsMainProcess(Context context) {
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                // Finds the entry whose pid matches this process; the main process is named after
                // the package, so a secondary process such as "pkg:remote", or a null process list
                // that leaves the name "", gives false.
                if (pid == appProcess.pid) {
                    processName = appProcess.processName;
                }
            }
        }
        return processName.equals(context.getPackageName());
    }

    public static <T> T JsonParser(String val, Class<T> type) {
        T result = null;
        try {
            // Each check asks whether type can hold the boxed value, so order matters: Object or
            // CharSequence takes the String branch and gets the raw text, and Number takes the
            // Integer branch, so "42" gives Integer 42 while "4.2" throws and yields null; other
            // classes go to fastjson.
            if (type.isAssignableFrom(String.class)) {
                result = (T) val;
            } else if (type.isAssignableFrom(Integer.class)) {
                result = (T) Integer.valueOf(val);
            } else if (type.isAssignableFrom(Long.class)) {
                result = (T) Long.valueOf(val);
            } else if (type.isAssignableFrom(Float.class)) {
                result = (T) Float.valueOf(val);
            } else if (type.isAssignableFrom(Boolean.class)) {
                result = (T) Boolean.valueOf(val);
            } else result = JSON.parseObject(val, type);
        } catch (Exception ex) {
            // Any conversion failure is logged and turns into a null result.
            MiliLog.e(ex, "invalide parser type:%s=>" + val.replaceAll("\n", ""), type);
        }
        return result;
    }

    public static <T> T JsonParser(String val, T defobj) {
        // Uses defobj's runtime class as the target and falls back to defobj when parsing yields
        // null; e.g. JsonParser("x", 7) returns 7.
        T result = JsonParser(val, (Class<T>) defobj.getClass());
        if (result == null) return defobj;
        return result;
    }

    public static String Md5(byte[] data) {
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Feeds the digest slices of at most 2048 bytes; for 5000 bytes the slices are 2048,
            // 2048 and 904, and off then reaches 6144, which ends the loop.
            int off = 0, size = data.length;
            while (off < size) {
                int readsize = Math.min(2048, size - off);
                md5.update(data, off, readsize);
                off += 2048;
            }
            byte[] byteArray = md5.digest();
            for (byte b : byteArray) {
                // Masking with 0xff maps negative bytes to 0..255, and the zero pad keeps two
                // characters per byte, e.g. 0x0a becomes "0a", for 32 lowercase hex characters in
                // all.
                String tmp = Integer.toHexString(b & 0xff);
                if (tmp.length() == 1) md5StrBuff.append("0");
                md5StrBuff.append(tmp);
            }
        } catch (Exception e) {
            // On any exception the buffer stays empty and "" is returned.
            MiliLog.e("md5 error.");
        }
        return md5StrBuff.toString();
    }

    /**
     * 计算MD5摘要
     */
    public static String Md5(String val) {
        String str = "";
        try {
            // UTF-8 encoding makes the same text hash the same whatever the platform charset; any
            // failure yields "".
            str = Md5(val.getBytes("utf-8"));
        } catch (Exception ex) {
        }
        return str;
    }

    @SuppressLint("UseValueOf")
    public static <T> T TryParse(String tmp, T defv) {
        T ret = defv;
        try {
            // Only Integer, Long, Float and Boolean defaults are converted; any other type returns
            // defv unchanged, and bad text such as TryParse("abc", 5) is caught and gives 5.
            Class type = defv.getClass();
            if (type.isAssignableFrom(Integer.class)) {
                ret = (T) new Integer(tmp);
            } else if (type.isAssignableFrom(Long.class)) {
                ret = (T) new Long(tmp);
            } else if (type.isAssignableFrom(Float.class)) {
                ret = (T) new Float(tmp);
            } else if (type.isAssignableFrom(Boolean.class)) {
                // new Boolean never throws: only "true", ignoring case, gives true, and any other
                // text, null included, gives false.
                ret = (T) new Boolean(tmp);
            }
        } catch (Exception e) {
            MiliLog.w("invalid value:" + tmp);
        }
        return ret;
    }


    public static String GetAppName(Context context) {
        String applicationName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // A missing package is logged and the name stays "".
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
            applicationName = applicationInfo.loadLabel(packageManager).toString();

        } catch (PackageManager.NameNotFoundException e) {
            MiliLog.e("GetAppName", e);
        }
        return applicationName;
    }

    public static String GetVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            String pkName = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkName, 0);
            // versionName comes from the package manifest and can be null when none is declared.
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MiliLog.e("packageInfo", e);
        }
        return versionName;
    }


    public static ArrayList getInstalledAppNames(Context context) {
        ArrayList appNameList = new ArrayList();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        // Returns a raw list of label strings, one per package getInstalledPackages reports, in
        // that order; two apps with the same label give repeated entries.
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            AppInfo newInfo = new AppInfo();
            newInfo.appName = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
            newInfo.packageName = p.packageName;
            newInfo.versionName = p.versionName;
            newInfo.versionCode = p.versionCode;
            newInfo.appIcon = p.applicationInfo.loadIcon(context.getPackageManager());
            appNameList.add(newInfo.appName);
        }
        return appNameList;
    }
}
