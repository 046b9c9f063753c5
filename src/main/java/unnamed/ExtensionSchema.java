/*
 * Declares what a schema needs in order to handle messages that carry extensions. It covers
 * reading extensions from a reader or a byte string, writing them, and measuring their serialized
 * size. It also covers finding an extension by field number in a registry, making a message
 * immutable, and getting its extension set either for reading or for changing. Every method is
 * abstract, so all behavior comes from subclasses.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

/**
 * Schema operations for messages that carry extensions.
 */
public abstract class ExtensionSchema<T extends ExtensionSet.FieldDescriptorLite<T>> {
    public abstract int getExtensionSerializedSize(Map.Entry<?, ?> e);

    public abstract ExtensionSet<T> getExtensions(Object m);

    public abstract boolean hasExtensions(MessageInfo m);

    public abstract Object findExtensionByNumber(RegistryLite e, MessageInfo p, int n);

    public abstract void makeImmutable(Object a);

    public abstract <UT, UB> UB parseExtension(
            Reader reader, Object containerMessage, RegistryLite registry, ExtensionSet<T> extensions,
            UB unknownFields, UnknownFieldSchema<UT, UB> unknownFieldSchema)
            throws IOException;

    public abstract void serializeExtension(FieldWriter w, Map.Entry<?, ?> e) throws IOException;

    public abstract ExtensionSet<T> getMutableExtensions(Object m);

    public abstract void parseExtensionFromStream(
            ByteString b, Object m, RegistryLite p, ExtensionSet<T> u) throws IOException;

    public abstract void parseExtensionFromReader(
            Reader r, Object o, RegistryLite e, ExtensionSet<T> t) throws IOException;
}
