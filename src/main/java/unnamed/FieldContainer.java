/*
 * A StringItemList that also exposes raw items by index and can copy itself.
 */
package unnamed;

import java.util.List;

public interface FieldContainer extends StringItemList {

    void setFirst(ByteReader value);

    Object getRaw(int index);

    List<?> getItems();

    FieldContainer copy();
}
