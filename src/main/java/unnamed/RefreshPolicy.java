package unnamed;

import com.mitavik.mobile.bcr.sync.AuthData;

/**
 * Pull-to-refresh syncs with the cloud, so it is offered to a signed-in user only.
 */
public class RefreshPolicy {

    public boolean isEnabled() {
        return AuthData.getInstance().isLogIn();
    }
}
