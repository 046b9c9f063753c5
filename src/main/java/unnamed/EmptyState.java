/*
 * Holds one flag reported by class_, supplies no hAa from const_, and prints the flag as
 * Empty{Active} or Empty{New}.
 */
package unnamed;

public final class EmptyState implements Sza {

    public EmptyState(boolean state) {
        this.state = state;
    }

    @Override
    public boolean class_() {
        return state;
    }

    @Override
    public hAa const_() {
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = (new StringBuilder()).append("Empty{");
        // true gives Active, false gives New.
        String name = class_() ? "Active" : "New";
        return sb.append(name).append('}').toString();
    }

    public final boolean state;
}
