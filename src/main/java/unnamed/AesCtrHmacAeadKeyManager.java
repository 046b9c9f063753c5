/*
 * Manages AES-CTR-HMAC AEAD keys. It ties the key proto class to a factory that builds
 * AeadPrimitive objects, reports its type URL and symmetric key material type, parses keys from
 * bytes and checks their version. register puts a new instance into KeyManagerRegistry, and
 * keyFactory returns a factory that is given this manager.
 */
package unnamed;

import com.google.crypto.tink.proto.AesCtrHmacAeadKey;
import com.google.crypto.tink.proto.AesCtrHmacAeadKeyFormat;
import com.google.crypto.tink.proto.KeyData;

import java.security.GeneralSecurityException;

/**
 * Key manager for {@link AesCtrHmacAeadKey} keys.
 */
public class AesCtrHmacAeadKeyManager extends KeyManagerBase<AesCtrHmacAeadKey> {
  public AesCtrHmacAeadKeyManager() {
    super(AesCtrHmacAeadKey.class, new AesCtrHmacAeadPrimitiveFactory(AeadPrimitive.class));
  }

  /**
   * Registers this key manager.
   */
  public static void register(boolean newKeyAllowed) throws GeneralSecurityException {
    // newKeyAllowed is passed to the registry together with the new instance.
    KeyManagerRegistry.registerKeyManager(new AesCtrHmacAeadKeyManager(), newKeyAllowed);
  }

  /**
   * @return key factory for this key manager's KeyType
   */
  @Override
  public KeyFactory<AesCtrHmacAeadKeyFormat, AesCtrHmacAeadKey>
      keyFactory() {
    return new AesCtrHmacKeyFactory(this, AesCtrHmacAeadKeyFormat.class);
  }

  @Override
  public String getTypeUrl() {
    return "type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey";
  }

  @Override
  public KeyData.KeyMaterialType keyMaterialType() {
    return KeyData.KeyMaterialType.SYMMETRIC;
  }

  @Override
  public void validateKey(AesCtrHmacAeadKey key) throws GeneralSecurityException {
    // Only the key version is checked here, against getVersion, which returns 0. No other key
    // field is examined in this method.
    Validators.validateVersion(key.getVersion(), getVersion());
  }

  @Override
  public AesCtrHmacAeadKey parseKey(ByteString byteString) throws InvalidProtocolBufferException {
    // Parsing uses the default RegistryLite. Bytes that fail to parse throw
    // InvalidProtocolBufferException instead of returning a key.
    return AesCtrHmacAeadKey.parseFrom(byteString, RegistryLite.getDefault());
  }

  /**
   * @return the version of this key manager
   */
  public int getVersion() {
    return 0;
  }
}
