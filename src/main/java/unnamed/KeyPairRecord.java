/*
 * Pairs a key pair with its creation time and exposes both keys as encoded strings. Static helpers
 * forward to the instance accessors, and equality and hashing use the same three values (public
 * key, private key, creation time), so equal records hash alike.
 */
package unnamed;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.util.VisibleForTesting;

import java.security.KeyPair;

public final class KeyPairRecord {
    public final KeyPair keyPair;
    public final long creationTime;

    @VisibleForTesting
    public KeyPairRecord(final KeyPair keyPair, final long creationTime) {
        this.keyPair = keyPair;
        this.creationTime = creationTime;
    }

    public static String publicKeyStringOf(final KeyPairRecord record) {
        return record.getPublicKeyString();
    }

    public static long creationTimeOf(final KeyPairRecord record) {
        return record.creationTime;
    }

    public static String privateKeyStringOf(final KeyPairRecord record) {
        return record.getPrivateKeyString();
    }

    public final KeyPair getKeyPair() {
        return this.keyPair;
    }

    public final String getPrivateKeyString() {
        final byte[] encoded = this.keyPair.getPrivate().getEncoded();
        // Passes the key's standard encoded bytes to KeyEncoder.encode with the argument 11; the
        // public key string is built the same way.
        return KeyEncoder.encode(encoded, 11);
    }

    public final String getPublicKeyString() {
        final byte[] encoded = this.keyPair.getPublic().getEncoded();
        return KeyEncoder.encode(encoded, 11);
    }

    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof KeyPairRecord)) {
            return false;
        }
        final KeyPairRecord keyPairRecord = (KeyPairRecord) o;
        // Compares creation time first, then relies on the keys' own equals; null or any
        // non-record argument returns false.
        return this.creationTime == keyPairRecord.creationTime && this.keyPair.getPublic().equals(keyPairRecord.keyPair.getPublic()) && this.keyPair.getPrivate().equals(keyPairRecord.keyPair.getPrivate());
    }

    @Override
    public final int hashCode() {
        final Object[] array = new Object[3];
        array[0] = this.keyPair.getPublic();
        array[1] = this.keyPair.getPrivate();
        // creationTime is boxed to a Long to fit the Object array.
        array[2] = this.creationTime;
        return Objects.hashCode(array);
    }
}
