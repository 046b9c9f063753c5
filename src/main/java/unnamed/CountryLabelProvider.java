/*
 * One shared instance that supplies the string resource id for the country field label.
 */
package unnamed;

import com.mitavik.mobile.bcr.R;

public final class CountryLabelProvider extends LabelProvider {
    public static final CountryLabelProvider INSTANCE = new CountryLabelProvider();

    @Override
    public int getLabelResId() {
        return R.string.salesforce_mapping_bcr_country;
    }
}
