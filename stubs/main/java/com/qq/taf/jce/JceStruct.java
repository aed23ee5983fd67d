package com.qq.taf.jce;

import java.io.Serializable;

/**
 * Stand-in for the JCE runtime's struct base class (outside code). A struct writes its fields to a
 * JceOutputStream and reads them back from a JceInputStream under the same tags.
 */
public abstract class JceStruct implements Serializable {

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    public void display(StringBuilder sb, int level) {
    }

    public void displaySimple(StringBuilder sb, int level) {
    }
}
