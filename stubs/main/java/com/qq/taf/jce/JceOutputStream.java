package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

/**
 * Stand-in for the JCE runtime's writer (outside code), with its own tagged encoding: each field
 * is a tag byte, a type byte and the value; strings, byte arrays and nested structs carry their
 * length, lists their element count followed by elements under tag 0.
 */
public class JceOutputStream {
    static final int BYTE = 0;
    static final int SHORT = 1;
    static final int INT = 2;
    static final int LONG = 3;
    static final int FLOAT = 4;
    static final int STRING = 5;
    static final int BYTES = 6;
    static final int STRUCT = 7;
    static final int LIST = 8;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buffer);
    /**
     * Defaults to UTF-8, whereas the JCE runtime defaults to GBK.
     */
    private String encoding = "UTF-8";

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }

    private void head(int tag, int type) throws IOException {
        out.writeByte(tag);
        out.writeByte(type);
    }

    public void write(byte value, int tag) {
        try {
            head(tag, BYTE);
            out.writeByte(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(boolean value, int tag) {
        write((byte) (value ? 1 : 0), tag);
    }

    public void write(short value, int tag) {
        try {
            head(tag, SHORT);
            out.writeShort(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Always writes four bytes; the JCE runtime writes an int that fits in a short or a byte at
     * that smaller width, and writes zero as a head alone.
     */
    public void write(int value, int tag) {
        try {
            head(tag, INT);
            out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(long value, int tag) {
        try {
            head(tag, LONG);
            out.writeLong(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(float value, int tag) {
        try {
            head(tag, FLOAT);
            out.writeFloat(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(String value, int tag) {
        try {
            writeBlob(tag, STRING, value.getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(byte[] value, int tag) {
        writeBlob(tag, BYTES, value);
    }

    /**
     * Length-prefixes the nested struct, where the JCE runtime writes its fields between
     * struct-begin and struct-end heads.
     */
    public void write(JceStruct value, int tag) {
        JceOutputStream nested = new JceOutputStream();
        nested.setServerEncoding(encoding);
        value.writeTo(nested);
        writeBlob(tag, STRUCT, nested.toByteArray());
    }

    public void write(Collection<?> value, int tag) {
        try {
            head(tag, LIST);
            out.writeInt(value.size());
            for (Object element : value) {
                writeElement(element);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeElement(Object element) {
        if (element instanceof JceStruct) {
            write((JceStruct) element, 0);
        } else if (element instanceof String) {
            write((String) element, 0);
        } else if (element instanceof byte[]) {
            write((byte[]) element, 0);
        } else if (element instanceof Collection) {
            write((Collection<?>) element, 0);
        } else if (element instanceof Boolean) {
            write(((Boolean) element).booleanValue(), 0);
        } else if (element instanceof Byte) {
            write(((Byte) element).byteValue(), 0);
        } else if (element instanceof Short) {
            write(((Short) element).shortValue(), 0);
        } else if (element instanceof Integer) {
            write(((Integer) element).intValue(), 0);
        } else if (element instanceof Long) {
            write(((Long) element).longValue(), 0);
        } else if (element instanceof Float) {
            write(((Float) element).floatValue(), 0);
        } else {
            throw new IllegalArgumentException("cannot write list element " + element);
        }
    }

    private void writeBlob(int tag, int type, byte[] value) {
        try {
            head(tag, type);
            out.writeInt(value.length);
            out.write(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
