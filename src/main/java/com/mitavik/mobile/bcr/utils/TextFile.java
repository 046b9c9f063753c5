/*
 * Converts between streams and strings using the platform default charset, handing the wrapping
 * reader or writer to CloseableUtils.close in a finally block.
 */
package com.mitavik.mobile.bcr.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class TextFile {
    /**
     * readLine drops line terminators and lines are appended with nothing between, so lines "a"
     * and "b" read as "ab".
     */
    public static String readAsString(InputStream file) throws IOException {
        InputStreamReader isr = new InputStreamReader(file);
        BufferedReader br = new BufferedReader(isr, 8 * 1024);
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            CloseableUtils.close(br);
        }
    }

    /**
     * The writer goes to CloseableUtils.close in finally, even when write throws.
     */
    public static void writeString(OutputStream file, String data) throws IOException {
        OutputStreamWriter fos = new OutputStreamWriter(file);
        try {
            fos.write(data);
        } finally {
            CloseableUtils.close(fos);
        }
    }
}
