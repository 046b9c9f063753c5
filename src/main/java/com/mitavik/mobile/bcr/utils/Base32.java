package com.mitavik.mobile.bcr.utils;

/**
 * Base32 (RFC 4648 bit order) over a caller-given alphabet: 32 digit characters, then the padding
 * character. Example: with "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567=" and no padding, "f" gives "MY"
 * and "fo" gives "MZXQ"; decode("MZXQ") gives "fo" again.
 */
public final class Base32 {

    private final String _alphabet;
    private final boolean _usePadding;
    private final boolean _ignoreCase;

    /**
     * @param usePadding whether toString fills the last group of 8 with the padding character
     * @param ignoreCase whether decode also takes the lower-case forms of the digits
     */
    public Base32(String alphabet, boolean usePadding, boolean ignoreCase) {
        _alphabet = alphabet;
        _usePadding = usePadding;
        _ignoreCase = ignoreCase;
    }

    public String toString(byte[] data) {
        StringBuilder result = new StringBuilder((data.length * 8 + 4) / 5 + 8);
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                result.append(_alphabet.charAt((buffer >> bits) & 0x1F));
            }
        }
        if (bits > 0) {
            result.append(_alphabet.charAt((buffer << (5 - bits)) & 0x1F));
        }
        if (_usePadding) {
            while (result.length() % 8 != 0) {
                result.append(_alphabet.charAt(32));
            }
        }
        return result.toString();
    }

    /**
     * Padding characters at the end are skipped. Returns null when the text holds a character
     * that is not a digit of the alphabet.
     */
    public byte[] decode(String text) {
        int end = text.length();
        while (end > 0 && _alphabet.length() > 32 && text.charAt(end - 1) == _alphabet.charAt(32)) {
            end--;
        }
        byte[] result = new byte[end * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int count = 0;
        for (int i = 0; i < end; i++) {
            int digit = digitOf(text.charAt(i));
            if (digit < 0) {
                return null;
            }
            buffer = (buffer << 5) | digit;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                result[count++] = (byte) (buffer >> bits);
            }
        }
        return result;
    }

    private int digitOf(char c) {
        for (int i = 0; i < 32; i++) {
            char digit = _alphabet.charAt(i);
            if (digit == c || (_ignoreCase && Character.toLowerCase(digit) == Character.toLowerCase(c))) {
                return i;
            }
        }
        return -1;
    }
}
