/*
 * Finds a factory for a class by the class's name. populateIndex fills a name-to-index map at
 * construction, findIndexFor turns a class name into an index, and createByIndex builds the
 * factory for that index. if__2 tries this lookup first and falls back to the inherited
 * instanceof_ whenever the lookup gives null.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class TypeIndexFactory extends wJa {
    /**
     * Written only by populateIndex, which the constructor calls, so every later lookup reads the
     * same ten entries.
     */
    public final Map<String, Integer> indexByTypeName = new HashMap<>();

    public TypeIndexFactory() {
        populateIndex();
    }

    public final void populateIndex() {
        this.indexByTypeName.put("HT", 0);
        this.indexByTypeName.put("KT", 1);
        this.indexByTypeName.put("PT", 2);
        this.indexByTypeName.put("ST", 3);
        this.indexByTypeName.put("WT", 4);
        this.indexByTypeName.put("ZT", 5);
        this.indexByTypeName.put("bU", 6);
        this.indexByTypeName.put("eU", 7);
        this.indexByTypeName.put("hU", 8);
        this.indexByTypeName.put("lU", 9);
    }

    @Override
    @SuppressWarnings("unchecked") // cast to VIa<T>
    public <T> VIa<T> if__2(Class<T> clazz) {
        VIa factory = findIndexFor(clazz);
        // A null from findIndexFor, whether for an unknown name or a nonzero group, sends the
        // request to instanceof_.
        return factory == null ? instanceof_(clazz) : factory;
    }


    public final <T> VIa<T> findIndexFor(Class<T> clazz) {
        Integer index = this.indexByTypeName.get(clazz.getName());
        if (index == null) {
            return null;
        }
        // Dividing by 200 picks a group. With the stored indices 0 to 9 the group is always 0, so
        // this test passes for every present key. An index of 200 or more would give null here.
        final int modelGroup = index.intValue() / 200;
        if (modelGroup != 0) {
            return null;
        }
        return createByIndex(index.intValue());
    }

    @SuppressWarnings("unchecked") // cast to VIa<T>
    public final <T> VIa<T> createByIndex(int index) {
        // Cases 0 to 9 match the values stored by populateIndex one to one. A new type needs both
        // a map entry and a case, or the default gives null.
        switch (index) {
            case 0:
                return (VIa<T>) new HTFactory();
            case 1:
                return (VIa<T>) new KTFactory();
            case 2:
                return (VIa<T>) new PTFactory();
            case 3:
                return (VIa<T>) new STFactory();
            case 4:
                return (VIa<T>) new WTFactory();
            case 5:
                return (VIa<T>) new ZTFactory();
            case 6:
                return (VIa<T>) new bUFactory();
            case 7:
                return (VIa<T>) new eUFactory();
            case 8:
                return (VIa<T>) new hUFactory();
            case 9:
                return (VIa<T>) new lUFactory();
            default:
                return null;
        }
    }
}
