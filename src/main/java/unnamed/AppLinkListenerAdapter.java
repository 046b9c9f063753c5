/*
 * Receives the result of a deferred app-link fetch for a BranchSession. It records that init was
 * app-link triggered and stores any link click id from the link's query string in preferences. It
 * then releases the app-link wait lock on the session's request queue and resumes queue
 * processing.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

public class AppLinkListenerAdapter implements DeferredAppLinkHandler.AppLinkFetchListener {

    public final BranchSession listener;

    public AppLinkListenerAdapter(BranchSession listener) {
        this.listener = listener;
    }

    @Override
    public void onAppLinkFetched(String appLink) {
        // Set before the null check, so it is recorded even when no link came back.
        BranchSession.getPrefHelper(listener).setAppLinkTriggeredInit(true);
        if (appLink != null) {
            Uri appLinkUrl = Uri.parse(appLink);
            String linkClickId = appLinkUrl.getQueryParameter(
                    JsonKey.LinkClickID.getKey());
            if (!TextUtils.isEmpty(linkClickId)) {
                BranchSession.getPrefHelper(listener).setLinkClickIdentifier(
                        linkClickId);
            }
        }
        // Runs whether or not a link or click id was found, and must come before
        // processNextQueueItem so the next item is no longer held by this lock.
        BranchSession.getRequestQueue(listener).unlockProcessWait(QueuedRequest.WaitLock.FB_APP_LINK_WAIT_LOCK);
        BranchSession.processNextQueueItem(listener);
    }
}
