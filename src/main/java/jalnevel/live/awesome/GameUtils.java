/*
 * Static helpers for the recording code. reportSimpleError feeds reportCgiData, which builds a
 * JSON report and posts it through a lazily created shared CgiHttpClient. findActivity looks up
 * the game's current Activity by reflection and caches it in cachedActivity. The rest handle
 * recursive file deletion (deletePath wraps deleteRecursively and is used to clear recorded
 * files), copying an asset file or folder into the cache directory, and small checks on lists,
 * files, package versions and date strings.
 */
package jalnevel.live.awesome;

import common.game.sdk.core.manager.GameSdkManager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import game.live.sdk.push.awesome.model.GameAccount;
import game.live.sdk.push.awesome.cgi.CgiReportRequest;
import game.live.sdk.push.awesome.cgi.ReportResponseCallback;

import com.tencent.mars.ilink.xlog.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameUtils {
    /**
     * Set by findActivity on its first successful lookup and returned from then on, whatever
     * engine later calls pass.
     */
    public static Activity cachedActivity;

    /**
     * 上报CGI简单错误
     */
    public static void reportSimpleError(int opId, int errorCode, String extInfo) {
        // The caller's extInfo is passed on as the error message, while this JSON with the user id
        // becomes ExtInfo. The game id is empty, so GameId is left out.
        JSONObject extObject = new JSONObject();
        try {
            extObject.put("GameUserId", GameSdkManager.getInstance().account.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportCgiData(opId, errorCode, extInfo, "", extObject.toString());
    }

    /**
     * 上报cgi数据
     */
    public static void reportCgiData(int operId, int errorCode, String errorMsg, String gameId, String extInfo) {
        // Builds one report with the fixed log id and the device, account and SDK fields, wraps it
        // in report_list and posts it asynchronously. GameId, ErrorMsg and ExtInfo are added only
        // when non-empty.
        CgiReportRequest request = new CgiReportRequest();
        final GameAccount account = GameSdkManager.getInstance().account;
        // 构建上报信息
        JSONObject reportJsonObject = new JSONObject();
        JSONObject customData = new JSONObject();
        try {
            // 日志ID
            reportJsonObject.put("log_id", 29143);
            customData.put("GameAppId", GameSdkManager.getInstance().getGameAppId());
            customData.put("OpenId", GameSdkManager.getInstance().account.openId);
            customData.put("DeviceName", Build.BRAND + "_" + Build.MODEL); //设备名
            customData.put("Platform", 1); // 平台渠道
            customData.put("OSVersion", Build.VERSION.RELEASE); // 操作系统版本
            customData.put("SDKVersion", "1.3.4.f1.202401161044"); // sdk 版本
            customData.put("OpId", operId); // 操作ID
            customData.put("ErrorCode", errorCode); // 错误码
            if (!TextUtils.isEmpty(gameId)) {
                customData.put("GameId", gameId); // 游戏ID
            }
            customData.put("AppVersion", GameSdkManager.getInstance().appVersion); //游戏应用版本
            customData.put("ReportSource", 0); // 上报来源

            if (!TextUtils.isEmpty(errorMsg)) {
                customData.put("ErrorMsg", errorMsg); // 错误描述
            }
            if (!TextUtils.isEmpty(extInfo)) {
                customData.put("ExtInfo", extInfo); // 扩展信息
            }
            reportJsonObject.put("custom_data", customData);
        } catch (JSONException e) {
            // A JSON error stops filling fields, but the report is still sent with whatever was
            // added before it.
            e.printStackTrace();
        }

        request.callback = new CgiReportRequest.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(String errorMsg) {

            }
        };

        // openid and access_token are inserted as they are, with no URL encoding.
        String uri = String.format("https://api.example/cgi-bin/comm/datareport?openid=%s&access_token=%s",
                account.openId, account.accessToken);
        JSONObject requestObject = new JSONObject();
        JSONArray valueArray = new JSONArray();
        try {
            valueArray.put(reportJsonObject);
            requestObject.put("report_list", valueArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ZenvoTra.CgiDataReport", "requestJson = %s ", requestObject.toString());

        // The shared client is created on the first report and reused afterwards; the class lock
        // stops two threads from creating it at once.
        if (CgiHttpClient.instance == null) {
            synchronized (CgiHttpClient.class) {
                if (CgiHttpClient.instance == null) {
                    CgiHttpClient.instance = new CgiHttpClient();
                }
            }
        }
        CgiHttpClient httpClient = CgiHttpClient.instance;
        String requestJson = requestObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson);
        Request httpRequest = new Request.Builder().url(uri).addHeader("Content-Type", "application/json; utf-8")
                .addHeader("Accept", "application/json").post(body).build();
        // enqueue returns at once. ReportResponseCallback gets the outcome on an OkHttp background
        // thread, together with the request that holds the callback set above.
        httpClient.client.newCall(httpRequest).enqueue(new ReportResponseCallback(request));
    }

    /**
     * engine picks the source: 0 reads UnityPlayer.currentActivity, 1 calls
     * Cocos2dxActivity.getContext, 2 calls GameActivity.Get. Any other value returns
     * null. Reflection failures are printed and also return null.
     */
    public static Activity findActivity(int engine) {
        // Once an Activity is cached, the engine argument is ignored.
        if (cachedActivity != null) {
            return cachedActivity;
        }
        Activity activity = null;
        try {
            // The field and both methods are static, so get and invoke ignore the class object
            // passed as receiver.
            if (engine == 0) {
                Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                activity = (Activity) unityPlayerClass.getDeclaredField("currentActivity").get(unityPlayerClass);
            } else if (engine == 1) {
                Class<?> cocos2dxActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
                Method method = cocos2dxActivityClass.getMethod("getContext");
                activity = (Activity) method.invoke(cocos2dxActivityClass);
            } else if (engine == 2) {
                Class<?> gameActivityClass = Class.forName("com.epicgames.ue4.GameActivity");
                Method invokedMethod = gameActivityClass.getMethod("Get");
                activity = (Activity) invokedMethod.invoke(gameActivityClass);
            }
            // Also reached for an unknown engine, which stores null, so the next call looks up
            // again. An exception skips this line and leaves the cache as it was.
            cachedActivity = activity;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return activity;
    }


    /**
     * Works depth-first: a folder's files are deleted directly, its subfolders through recursion,
     * and the folder itself last, because a folder can only be removed once empty. Results of
     * delete are ignored, so anything that cannot be removed stays without notice.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
            return;
        }
        if (!fileOrDirectory.isDirectory()) {
            return;
        }
        // listFiles returns null when the folder cannot be read; the loop is then skipped, but the
        // folder delete is still tried.
        File[] files = fileOrDirectory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file == null || !file.exists()) {
                    continue;
                }
                if (file.isFile()) {
                    file.delete();
                } else {
                    deleteRecursively(file);
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * AssetManager.list returns an empty array for a plain file, which is how a folder is told
     * apart from a file. For example, a folder a holding b.txt creates cache/a, then the recursive
     * call copies a/b.txt to cache/a/b.txt. Returns false only when this level throws IOException;
     * the results of recursive calls are ignored.
     */
    public static boolean copyAssetsToCache(Context context, String fileName) {
        try {
            // 列出资源目录下的文件
            String[] children = context.getAssets().list(fileName);
            if (children.length > 0) {
                // 以源文件名为路径创建目标存储目录
                File file = new File(context.getCacheDir().getAbsolutePath() + File.separator + fileName);
                // 创建目标文件夹
                file.mkdirs();
                for (String child : children) {
                    String childPath = fileName + File.separator + child;
                    copyAssetsToCache(context, childPath);
                    // childPath without its last segment is the folder name again, so every child is built
                    // from the same parent.
                    fileName = childPath.substring(0, childPath.lastIndexOf(File.separator));
                }
            } else {
                // 打开源文件
                InputStream inputStream = context.getAssets().open(fileName);
                File file = new File(context.getCacheDir().getAbsolutePath() + File.separator + fileName);
                // 目标文件不存在或为空时才复制
                if (!file.exists() || file.length() == 0) {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // 每次最多复制1024字节
                    byte[] buffer = new byte[1024];
                    int read;
                    // read returns -1 at end of stream, and only the count actually read is
                    // written, so the last partial chunk is not padded.
                    while ((read = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    // 把缓冲区数据写出
                    fileOutputStream.flush();
                    // 关闭流
                    fileOutputStream.close();
                }
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Any Throwable, including the NullPointerException new File throws for a null path, is logged
     * and becomes false. Failed deletions inside deleteRecursively still return true.
     */
    public static boolean deletePath(String path) {
        try {
            File file = new File(path);
            GameUtils.deleteRecursively(file);
            return true;
        } catch (Throwable e) {
            Log.i("ZenvoTra.Utils", String.format("deleteAll failed, path:%s, error:%s", path, e));
            return false;
        }
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.size() == 0;
    }

    /**
     * Returns null after printing the exception when the package manager cannot find packageName.
     */
    public static String getAppVersionName(Context context, String packageName) {

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.versionName;
    }

    public static boolean isFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }


    /**
     * Parses with the default time zone and locale, and a parse failure leaves 0. Milliseconds are
     * divided down to seconds and then cast to int.
     */
    public static int parseDateToSeconds(String dateString) {
        long timestamp = 0;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = dateFormat.parse(dateString);
            timestamp = date.getTime() / 1000; // 转换为秒级时间戳
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (int) timestamp;
    }
}
