package stubs;

import com.tencent.wx.gamelive.codec.EncodeMediaInfo;
import com.tencent.wx.gamelive.muxer.WxMediaMuxer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native muxer behind WxMediaMuxer (libmediaCore): writes the video and audio
 * stream files one after the other into the mp4 file; -1 when a stream cannot be read.
 */
@Implements(value = WxMediaMuxer.class, isInAndroidSdk = false)
public class ShadowWxMediaMuxer {

    @Implementation
    protected int start(EncodeMediaInfo encodeMediaInfo, String mp4FilePath) {
        try (OutputStream out = new FileOutputStream(mp4FilePath)) {
            // The two files are copied back to back, so the result has no mp4 structure and will
            // not play.
            out.write(Files.readAllBytes(Paths.get(encodeMediaInfo.h264FilePath)));
            out.write(Files.readAllBytes(Paths.get(encodeMediaInfo.aacFilePath)));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
