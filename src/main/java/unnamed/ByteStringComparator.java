/*
 * Orders byte sequences lexicographically, comparing bytes as ByteReader.toInt converts them, and
 * falls back to size when every compared byte matches.
 */
package unnamed;

import java.util.Comparator;

public final class ByteStringComparator implements Comparator<ByteReader> {
    @Override
    public int compare(ByteReader former, ByteReader latter) {
        ByteReader.ByteIterator formerBytes = former.iterator();
        ByteReader.ByteIterator latterBytes = latter.iterator();
        while (formerBytes.hasNext() && latterBytes.hasNext()) {
            int result = Integer.compare(ByteReader.toInt(formerBytes.nextByte()), ByteReader.toInt(latterBytes.nextByte()));
            if (result != 0) {
                return result;
            }
        }
        // Reached only when one iterator runs out with all pairs equal. For example, sizes 2 and 3
        // give a negative result, so the smaller one sorts first.
        return Integer.compare(former.size(), latter.size());
    }
}
