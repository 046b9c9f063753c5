package unnamed;

import java.io.IOException;

/**
 * Interface for schema-based operations on protocol buffers.
 */
public interface MessageSchema<T> {
  void writeTo(T message, FieldWriter writer) throws IOException;

  void mergeFrom(T message, Reader reader, RegistryLite extensionRegistry) throws IOException;

  /**
   * Reads data only from position up to limit, using the given options.
   */
  void mergeFrom(T message, byte[] data, int position, int limit, ByteParser.ReadOptions options)
      throws IOException;

  void makeImmutable(T message);

  boolean isInitialized(T message);

  /**
   * Gets the serialized size of the given message.
   */
  int getSerializedSize(T message);

  T newInstance();

  /**
   * Equality and hash are computed by the schema, so they must agree for equal messages.
   */
  boolean equals(T message, T other);

  int hashCode(T message);

  /**
   * Merges the fields of other into message.
   */
  void mergeFrom(T message, T other);
}
