/*
 * Robolectric tests of ReportBase as configured by TransceiverManager.init. They cover the common
 * event fields, the model lookup that needs TDM and a device id, retries to the self server, COS
 * uploads, and the checks that refuse hosts or methods. Each test calls init first, which fakes an
 * LTE mobile network and the app's version name. Reporter.events, TDataMaster.binaries and
 * TaskReportServer keep everything they receive across tests, so the assertions read the last
 * entries.
 */
package com.belmeno.tgpatask.transceivertool.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.tgpatask.BaseConfig;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.tencent.tdm.TDataMaster;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.TaskReportServer;

@RunWith(RobolectricTestRunner.class)
public class ReportBaseTest {
    /**
     * Passed as the TDM package in BaseConfig, so init(TDM) points the manager at the TDataMaster
     * class imported here.
     */
    private static final String TDM = "com.tencent.tdm.TDataMaster";
    /**
     * Both hosts pass the host check and differ only in region; COS is answered by
     * TaskReportServer, while an upload to COS_GONE ends in ERROR_HTTP_RESP_NULL.
     */
    private static final String COS = "transceivertool1250000000.cos.ap-test.myqcloud.example";
    private static final String COS_GONE = "transceivertool1250000000.cos.ap-gone.myqcloud.example";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // the singleton outlives a test; in a new process TDM has not been found yet
        ReportBase.getInstance().mIsTdmAvailable = false;
    }

    /**
     * The active network and the version name set here become netaccesstype, netprottype and
     * game_version in the report test; tdmPackage chooses the reporter class.
     */
    private void init(String tdmPackage) {
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(lte, "mTypeName", "MOBILE"); // names a device gives, left empty by the shadow
        ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(lte);
        // Edits the package info the shadow stores, so later package lookups see version 2.1.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.1.0";
        TransceiverManager.getInstance().init(app, "app-1", "open-1", "xid-1", "battle",
                new BaseConfig("report.example", "myqcloud.example", "1250000000", tdmPackage));
    }

    /**
     * Each call makes a new file in the rule's folder, which is removed after the test, so the
     * existence checks see only this file.
     */
    private File logFile(String content) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * The argument order differs from upload2Tdm: this helper takes method, host and target, and
     * upload2Tdm receives them as target, host, content type and method.
     */
    private static int upload(File file, String method, String host, String target) {
        return ReportBase.getInstance().upload2Tdm(file.getPath(), target, host, "text/plain", method);
    }

    @Test
    public void reportSendsTheCommonFieldsWhichCallerKeysOverride() {
        init(TDM);
        HashMap<String, String> event = new HashMap<>();
        event.put("task_id", "7");
        event.put("model", "caller's");
        ReportBase.report("task_done", event);

        // Events from earlier tests stay in the list, so only the last one is checked.
        List<Map.Entry<String, HashMap<String, String>>> events = Reporter.events();
        Map.Entry<String, HashMap<String, String>> sent = events.get(events.size() - 1);
        assertEquals("ENQ_task_done", sent.getKey());
        Map<String, String> expected = new HashMap<>(event);
        // Map.of holds no model key, so expected keeps the caller's model value; containsAll
        // tolerates extra fields such as event_time.
        expected.putAll(Map.of("appid", "app-1", "open_id", "open-1", "xid", "xid-1", "executeScene", "battle",
                "netaccesstype", "MOBILE", "netprottype", "LTE", "game_version", "2.1.0", "os_type", "android",
                "sdk_version", "1.3.4.3", "sdk_type", "task"));
        assertTrue(sent.getValue().toString(), sent.getValue().entrySet().containsAll(expected.entrySet()));
        // Only the shape is checked, exactly 14 digits, because the clock varies.
        assertTrue(sent.getValue().get("event_time").matches("\\d{14}"));
    }

    @Test
    public void modelAndTdmBinaryNeedTdmWithAUid() throws Exception {
        File log = logFile("tdm log");
        init(TDM);
        // No ANDROID_ID is set yet, so getModel is empty and the binary upload is refused with
        // ERROR_REPORTER_UNAVAIL; the file is kept.
        assertEquals("", ReportBase.getInstance().getModel());
        assertEquals(ErrorCode.ERROR_REPORTER_UNAVAIL.getKey(), upload(log, "tdm-binary", null, "logs/t.log"));
        assertTrue(log.exists());

        // Setting a device id is what makes Build.MODEL available to the following init calls.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        init("com.example.NoSuchReporter"); // the inner TDM class is the fallback
        assertEquals(Build.MODEL, ReportBase.getInstance().getModel());
        init(TDM);
        assertEquals(Build.MODEL, ReportBase.getInstance().getModel());
        // TDM-Binary is accepted as well as tdm-binary, so the method is matched without regard to
        // case; on success the file is deleted.
        assertEquals(ErrorCode.SUCCESS.getKey(), upload(log, "TDM-Binary", null, "logs/t.log"));
        List<String> binaries = TDataMaster.getInstance().binaries();
        // The last recorded binary is one string holding a number, the target and the file
        // content.
        assertEquals("20014 logs/t.log tdm log", binaries.get(binaries.size() - 1));
        assertFalse(log.exists());
    }

    @Test
    public void report2SelfServerRetriesUntilCodeZeroAtMostElevenTimes() throws Exception {
        init(TDM);
        HashMap<String, String> event = new HashMap<>();
        event.put("task_id", "7");
        // start(n) makes the server answer code 2 to the first n requests and 0 after that, as the
        // answers lists below show.
        TaskReportServer.start(2);
        ReportBase.getInstance().report2SelfServer("task_done", event);

        assertEquals(Arrays.asList(2, 2, 0), TaskReportServer.answers());
        List<JSONObject> sent = TaskReportServer.envelopes();
        JSONObject first = sent.get(0);
        assertEquals("ENQ_task_done", first.getString("event_name"));
        assertEquals("task Android 1.3.4.3 134", first.getString("sdk_type") + " " + first.getString("sdk_tag")
                + " " + first.getString("version_name") + " " + first.getString("version_code"));
        // Each attempt carries a new encrypted_key, so a retry is not a byte-for-byte resend.
        assertNotEquals(first.getString("encrypted_key"), sent.get(1).getString("encrypted_key"));

        TaskReportServer.start(20);
        ReportBase.getInstance().report2SelfServer("task_done", event);
        // With 20 failing answers the client stops after 11 attempts: one first try and ten
        // retries.
        assertEquals(Collections.nCopies(11, 2), TaskReportServer.answers());
    }

    @Test
    public void cosPutStoresTheFileAndMapsEachAnswer() throws Exception {
        init(TDM);
        TaskReportServer.start(0);
        File log = logFile("cos log");
        // The object is stored under the host and the path without the sign query.
        assertEquals(ErrorCode.SUCCESS.getKey(), upload(log, "cos-put", COS, "logs/1.log?sign=s1"));
        assertArrayEquals("cos log".getBytes(StandardCharsets.UTF_8), TaskReportServer.stored(COS + "/logs/1.log"));
        assertFalse(log.exists());

        log = logFile("unsigned");
        // An unsigned target ends in ERROR_AUTH_COS, and the file is deleted even on this failure,
        // as it is after the unreachable host below.
        assertEquals(ErrorCode.ERROR_AUTH_COS.getKey(), upload(log, "cos-put", COS, "logs/2.log"));
        assertFalse(log.exists());

        log = logFile("nobody listens");
        assertEquals(ErrorCode.ERROR_HTTP_RESP_NULL.getKey(), upload(log, "cos-put", COS_GONE, "logs/3.log?sign=s3"));
        assertFalse(log.exists());
    }

    @Test
    public void badCosHostsAndOtherMethodsAreRefusedAndKeepTheFile() throws Exception {
        init(TDM);
        File log = logFile("kept");
        // Each host breaks the accepted pattern in one way: null, too short, wrong prefix, wrong
        // domain, an extra label, the wrong number after the prefix, or cdn in place of cos.
        String[] hosts = {null, "tt.cos.x", "bucket1250000000.cos.ap-test.myqcloud.example",
                "transceivertool1250000000.cos.ap-test.other.example",
                "transceivertool1250000000.cos.x.ap-test.myqcloud.example",
                "transceivertool1.cos.ap-test.myqcloud.example",
                "transceivertool1250000000.cdn.ap-test.myqcloud.example"};
        for (String host : hosts) {
            assertEquals(host, ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), upload(log, "cos-put", host, "logs/4.log?sign=s4"));
        }
        assertEquals(ErrorCode.ERROR_REPORTER_METHOD_UNSUPPORT.getKey(), upload(log, "ftp", COS, "logs/4.log?sign=s4"));
        // Refused calls return before any upload, so the same file survives all eight attempts.
        assertTrue(log.exists());
    }
}
