/*
 * Sends one event as JSON by HTTP POST to the task/report_data path on the configured host,
 * retrying until the server answers with code 0. reportDataRealTime runs the retry loop and calls
 * the encrypting sender, which makes a fresh 32-character key on each attempt. That sender
 * encrypts the key with RSAUtil under the fixed key string and encrypts the event map with AESUtil
 * under the key, while the event name, time, SDK tags and version stay readable.
 * tryReportDataRealTime builds the same envelope with the event map unencrypted.
 */
package com.belmeno.tgpatask.transceivertool.report;

import android.os.SystemClock;
import android.util.Log;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.RSAUtil;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class SimpleReport {

    /**
     * Draws 32 characters uniformly from 36 lower-case letters and digits using SecureRandom,
     * about 165 bits in all (32 × log2 36 ≈ 32 × 5.17).
     */
    private static String prepareReportKey() {
        String pool = "0123456789abcdefghijklmnopqrstuvwxyz";
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(pool.charAt(random.nextInt(pool.length())));
        }
        return sb.toString();
    }

    /**
     * Blocks the calling thread for up to 11 attempts (try_times > 10 becomes true after the 11th
     * failure), with a 5-second sleep between attempts, so a report that keeps failing holds the
     * caller for about 50 seconds plus request time; nothing is returned, and the outcome is only
     * logged.
     */
    public static void reportDataRealTime(String event_name, Map<String, String> event_data) {
        int try_times = 0;
        while (true) {
            try_times++;
            Log.w("TGPA", "simple report try times: " + try_times);
            boolean report_result = tryReportEncryptDataRealTime(event_name, event_data);
            if (report_result || try_times > 10) {
                Log.i("TGPA", "simple report over. try total times: " + try_times + " , result: " + report_result);
                break;
            } else {
                SystemClock.sleep(5 * 1000);
            }
        }
    }

    /**
     * Returns true only when the response parses as JSON with a code field equal to 0; a null or
     * non-JSON response, a network error or a missing code ends in false, through either the catch
     * or the else branch.
     */
    private static boolean tryReportDataRealTime(String event_name, Map<String, String> event_data) {
        try {
            LogUtil.d("TGPA", "event_name: " + event_name + " , event_data: " + event_data);
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

            // The map becomes a nested JSON object under event_data.
            JSONObject json_event_data = new JSONObject(event_data);
            JSONObject json_data = new JSONObject();
            json_data.put("event_name", event_name);
            json_data.put("event_data", json_event_data);
            json_data.put("event_time", df.format(new Date()));
            json_data.put("sdk_type", "task");
            json_data.put("sdk_tag", "Android");
            json_data.put("version_name", "1.3.4.3");
            json_data.put("version_code", String.valueOf(134));

            String event_data_str = json_data.toString();
            String url = String.format("https://%s/%s",
                    TransceiverManager.getInstance().getBaseConfig().getHost(),
                    "task/report_data");
            LogUtil.d("TGPA", "simple report url: " + url + " , event json data: " + event_data_str);

            HttpUtil http_util = new HttpUtil();
            String resp_data = http_util.post(url, event_data_str);
            LogUtil.i("TGPA", "simple report over. response data: " + resp_data);

            JSONObject response_json = new JSONObject(resp_data);
            if (response_json.has("code") && response_json.getInt("code") == 0) {
                Log.i("TGPA", "simple report success.");
                return true;
            } else {
                Log.w("TGPA", "simple report failed.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TGPA", "simple report report data exception, ple check!");
        }
        return false;
    }

    private static boolean tryReportEncryptDataRealTime(String event_name, Map<String, String> event_data) {
        try {
            LogUtil.d("TGPA", "event_name: " + event_name + " , event_data: " + event_data);
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

            JSONObject json_event_data = new JSONObject(event_data);

            // A new key is made on each attempt, so retries of the same event send different
            // ciphertexts.
            String report_key = prepareReportKey();
            String encrypted_key = RSAUtil.encrypt(report_key, getPubKey());

            JSONObject json_data = new JSONObject();
            json_data.put("event_name", event_name);
            json_data.put("encrypted_key", encrypted_key);
            // Here event_data is a Base64 string of the encrypted map JSON, not a nested object as
            // in tryReportDataRealTime.
            json_data.put("event_data", AESUtil.encryptToBase64(json_event_data.toString(), report_key));
            json_data.put("event_time", df.format(new Date()));
            json_data.put("sdk_type", "task");
            json_data.put("sdk_tag", "Android");
            json_data.put("version_name", "1.3.4.3");
            json_data.put("version_code", String.valueOf(134));

            String event_data_str = json_data.toString();
            String url = String.format("https://%s/%s",
                    TransceiverManager.getInstance().getBaseConfig().getHost(),
                    "task/report_data");
            LogUtil.d("TGPA", "simple report url: " + url + " , event json data: " + event_data_str);

            HttpUtil http_util = new HttpUtil();
            String resp_data = http_util.post(url, event_data_str);
            LogUtil.i("TGPA", "simple report over. response data: " + resp_data);

            // The success rule is the same as in the plain sender: code must be present and equal
            // to 0.
            JSONObject response_json = new JSONObject(resp_data);
            if (response_json.has("code") && response_json.getInt("code") == 0) {
                Log.i("TGPA", "simple report success.");
                return true;
            } else {
                Log.w("TGPA", "simple report failed.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TGPA", "simple report report data exception, ple check!");
        }
        return false;
    }

    /**
     * Returns the fixed key string that the encrypting sender passes to RSAUtil.encrypt.
     */
    private static String getPubKey() {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
    }

}
