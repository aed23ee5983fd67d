/*
 * Checks the negative result codes Chain returns for input it cannot handle. A request list
 * holding null fails to encode with -101, and bytes that are not a frame fail to decode with -204.
 * A well-formed frame whose body is not gzip data fails with -203.
 */
package com.tencent.grobot.presenter.transport;

import static org.junit.Assert.assertEquals;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.presenter.jce.PkgRsp;
import com.tencent.grobot.presenter.jce.PkgRspHead;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Collections;

/** The chain's own error codes, for what cannot be encoded or read. */
public class ChainTest {

    @Test
    public void errorCodesOfEachStep() {
        Chain chain = new Chain();
        assertEquals(-101, chain.encodeProceed(1, Collections.<JceStruct>singletonList(null)).result);
        assertEquals(-204, chain.decodeProceed("<html>not found</html>".getBytes()).result);

        byte[] pkg = JceUtils.jceObj2Bytes(new PkgRsp(new PkgRspHead(1, (byte) 1, "", new byte[1]), "not gzipped".getBytes()));
        // Builds the frame by hand: the 7-byte marker, one byte, the package length as a
        // big-endian int, then the package, so 12 = 7 + 1 + 4.
        byte[] frame = ByteBuffer.allocate(12 + pkg.length).put("XIAOYUE".getBytes()).put((byte) 1).putInt(pkg.length).put(pkg).array();
        assertEquals(-203, chain.decodeProceed(frame).result);
    }
}
