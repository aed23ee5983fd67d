/*
 * Gathers device and session fields into static state through init, and attaches them to each
 * event sent by report or report2SelfServer; it also uploads log files, either through a reporter
 * object bound by reflection or by an HTTP PUT to a host that must pass several checks. init must
 * run before the other methods, because they read the static fields it fills, and upload2Tdm
 * relies on the availability flag and Method handles it binds. init looks up the reporter class by
 * a configured name and then by a fixed fallback name, and it checks the second reporter class
 * unless the first one returns early as usable. The single instance holds the reflective handles,
 * while the device fields are static and shared with the static report method.
 */
package com.belmeno.tgpatask.transceivertool.report;

import android.os.Build;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.DeviceInfoUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReportBase {
    /**
     * Eager singleton: with the constructor private, getInstance is the only way to reach the
     * instance fields.
     */
    private static final ReportBase ourInstance = new ReportBase();
    /**
     * These static fields are filled by init from TransceiverManager, Build and DeviceInfoUtil;
     * until init runs they are null, and those nulls go into every event map.
     */
    static String openId;
    static String xid;
    static String appid;
    static String executeScene;
    static String mobileType;
    static String osType;
    static String model;
    static String sdkVersion;
    static String osVersion;
    static String manufacturer;
    static String isRoot;
    /**
     * The receiver for the tdm Method handles below, obtained in init from the class's static
     * getInstance.
     */
    Object sTDMInstance;

    /**
     * Each flag is set to true in init only when the matching id lookup returns a string longer
     * than three characters; upload2Tdm checks mIsTdmAvailable before it uses the binary method.
     */
    boolean mIsBeaconAvailable = false;
    boolean mIsTdmAvailable = false;
    Method sMethodReportDataToTDMBin;
    Method sMethodReportDataToTDMMap;
    /**
     * This stays null when the class has no four-argument realTimeReportEvent; that lookup has its
     * own catch, so the other handles are still bound.
     */
    Method sMethodReportDataRealTimeToTDMMap;
    Method sMethodReportDataToBeacon;

    private ReportBase() {
    }

    public String getModel() {
        return model;
    }

    public static ReportBase getInstance() {
        return ourInstance;
    }

    /**
     * Builds a fresh map from the shared static fields, the network fields and a timestamp, then
     * adds eventMap last, so an event key such as model overrides the shared value; the key gets
     * the prefix ENQ_, so login is sent as ENQ_login.
     */
    public static void report(String key, HashMap<String, String> eventMap) {

        HashMap<String, String> data = new HashMap<>();
        // A new formatter on each call gives a 14-digit local timestamp, from year through second.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        data.put("sdk_version", sdkVersion);
        data.put("game_version", String.valueOf(AppUtil.getAPPVersionName()));
        data.put("game_code", String.valueOf(AppUtil.getAPPVersionCode()));
        data.put("appid", appid);
        data.put("manufacturer", manufacturer);
        data.put("model", model);
        data.put("mobile_type", mobileType);
        data.put("open_id", openId);
        data.put("xid", xid);
        data.put("executeScene", executeScene);
        data.put("os_type", osType);
        data.put("os_version", osVersion);
        data.put("is_root", isRoot);
        data.put("netprottype", TransceiverManager.getInstance().netprottype);
        data.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
        data.put("event_time", df.format(new Date()));
        data.put("sdk_type", "task");
        data.put("sdk_tag", "Android");
        data.putAll(eventMap);
        Reporter.report("ENQ_"+key,data);
    }

    /**
     * Must run before report, report2SelfServer or upload2Tdm; a second call overwrites the static
     * fields and repeats the lookups, but the availability flags are only ever set to true here,
     * never cleared.
     */
    public void init() {

        appid = TransceiverManager.getInstance().appid;
        openId = TransceiverManager.getInstance().openid;
        xid = TransceiverManager.getInstance().xid;
        executeScene = TransceiverManager.getInstance().scene;
        mobileType = String.valueOf(DeviceInfoUtil.isRunningOnEmulator());
        osType = "android";
        // This empty value is kept unless the tdm path below reads the model from that component.
        model = "";
        osVersion = Build.VERSION.RELEASE;
        manufacturer = Build.MANUFACTURER;
        sdkVersion = "1.3.4.3";
        isRoot = String.valueOf(DeviceInfoUtil.isRooted());

        LogUtil.i("TGPA", "ENQ code version is 1.3.4.3");
        LogUtil.i("TGPA", "ENQ build feature is false");
        LogUtil.i("TGPA", "ENQ build oversea is false");
        Class<?> c_tdm = null;
        // The configured class name is tried first; any failure, including a null or unknown name,
        // leaves c_tdm null, so the fixed name below is tried next.
        try {
            c_tdm = Class.forName(TransceiverManager.getInstance().getBaseConfig().getTdmPackage());
        } catch (Exception ce) {
            LogUtil.w("TGPA", "can not find the newest data report component version!");
        }
        if (c_tdm == null) {
            try {
                c_tdm = Class.forName("com.tencent.tdm.TDataMaster");
            } catch (Exception ce) {
                LogUtil.w("TGPA", "can't find the inner data report component version!");
            }
        }
        if (c_tdm != null) {
            try {
                // getInstance is a static accessor, so invoke gets null as the receiver.
                Method getInstance = c_tdm.getMethod("getInstance");
                sTDMInstance = getInstance.invoke(null);
                sMethodReportDataToTDMMap = c_tdm.getMethod("reportEvent",
                        int.class,
                        String.class,
                        Map.class);
                try {
                    sMethodReportDataRealTimeToTDMMap = c_tdm.getMethod("realTimeReportEvent",
                            int.class,
                            String.class,
                            Map.class,
                            boolean.class);
                } catch (Throwable tr) {
                    LogUtil.d("TGPA", "tdm real time report api is not available.");
                }
                // Unlike the real-time method, a missing reportBinary throws into the outer catch,
                // which leaves mIsTdmAvailable false and moves on to the second reporter check.
                sMethodReportDataToTDMBin = c_tdm.getMethod("reportBinary",
                        int.class,
                        String.class,
                        byte[].class,
                        int.class);

                Method getTDMUID = c_tdm.getMethod("getTDMUID");

                String tdmUid = (String) getTDMUID.invoke(sTDMInstance);

                LogUtil.d("TGPA", "tdmUid is " + tdmUid);

                // The id decides usability: abcd (4 characters) marks the component available,
                // while abc or null does not.
                if (tdmUid != null && tdmUid.length() > 3) {
                    LogUtil.d("TGPA", "tdm is avaiable.");
                    mIsTdmAvailable = true;
                    Method m_getStringDeviceInfo = c_tdm.getMethod("getStringDeviceInfo", String.class);
                    // 参数1代表需要获取哪个设备信息
                    Object result = m_getStringDeviceInfo.invoke(sTDMInstance, "Model");

                    // The device-info call returns an object whose public field value holds the
                    // string; a reflective failure here lands in the catch after mIsTdmAvailable
                    // is already true, so the flag stays true, model stays empty and the second
                    // check still runs.
                    Field valueField = result.getClass().getField("value");
                    model = (String) valueField.get(result);
                    // Only when this return is reached is the second reporter check skipped, so
                    // mIsBeaconAvailable then stays false.
                    return;
                } else {
                    LogUtil.d("TGPA", "tdm is not available.");
                }
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e("TGPA", "check tdm method exception. ");
            }
        }
        // Reached when no tdm class was found, its id was too short, or its lookup threw; any
        // failure in this block is only logged.
        try {
            Class<?> cls = Class.forName("com.tencent.beacon.event.UserAction");
            Method m_getQIMEI = cls.getMethod("getQIMEI");
            String qimei = (String) m_getQIMEI.invoke(null);
            LogUtil.d("TGPA", "beaconUid is " + qimei);
            // This handle is bound even when the id check below fails, so
            // sMethodReportDataToBeacon can be set while mIsBeaconAvailable is false.
            sMethodReportDataToBeacon = cls.getMethod("onUserAction",
                    String.class,
                    boolean.class,
                    long.class,
                    long.class,
                    Map.class,
                    boolean.class,
                    boolean.class);

            if (qimei != null && qimei.length() > 3) {
                LogUtil.d("TGPA", "beacon is avaiable.");
                mIsBeaconAvailable = true;
            } else {
                LogUtil.d("TGPA", "beacon is not available.");
            }

        } catch (Throwable be) {
            LogUtil.d("TGPA", "check beacon method exception. " + be.toString());
        }
    }

    /**
     * Sends the same shared fields as report, but with report_time instead of event_time and
     * without sdk_type and sdk_tag, which SimpleReport adds to the outer JSON; eventMap is merged
     * last and wins on key clashes, and the call blocks through SimpleReport's retry loop.
     */
    public void report2SelfServer(String event_name, HashMap<String, String> eventMap) {
        Map<String, String> event_data = new HashMap<>();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        event_data.put("report_time", df.format(new Date()));
        event_data.put("sdk_version", sdkVersion);
        event_data.put("game_version", String.valueOf(AppUtil.getAPPVersionName()));
        event_data.put("game_code", String.valueOf(AppUtil.getAPPVersionCode()));
        event_data.put("appid", appid);
        event_data.put("manufacturer", manufacturer);
        event_data.put("model", model);
        event_data.put("mobile_type", mobileType);
        event_data.put("open_id", openId);
        event_data.put("xid", xid);
        event_data.put("executeScene", executeScene);
        event_data.put("os_type", osType);
        event_data.put("os_version", osVersion);
        event_data.put("is_root", isRoot);
        event_data.put("netprottype", TransceiverManager.getInstance().netprottype);
        event_data.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
        event_data.putAll(eventMap);
        SimpleReport.reportDataRealTime("ENQ_" + event_name, event_data);
    }

    /**
     * Returns an ErrorCode key; upLoadMethod is matched against tdm-binary and cos-put ignoring
     * case, so TDM-BINARY also matches, and any other value gives the unsupported-method code.
     */
    public int upload2Tdm(String logfileName, String target, String cosHost, String contentType, String upLoadMethod) {

        if (upLoadMethod.compareToIgnoreCase("tdm-binary") == 0) {
            if (!mIsTdmAvailable || sTDMInstance == null
                    || sMethodReportDataToTDMBin == null) {
                LogUtil.d("TGPA", "upload file by tdm, reporter unAvail ");
                return ErrorCode.ERROR_REPORTER_UNAVAIL.getKey();
            }
            try {
                // The whole file is read into memory and passed with its length; the file is
                // deleted only after invoke succeeds, so after an exception it stays on disk.
                byte[] buffer = FileUtil.file2ByteArray(logfileName);
                sMethodReportDataToTDMBin.invoke(sTDMInstance, new Object[]{20014, target, buffer, buffer.length});
                LogUtil.d("TGPA", "upload file by tdm, ok ");
                FileUtil.deleteFile(logfileName);
                return ErrorCode.SUCCESS.getKey();
            } catch (Exception e) {
                LogUtil.e("TGPA", String.format("upload file by tdm, exception:%s", e.toString()));
                return ErrorCode.ERROR_REPORTER_EXE_FAIL.getKey();
            }
        } else if (upLoadMethod.compareToIgnoreCase("cos-put") == 0) {

            // The host checks run in order, and each failure returns the invalid-task code: at
            // least 10 characters, starts with transceivertool, ends with the configured domain,
            // splits on dots into exactly five segments (four dots), the first segment ends with
            // the configured appid, and the second segment is cos in any case.
            if (cosHost == null || cosHost.length() < 10) {
                LogUtil.e("TGPA", "uplod file by cos-put, host==null||host.length()<10");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            if (!cosHost.startsWith("transceivertool")||!cosHost.endsWith(TransceiverManager.getInstance().getBaseConfig().getCosDefaultDomain())) {
                LogUtil.e("TGPA", "uplod file by cos-put, parse COS_DEFAULT_BUCKET or COS_DEFAULT_DOMAIN failed");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            String[] hostArray = cosHost.split("\\.");

            // The URL is built before the segment checks but is used only after all of them pass.
            String url = String.format("https://%s/%s", cosHost, target);
            if (hostArray.length != 5) {
                LogUtil.e("TGPA", "uplod file by cos-put, parse hostArray length failed:" + hostArray.length);
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            if (!hostArray[0].endsWith(TransceiverManager.getInstance().getBaseConfig().getQcloudAppid()) || hostArray[1].compareToIgnoreCase("cos") != 0) {
                LogUtil.e("TGPA", "uplod file by cos-put, parse COS_DEFAULT_APPID or cos failed");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            HttpUtil httpHelper = new HttpUtil();
            // Both the read and connect timeouts are 3000 ms.
            httpHelper.setmReadTimeout(3000);
            httpHelper.setmConnectTimeout(3000);
            int resultCode = httpHelper.putFile(url, contentType, logfileName);
            // The file is deleted once putFile returns, whatever the result, so a failed upload
            // cannot be retried from the same file.
            FileUtil.deleteFile(logfileName);
            // A putFile result of 0 maps to the null-response code, 200 maps to success, and any
            // other status, such as 403 or 500, maps to the auth-failure code.
            if (resultCode == 0) {
                LogUtil.d("TGPA", "upload file by cos-put, http resp is null ");
                return ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
            } else if (resultCode == HttpURLConnection.HTTP_OK) {
                LogUtil.d("TGPA", "upload file by cos-put, ok ");
                return ErrorCode.SUCCESS.getKey();
            } else {
                LogUtil.e("TGPA", "upload file by cos-put, Remote cosServer response:cos auth fail");
                return ErrorCode.ERROR_AUTH_COS.getKey();
            }
        } else {
            LogUtil.e("TGPA", String.format("unSupport uploadMethod:%s", upLoadMethod));
            return ErrorCode.ERROR_REPORTER_METHOD_UNSUPPORT.getKey();
        }
    }
}
