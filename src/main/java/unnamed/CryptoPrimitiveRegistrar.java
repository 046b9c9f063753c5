/*
 * Wraps a keyed set of CryptoPrimitive objects into a single WrappedCryptoPrimitive, and
 * getPrimitiveClass reports the wrapped type. register adds a new instance of this wrapper to
 * KeyManagerRegistry.
 */
package unnamed;

import java.security.GeneralSecurityException;

public class CryptoPrimitiveRegistrar implements PrimitiveSetWrapper<CryptoPrimitive> {
    @Override
    public CryptoPrimitive wrap(KeyedPrimitiveSet<CryptoPrimitive> key) throws GeneralSecurityException {
        return new WrappedCryptoPrimitive(key);
    }

    @Override
    public Class<CryptoPrimitive> getPrimitiveClass() {
        return CryptoPrimitive.class;

    }

    public static void register() throws GeneralSecurityException {
        KeyManagerRegistry.registerPrimitiveWrapper(new CryptoPrimitiveRegistrar());
    }
}
