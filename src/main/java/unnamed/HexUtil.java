/*
 * Converts between hex strings and byte arrays; decoding reads two characters per byte, and
 * encoding always writes two lowercase characters per byte, so an empty input gives an empty
 * result either way.
 */
package unnamed;

public final class HexUtil {
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Expected a string of even length");
        }
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; ++i) {
            // Character.digit accepts upper- and lower-case letters and gives -1 for characters
            // that are not base-16 digits, which the next check rejects; "Ff" gives 15 and 15, so
            // 255, stored as byte -1.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(1 + i * 2), 16);
            if (high == -1 || low == -1) {
                throw new IllegalArgumentException("input is not hexadecimal");
            }
            bytes[i] = (byte) (high * 16 + low);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // Masking turns the signed byte into 0..255, so -1 becomes 255 and prints as "ff".
            int value = b & 255;
            stringBuilder.append("0123456789abcdef".charAt(value / 16));
            stringBuilder.append("0123456789abcdef".charAt(value % 16));
        }
        return stringBuilder.toString();
    }
}
