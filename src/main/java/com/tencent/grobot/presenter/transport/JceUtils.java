/*
 * Static helpers that convert JCE structs, and lists of them, to and from byte arrays, always
 * setting the reader or writer encoding to utf-8. Except for jceObj2Bytes, the helpers return null
 * on null input or on any exception rather than throwing.
 */
package com.tencent.grobot.presenter.transport;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.List;

public class JceUtils {
    public static final String ServerEncoding = "utf-8";

    public static <T extends JceStruct> T bytes2JceObj(byte[] response, Class<T> clazz) {
        if (response == null) {
            return null;
        }
        try {
            // Needs clazz to have an accessible no-argument constructor; otherwise the exception
            // is printed and null is returned.
            T rsp = clazz.newInstance();
            JceInputStream ins = new JceInputStream(response);
            ins.setServerEncoding(ServerEncoding);
            rsp.readFrom(ins);
            return rsp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Copies a struct by serializing it and parsing the bytes into a fresh instance of clazz; a
     * null or empty serialization yields null.
     */
    public static <T extends JceStruct> T cloneJceObj(JceStruct object, Class<T> clazz) {
        if (object == null) {
            return null;
        }
        byte[] tmp = jceObj2Bytes(object);
        if (tmp == null || tmp.length <= 0) {
            return null;
        }
        try {
            T rsp = clazz.newInstance();
            JceInputStream ins = new JceInputStream(tmp);
            ins.setServerEncoding(ServerEncoding);
            rsp.readFrom(ins);
            return rsp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static List<? extends JceStruct> bytes2JceList(byte[] response, Class<? extends JceStruct> clazz) {
        if (response == null) {
            return null;
        }
        try {
            JceInputStream ins = new JceInputStream(response);
            ins.setServerEncoding(ServerEncoding);
            List<JceStruct> ls = new ArrayList<>();
            // The single instance tells the JCE reader which element type to build; tag 0 matches
            // the tag that jceListObj2Bytes writes with.
            ls.add(clazz.newInstance());
            return (List<? extends JceStruct>) ins.read(ls, 0, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Unlike the other helpers it catches nothing, so a failure inside writeTo reaches the caller.
     */
    public static byte[] jceObj2Bytes(JceStruct object) {
        if (object == null) {
            return null;
        }
        JceOutputStream output = new JceOutputStream();
        output.setServerEncoding(ServerEncoding);
        object.writeTo(output);
        return output.toByteArray();
    }

    public static byte[] jceListObj2Bytes(List<? extends JceStruct> object) {
        if (object == null) {
            return null;
        }
        try {
            JceOutputStream output = new JceOutputStream();
            output.setServerEncoding(ServerEncoding);
            output.write(object, 0);
            return output.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
