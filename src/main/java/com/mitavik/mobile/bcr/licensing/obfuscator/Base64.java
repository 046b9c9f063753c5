package com.mitavik.mobile.bcr.licensing.obfuscator;

/**
 * Standard Base64 (RFC 4648 alphabet with '=' padding) for the obfuscated preference values.
 * encode writes one line without breaks. decode skips white space and rejects anything else that
 * is not Base64, so a damaged stored value is reported instead of decoded to garbage.
 * Written out here because java.util.Base64 needs API 26 and android.util.Base64 skips invalid
 * characters silently.
 */
public final class Base64 {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private static final int[] DECODE = new int[128];

    static {
        java.util.Arrays.fill(DECODE, -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE[ALPHABET[i]] = i;
        }
    }

    private Base64() {
    }

    /**
     * Returns null for null.
     */
    public static String encode(byte[] source) {
        if (source == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(((source.length + 2) / 3) * 4);
        int i = 0;
        while (i + 3 <= source.length) {
            int bits = ((source[i] & 0xff) << 16) | ((source[i + 1] & 0xff) << 8) | (source[i + 2] & 0xff);
            out.append(ALPHABET[(bits >>> 18) & 0x3f]).append(ALPHABET[(bits >>> 12) & 0x3f])
                    .append(ALPHABET[(bits >>> 6) & 0x3f]).append(ALPHABET[bits & 0x3f]);
            i += 3;
        }
        int rest = source.length - i;
        if (rest == 1) {
            int bits = (source[i] & 0xff) << 16;
            out.append(ALPHABET[(bits >>> 18) & 0x3f]).append(ALPHABET[(bits >>> 12) & 0x3f])
                    .append("==");
        } else if (rest == 2) {
            int bits = ((source[i] & 0xff) << 16) | ((source[i + 1] & 0xff) << 8);
            out.append(ALPHABET[(bits >>> 18) & 0x3f]).append(ALPHABET[(bits >>> 12) & 0x3f])
                    .append(ALPHABET[(bits >>> 6) & 0x3f]).append('=');
        }
        return out.toString();
    }

    /**
     * Accepts padded input and input whose padding was left off. Throws Base64DecoderException for
     * null, for a character outside the alphabet, for '=' anywhere but the end, and for a length
     * that no byte sequence encodes to.
     */
    public static byte[] decode(String source) throws Base64DecoderException {
        if (source == null) {
            throw new Base64DecoderException("null input");
        }
        // Collect the 6-bit values, skipping white space and stopping at padding.
        int[] values = new int[source.length()];
        int count = 0;
        int padding = 0;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                continue;
            }
            if (c == '=') {
                padding++;
                continue;
            }
            if (padding > 0) {
                throw new Base64DecoderException("data after padding at " + i);
            }
            int value = c < 128 ? DECODE[c] : -1;
            if (value < 0) {
                throw new Base64DecoderException("invalid character '" + c + "' at " + i);
            }
            values[count++] = value;
        }
        int rest = count % 4;
        if (rest == 1 || padding > 2 || (padding > 0 && (count + padding) % 4 != 0)) {
            throw new Base64DecoderException("invalid length " + count + " with padding " + padding);
        }
        byte[] out = new byte[count / 4 * 3 + (rest == 0 ? 0 : rest - 1)];
        int o = 0;
        int i = 0;
        while (i + 4 <= count) {
            int bits = (values[i] << 18) | (values[i + 1] << 12) | (values[i + 2] << 6) | values[i + 3];
            out[o++] = (byte) (bits >>> 16);
            out[o++] = (byte) (bits >>> 8);
            out[o++] = (byte) bits;
            i += 4;
        }
        if (rest == 2) {
            int bits = (values[i] << 18) | (values[i + 1] << 12);
            out[o] = (byte) (bits >>> 16);
        } else if (rest == 3) {
            int bits = (values[i] << 18) | (values[i + 1] << 12) | (values[i + 2] << 6);
            out[o++] = (byte) (bits >>> 16);
            out[o] = (byte) (bits >>> 8);
        }
        return out;
    }
}
