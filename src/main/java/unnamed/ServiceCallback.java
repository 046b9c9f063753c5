package unnamed;

import com.mitavik.mobile.bcr.vcard.VCardProgressListener;
import com.mitavik.mobile.bcr.vcard.VCardService;

/**
 * The listener VCardService gives its tasks. It keeps the service's progress and hands each event
 * on to the callback the bound screen set, if any; with no screen bound the task runs on unheard.
 */
public class ServiceCallback implements VCardProgressListener {

    public final VCardService service;

    public ServiceCallback(VCardService service) {
        this.service = service;
    }

    @Override
    public void onProgressChanged(int current, int max) {
        service.progress = current;
        VCardProgressListener callback = VCardService.getCurrentAction(service);
        if (callback != null) {
            callback.onProgressChanged(current, max);
        }
    }

    @Override
    public void onContactSaved(String contactId) {
        service.progress++;
        VCardProgressListener callback = VCardService.getCurrentAction(service);
        if (callback != null) {
            callback.onContactSaved(contactId);
        }
    }
}
