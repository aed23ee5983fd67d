/*
 * Reads only JceOutputStream's layout from this package, not the JCE wire format, which packs tag
 * and type into one head byte and shrinks numbers; data from the real runtime will not decode
 * here.
 */
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the JCE runtime's reader (outside code), reading JceOutputStream's encoding. Fields
 * are read in ascending tag order; a missing required tag throws, a missing optional one gives
 * the default passed in, or null for strings, byte arrays, structs and lists.
 */
public class JceInputStream {
    private final ByteBuffer in;
    /**
     * Defaults to UTF-8, whereas the JCE runtime defaults to GBK, so strings read with the default
     * can differ.
     */
    private String encoding = "UTF-8";

    public JceInputStream(byte[] data) {
        in = ByteBuffer.wrap(data);
    }

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** Skips lower tags; the type of the field with this tag, its header then consumed, or -1. */
    private int find(int tag, boolean required) {
        while (in.remaining() >= 2) {
            int current = in.get(in.position()) & 0xFF;
            if (current > tag) {
                break;
            }
            in.get();
            int type = in.get();
            if (current == tag) {
                return type;
            }
            skip(type);
        }
        if (required) {
            // Throws IllegalStateException, where the JCE runtime throws its JceDecodeException.
            throw new IllegalStateException("required field missing, tag " + tag);
        }
        return -1;
    }

    private void skip(int type) {
        switch (type) {
            case JceOutputStream.BYTE:
                in.get();
                break;
            case JceOutputStream.SHORT:
                in.getShort();
                break;
            case JceOutputStream.INT:
            case JceOutputStream.FLOAT:
                in.getInt();
                break;
            case JceOutputStream.LONG:
                in.getLong();
                break;
            case JceOutputStream.LIST:
                for (int count = in.getInt(); count > 0; count--) {
                    in.get();
                    skip(in.get());
                }
                break;
            default:
                in.position(in.position() + in.getInt());
        }
    }

    private long readNumber(int type) {
        switch (type) {
            case JceOutputStream.BYTE:
                return in.get();
            case JceOutputStream.SHORT:
                return in.getShort();
            case JceOutputStream.INT:
                return in.getInt();
            case JceOutputStream.LONG:
                return in.getLong();
            default:
                throw new IllegalStateException("type " + type + " is not a number");
        }
    }

    private byte[] readBlob(int type, int expected) {
        if (type != expected) {
            throw new IllegalStateException("type " + type + ", expected " + expected);
        }
        byte[] value = new byte[in.getInt()];
        in.get(value);
        return value;
    }

    public boolean read(boolean value, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? value : readNumber(type) != 0;
    }

    public byte read(byte value, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? value : (byte) readNumber(type);
    }

    public short read(short value, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? value : (short) readNumber(type);
    }

    public int read(int value, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? value : (int) readNumber(type);
    }

    public long read(long value, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? value : readNumber(type);
    }

    public float read(float value, int tag, boolean required) {
        int type = find(tag, required);
        if (type < 0) {
            return value;
        }
        if (type != JceOutputStream.FLOAT) {
            throw new IllegalStateException("type " + type + " is not a float");
        }
        return in.getFloat();
    }

    public String readString(int tag, boolean required) {
        int type = find(tag, required);
        if (type < 0) {
            return null;
        }
        try {
            return new String(readBlob(type, JceOutputStream.STRING), encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] read(byte[] prototype, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? null : readBlob(type, JceOutputStream.BYTES);
    }

    public JceStruct read(JceStruct prototype, int tag, boolean required) {
        int type = find(tag, required);
        return type < 0 ? null : readStruct(prototype, type);
    }

    /** Reads a list whose element type is given by the prototype list's one element. */
    public <T> List<T> read(List<T> prototype, int tag, boolean required) {
        int type = find(tag, required);
        if (type < 0) {
            return null;
        }
        if (type != JceOutputStream.LIST) {
            throw new IllegalStateException("type " + type + " is not a list");
        }
        Object element = prototype.get(0);
        int count = in.getInt();
        ArrayList<T> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add((T) readElement(element));
        }
        return list;
    }

    private Object readElement(Object prototype) {
        if (prototype instanceof JceStruct) {
            return read((JceStruct) prototype, 0, true);
        } else if (prototype instanceof String) {
            return readString(0, true);
        } else if (prototype instanceof byte[]) {
            return read((byte[]) prototype, 0, true);
        } else if (prototype instanceof List) {
            return read((List<?>) prototype, 0, true);
        } else if (prototype instanceof Boolean) {
            return read(false, 0, true);
        } else if (prototype instanceof Byte) {
            return read((byte) 0, 0, true);
        } else if (prototype instanceof Short) {
            return read((short) 0, 0, true);
        } else if (prototype instanceof Integer) {
            return read(0, 0, true);
        } else if (prototype instanceof Long) {
            return read(0L, 0, true);
        } else if (prototype instanceof Float) {
            return read(0f, 0, true);
        }
        throw new IllegalArgumentException("cannot read list element like " + prototype);
    }

    private JceStruct readStruct(JceStruct prototype, int type) {
        byte[] data = readBlob(type, JceOutputStream.STRUCT);
        try {
            JceStruct value = prototype.getClass().getDeclaredConstructor().newInstance();
            JceInputStream nested = new JceInputStream(data);
            nested.setServerEncoding(encoding);
            value.readFrom(nested);
            return value;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
