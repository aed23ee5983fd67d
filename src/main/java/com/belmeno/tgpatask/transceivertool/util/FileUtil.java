/*
 * File helpers for the upload path: one reads a whole file into memory, the other deletes a file
 * and logs the result.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {

    public static byte[] file2ByteArray(String path) throws IOException {
        File file = new File(path);
        // Sized from the length; a missing file gives 0 here, and opening it then throws
        // FileNotFoundException to the caller.
        byte[] buffer = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(buffer);
        }
        return buffer;
    }

    public static boolean deleteFile(String path) {
        boolean deleted = new File(path).delete();
        LogUtil.d("TGPA", "delete file " + path + ": " + deleted);
        return deleted;
    }
}
