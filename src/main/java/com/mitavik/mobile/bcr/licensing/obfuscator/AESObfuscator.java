package com.mitavik.mobile.bcr.licensing.obfuscator;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscates stored values with AES/CBC/PKCS5Padding. The key is derived with
 * PBKDF2WithHmacSHA1 from the password applicationId + deviceId and the given salt, so data
 * written on one device (or by another application) does not restore on another. The IV is fixed.
 * A marker is put in front of the data before encryption; a value that decrypts without it was
 * made with another key or is damaged, and unobfuscate reports it as ValidationException.
 */
public class AESObfuscator implements Obfuscator {

    private static final String UTF8 = "UTF-8";
    private static final String KEYGEN_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final int KEY_ITERATIONS = 1024;
    private static final int KEY_LENGTH_BITS = 256;
    private static final byte[] IV = {
            83, -12, 27, 101, -66, 9, 44, -90, 120, -3, 61, 15, -77, 38, 92, -51 };
    private static final String MARKER = "com.mitavik.mobile.bcr.licensing.AESObfuscator-1|";

    private final byte[] _marker;
    private final Cipher _encryptor;
    private final Cipher _decryptor;

    /**
     * A null deviceId counts as empty.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            _marker = MARKER.getBytes(UTF8);
            String password = (applicationId == null ? "" : applicationId)
                    + (deviceId == null ? "" : deviceId);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, KEY_ITERATIONS, KEY_LENGTH_BITS);
            SecretKey derived = factory.generateSecret(keySpec);
            SecretKey secret = new SecretKeySpec(derived.getEncoded(), "AES");
            _encryptor = Cipher.getInstance(CIPHER_ALGORITHM);
            _encryptor.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(IV));
            _decryptor = Cipher.getInstance(CIPHER_ALGORITHM);
            _decryptor.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(IV));
        } catch (GeneralSecurityException e) {
            // AES, CBC and PBKDF2WithHmacSHA1 exist on every supported platform.
            throw new RuntimeException("Invalid environment", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    /**
     * Returns null for null. The Cipher objects are shared, so calls are serialized.
     */
    @Override
    public synchronized byte[] obfuscate(byte[] original) {
        if (original == null) {
            return null;
        }
        byte[] plain = new byte[_marker.length + original.length];
        System.arraycopy(_marker, 0, plain, 0, _marker.length);
        System.arraycopy(original, 0, plain, _marker.length, original.length);
        try {
            return _encryptor.doFinal(plain);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    /**
     * Returns null for null. Throws ValidationException when the data does not decrypt with this
     * key or lacks the marker.
     */
    @Override
    public synchronized byte[] unobfuscate(byte[] obfuscated) throws ValidationException {
        if (obfuscated == null) {
            return null;
        }
        byte[] plain;
        try {
            plain = _decryptor.doFinal(obfuscated);
        } catch (GeneralSecurityException e) {
            // Bad padding or a length that is not a whole number of blocks.
            throw new ValidationException(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        if (plain.length < _marker.length
                || !Arrays.equals(Arrays.copyOfRange(plain, 0, _marker.length), _marker)) {
            throw new ValidationException("Marker not found (invalid data or key)");
        }
        return Arrays.copyOfRange(plain, _marker.length, plain.length);
    }
}
