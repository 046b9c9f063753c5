package unnamed;

import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Organization;

import com.mitavik.mobile.bcr.cardholder.ContactCardActivity;
import com.mitavik.mobile.bcr.cardholder.WaitingSdcardActivity;
import com.mitavik.mobile.bcr.contacts.DataConverter;
import com.mitavik.mobile.bcr.tasks.LoadContactDataTask;
import com.mitavik.mobile.bcr.tasks.LoadContactDataTaskResult;

import java.util.ArrayList;

/**
 * Fills the card screen with a loaded card: the name, company and job title, the card image
 * pager and (when the screen is in front, otherwise on its next resume) the tabs. A card that is
 * gone (deleted meanwhile) closes the screen.
 */
public class ContactLoadCallback implements LoadContactDataTask.LoadContactDataTaskListener {

    public final ContactCardActivity activity;

    public ContactLoadCallback(ContactCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadContactdataTaskPreExecute() {
    }

    @Override
    public void onLoadContactdataTaskPostExecute(LoadContactDataTaskResult result) {
        if (result == null) {
            activity.finish();
            return;
        }
        ArrayList<Bundle> data = result.businessCardBundles;
        ContactCardActivity.setContactData(activity, data);
        ContactCardActivity.setGroupName(activity, result.groupName);
        // The card's image; the card store keeps one image per card, so there is no second one.
        ContactCardActivity.setContactUri(activity, result.imageUri);

        String company = null;
        String jobTitle = null;
        ArrayList<Bundle> organizations = DataConverter.filterBundles(data, Organization.CONTENT_ITEM_TYPE);
        if (!organizations.isEmpty()) {
            company = valueOf(organizations.get(0), Organization.COMPANY);
            jobTitle = valueOf(organizations.get(0), Organization.TITLE);
        }
        ContactCardActivity.setContactName(activity, result.contactName);
        ContactCardActivity.setCompanyName(activity, company);
        ContactCardActivity.setJobTitle(activity, jobTitle);
        ContactCardActivity.getNameView(activity).setText(ContactCardActivity.getContactName(activity));
        ContactCardActivity.getCompanyNameView(activity).setText(ContactCardActivity.getCompanyName(activity));
        ContactCardActivity.getJobTitleView(activity).setText(ContactCardActivity.getJobTitle(activity));
        ContactCardActivity.setEditable(activity, true);

        ContactCardActivity.setImagesFrom(activity, new CardUriList(this), activity.liteMode);
        if (ContactCardActivity.isResumed(activity)) {
            ContactCardActivity.rebindContactData(activity, data);
        } else {
            ContactCardActivity.setNeedsRefresh(activity, true);
        }
    }

    /**
     * Runs on the UI thread, before the null result; the card store could not be read.
     */
    @Override
    public void onError(Exception error) {
        WaitingSdcardActivity.launchWithTitle(activity, String.valueOf(activity.getTitle()));
    }

    /**
     * Rows from recognition hold CharSequences, rows from the card store Strings.
     */
    private static String valueOf(Bundle row, String key) {
        Object value = row.get(key);
        return value == null ? null : value.toString();
    }
}
