/*
 * Singleton field mapping whose only override supplies the string resource used as its display
 * title.
 */
package unnamed;

import com.mitavik.mobile.bcr.R;

public final class BcrOrganizationMapping extends SalesforceFieldMapping
{
 public static final BcrOrganizationMapping INSTANCE = new BcrOrganizationMapping();
 
 @Override
 public int getTitleResId() {
  return R.string.salesforce_mapping_bcr_organization;
 }
}
