/*
 * Describes the file property of FileItem: get reads getFile from the receiver, and the name and
 * JVM signature are fixed strings.
 */
package unnamed;

public final class FilePropertyReference extends zxa {

  @Override
  public Object get(Object receiver) {
    // A receiver that is not a FileItem throws ClassCastException.
    return ((FileItem) receiver).getFile();
  }

  @Override
  public Zxa e() {
    return Cxa.public_(FileItem.class);
  }

  @Override
  public String d() {
    return "file";
  }

  @Override
  public String g() {
    return "getFile()Ljava/io/File;";
  }

  public static final dya instance = new FilePropertyReference();
}
