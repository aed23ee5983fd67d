/*
 * Performs one request end to end when run. The chain encodes the request list into bytes, post
 * sends them over HTTP and reads the reply, the chain decodes the reply, and the listener hears
 * onSuccess or onFail with the same seq and request list. A nonzero result code from either chain
 * step is handed to onFail as it is, and a missing step result becomes ERROR_NO_RESULT. run blocks
 * on the network, so it must execute off Android's main thread.
 */
package com.tencent.grobot.presenter.transport;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.GameParameters;
import com.tencent.grobot.common.TLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * One request's trip: encoded through the Chain, posted to the robot server, the answer decoded
 * through the Chain and handed to the listener.
 */
public class ChainProcessor implements Runnable {
    private static final String TAG = "Presenter.ChainProcessor";
    /**
     * The chain gave no result: nothing to send, no answer from the server, or one it cannot read.
     */
    public static final int ERROR_NO_RESULT = -200;
    /**
     * The value is in milliseconds and is applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    private final int seq;
    private final List<JceStruct> req;
    private final Chain chain;
    private final ReqTransport.TransportListener listener;

    public ChainProcessor(int seq, List<JceStruct> req, Chain chain, ReqTransport.TransportListener listener) {
        this.seq = seq;
        this.req = req;
        this.chain = chain;
        this.listener = listener;
    }

    @Override
    public void run() {
        OutContext out = chain.encodeProceed(seq, req);
        if (out == null || out.result != 0) {
            fail(out == null ? ERROR_NO_RESULT : out.result);
            return;
        }
        // The encoder's output must be a byte[]; a failed post passes null into decodeProceed.
        OutContext in = chain.decodeProceed(post((byte[]) out.outContext));
        if (in == null || in.result != 0) {
            fail(in == null ? ERROR_NO_RESULT : in.result);
            return;
        }
        TLog.d(TAG, "seq:" + seq + " succeeded");
        if (listener != null) {
            // The decoder's output is handed on as the reply list, and the engines read its first
            // element as the encoded reply struct.
            listener.onSuccess(seq, (List<Object>) in.outContext, req);
        }
    }

    private void fail(int error) {
        TLog.d(TAG, "seq:" + seq + " failed, error:" + error);
        if (listener != null) {
            listener.onFail(seq, error, req);
        }
    }

    /**
     * The server's answer, an error page included, or null when none came.
     */
    private byte[] post(byte[] data) {
        HttpURLConnection conn = null;
        try {
            GameParameters gameParam = GRobotApplication.getInstance().getGameParam();
            // The server debug switch picks between the two URLs from the game parameters on every
            // request.
            String url = TLog.isServerDebug() ? gameParam.debugServerUrl : gameParam.serverUrl;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(data);
            }
            // Codes of 400 and above read the error stream, so an error page still yields bytes.
            // getErrorStream can return null, and the loop guard then leaves an empty array.
            InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read;
            while (is != null && (read = is.read(buf)) >= 0) {
                baos.write(buf, 0, read);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            TLog.d(TAG, "seq:" + seq + " post failed, " + e);
            return null;
        } finally {
            // Disconnecting in finally releases the connection on both the success path and the
            // exception path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
