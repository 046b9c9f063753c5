package com.mitavik.mobile.bcr.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * A Reader over an InputStream that skips a byte order mark. A mark (UTF-8, UTF-16 BE/LE,
 * UTF-32 BE/LE) decides the encoding; without one the given encoding is used, or the platform
 * default when it is null. Nothing is read from the stream before the first read() or close().
 */
public class UnicodeReader extends Reader {

    private static final int BOM_SIZE = 4;

    private final PushbackInputStream mIn;
    private final String mDefaultEncoding;
    private InputStreamReader mReader;

    public UnicodeReader(InputStream in, String defaultEncoding) {
        mIn = new PushbackInputStream(in, BOM_SIZE);
        mDefaultEncoding = defaultEncoding;
    }

    public String getDefaultEncoding() {
        return mDefaultEncoding;
    }

    /** The encoding in use: null until the first read, then the stream reader's own name. */
    public String getEncoding() {
        return mReader == null ? null : mReader.getEncoding();
    }

    private void init() throws IOException {
        if (mReader != null) {
            return;
        }
        byte[] bom = new byte[BOM_SIZE];
        int count = 0;
        while (count < BOM_SIZE) {
            int n = mIn.read(bom, count, BOM_SIZE - count);
            if (n < 0) {
                break;
            }
            count += n;
        }
        String encoding;
        int bomLength;
        if (count >= 4 && (bom[0] & 0xFF) == 0x00 && (bom[1] & 0xFF) == 0x00
                && (bom[2] & 0xFF) == 0xFE && (bom[3] & 0xFF) == 0xFF) {
            encoding = "UTF-32BE";
            bomLength = 4;
        } else if (count >= 4 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE
                && (bom[2] & 0xFF) == 0x00 && (bom[3] & 0xFF) == 0x00) {
            encoding = "UTF-32LE";
            bomLength = 4;
        } else if (count >= 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB
                && (bom[2] & 0xFF) == 0xBF) {
            encoding = "UTF-8";
            bomLength = 3;
        } else if (count >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF) {
            encoding = "UTF-16BE";
            bomLength = 2;
        } else if (count >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE) {
            encoding = "UTF-16LE";
            bomLength = 2;
        } else {
            encoding = mDefaultEncoding;
            bomLength = 0;
        }
        if (count > bomLength) {
            mIn.unread(bom, bomLength, count - bomLength);
        }
        mReader = encoding == null ? new InputStreamReader(mIn) : new InputStreamReader(mIn, encoding);
    }

    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
        init();
        return mReader.read(buffer, offset, length);
    }

    @Override
    public boolean ready() throws IOException {
        init();
        return mReader.ready();
    }

    @Override
    public void close() throws IOException {
        if (mReader != null) {
            mReader.close();
        } else {
            mIn.close();
        }
    }
}
