/*
 * Abstract base joining ResourceBase with Closeable, adding no members.
 */
package unnamed;

import java.io.Closeable;

public abstract class AbstractCloseableSource extends ResourceBase implements Closeable {
}
