/*
 * Export value that holds one string. asText and getValue both return it, and equals and hashCode
 * follow it, so two instances with equal text compare equal.
 */
package unnamed;

public final class TextExportValue extends ExportValue {
    public final String value;

    @Override
    public String asText() {
        return this.value;
    }

    public final String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof TextExportValue) {
                TextExportValue value = (TextExportValue) other;
                if (txa.throw_(this.value, value.value)) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        String value = this.value;
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "TextExportValue(value=" + this.value + ")";
    }

    public TextExportValue(String value) {
        // super(null) selects ExportValue's one-argument constructor; the value then passes
        // through txa.byte_ before it is stored.
        super(null);
        txa.byte_(value, "value");
        this.value = value;
    }
}
