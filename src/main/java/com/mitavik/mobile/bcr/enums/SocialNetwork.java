/*
 * Lists the supported social networks, each carrying three resource ids: a string for its name, a
 * drawable for its icon and a string holding its URL.
 */
package com.mitavik.mobile.bcr.enums;

import android.content.Context;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.model.LabeledItem;

public enum SocialNetwork implements LabeledItem {
    FACEBOOK(R.string.social_network_facebook, R.drawable.ic_facebook, R.string.social_network_facebook_url),
    TWITTER(R.string.social_network_twitter, R.drawable.ic_twitter, R.string.social_network_twitter_url),
    LINKED_IN(R.string.social_network_linked_in, R.drawable.ic_linked_in, R.string.social_network_linked_in_url);

    /**
     * These fields are public so callers can load the icon and URL themselves; only the label is
     * resolved here, through getLabel and a Context.
     */
    public final int LabelResourceId;
    public final int IconResourceId;
    public final int UrlResourceId;

    SocialNetwork(int labelResourceId, int iconResourceId, int urlResourceId) {
        LabelResourceId = labelResourceId;
        IconResourceId = iconResourceId;
        UrlResourceId = urlResourceId;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(LabelResourceId);
    }
}
