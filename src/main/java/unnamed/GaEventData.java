/*
 * Immutable analytics event record: category and action are required, while label, value,
 * parameter map and custom dimension map may be null. equals, hashCode and toString cover all six
 * fields, so two events with the same contents compare equal and hash alike.
 */
package unnamed;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GaEventData {
    public final String action;
    public final String category;
    public final Map<Integer, String> customDimensionsMap;
    public final String label;
    public final Map<String, String> parametersMap;
    /**
     * Boxed so that an absent value can be null.
     */
    public final Long value;

    /**
     * checkNotNullParameter throws a NullPointerException naming the parameter when category or
     * action is null; the other four are stored as given, maps included.
     */
    public GaEventData(String category, String action, String label, Long value, Map<String, String> parametersMap, Map<Integer, String> customDimensionsMap) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(action, "action");
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        this.parametersMap = parametersMap;
        this.customDimensionsMap = customDimensionsMap;
    }

    public final String getAction() {
        return this.action;
    }

    public final String getCategory() {
        return this.category;
    }

    public final Map<Integer, String> getCustomDimensionsMap() {
        return this.customDimensionsMap;
    }

    public final String getLabel() {
        return this.label;
    }

    public final Map<String, String> getParametersMap() {
        return this.parametersMap;
    }

    public final Long getValue() {
        return this.value;
    }

    // Each set bit of the mask replaces the matching optional argument with its default, null.
    public GaEventData(String category, String action, String label, Long value, Map<String, String> parametersMap,
            Map<Integer, String> customDimensionsMap, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits 1 and 2 are never read, so category and action always pass through; for example
        // mask 0x0C (4 + 8) drops label and value and keeps both maps.
        this(category, action, (defaultsMask & 4) != 0 ? null : label, (defaultsMask & 8) != 0 ? null : value,
                (defaultsMask & 0x10) != 0 ? null : parametersMap, (defaultsMask & 0x20) != 0 ? null : customDimensionsMap);
    }

    @Override
    public boolean equals(Object object) {
        GaEventData other;
        // The same reference returns true at once; otherwise a different type or any unequal
        // field, compared null-safely by Intrinsics.areEqual, returns false.
        if (this != object) {
            if (!(object instanceof GaEventData)
                    || !Intrinsics.areEqual((other = (GaEventData) object).category, this.category)
                    || !Intrinsics.areEqual(other.action, this.action)
                    || !Intrinsics.areEqual(other.label, this.label)
                    || !Intrinsics.areEqual(other.value, this.value)
                    || !Intrinsics.areEqual(other.parametersMap, this.parametersMap)
                    || !Intrinsics.areEqual(other.customDimensionsMap, this.customDimensionsMap)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        String category = this.category;
        int customDimensionsHash = 0;
        // Folds the six field hashes as ((((c*31+a)*31+l)*31+v)*31+p)*31+d with int overflow
        // wrapping and null fields counting 0; a category hash of 1 with every other field null
        // gives 31^5 = 28629151.
        int withCategory = 31 * (category != null ? category.hashCode() : 0);
        String action = this.action;
        int withAction = 31 * (withCategory + (action != null ? action.hashCode() : 0));
        String label = this.label;
        int withLabel = 31 * (withAction + (label != null ? label.hashCode() : 0));
        Long value = this.value;
        int withValue = 31 * (withLabel + (value != null ? value.hashCode() : 0));
        Map<String, String> parametersMap = this.parametersMap;
        int withParameters = 31 * (withValue + (parametersMap != null ? parametersMap.hashCode() : 0));
        Map<Integer, String> customDimensionsMap = this.customDimensionsMap;
        if (customDimensionsMap != null) {
            customDimensionsHash = customDimensionsMap.hashCode();
        }
        return withParameters + customDimensionsHash;
    }

    @Override
    public String toString() {
        return "GaEventData(category=" + this.category + ", action=" + this.action + ", label=" + this.label + ", value=" + this.value + ", parametersMap=" + this.parametersMap + ", customDimensionsMap=" + this.customDimensionsMap + ")";
    }
}
