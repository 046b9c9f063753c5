/*
 * Creates, parses and checks AES-SIV keys for the owning key manager. A key format is parsed from
 * bytes and must ask for exactly 64 bytes; createKey then fills a key with that many fresh random
 * bytes and stamps it with the manager's version.
 */
package unnamed;

import com.google.crypto.tink.proto.AesSivKey;
import com.google.crypto.tink.proto.AesSivKeyFormat;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

public class AesSivKeyFactory extends KeyManagerBase.KeyFactory<AesSivKeyFormat, AesSivKey> {
    public final AesSivKeyManager owner;

    public AesSivKeyFactory(AesSivKeyManager keyManager, Class clazz) {
        super(clazz);
        this.owner = keyManager;
    }

    @Override
    public AesSivKeyFormat parseKeyFormat(ByteReader byteReader) throws ParseException {
        // Parsing uses an empty extension registry, so the format message is read with no
        // registered extensions.
        return AesSivKeyFormat.parseFrom(byteReader, RegistryLite.getEmptyRegistry());
    }

    @Override
    public AesSivKey createKey(AesSivKeyFormat aesSivKeyFormat) throws GeneralSecurityException {
        // The key length comes straight from the format, so a format that passed validateKeyFormat
        // yields 64 random bytes.
        return AesSivKey.newBuilder().setKeyValue(ByteReader.wrap(SecureRandomUtil.randomBytes(aesSivKeyFormat.getKeySize()))).setVersion(this.owner.getVersion()).build();
    }

    @Override
    public void validateKeyFormat(AesSivKeyFormat aesSivKeyFormat) throws GeneralSecurityException {
        if (aesSivKeyFormat.getKeySize() != 64) {
            throw new InvalidAlgorithmParameterException("invalid key size: " + aesSivKeyFormat.getKeySize() + ". Valid keys must have " + 64 + " bytes.");
        }
    }
}
