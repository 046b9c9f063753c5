package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.mitavik.mobile.bcr.R;

/**
 * What the consent screens show: images, titles and texts from the app's resources, and the
 * handler told of the user's answers. It reads the resources through the context of the
 * GdprRepository, which the screens' presenters create first.
 */
public final class ConsentConfig {
    public static final Companion Companion = new Companion();
    public static final Companion companion = Companion;

    private static ConsentConfig instance;

    private final Context context;
    private final ConsentHandler consentHandler = new ConsentHandler();
    private final ConsentAnalytics analytics = new ConsentAnalytics();

    private ConsentConfig(Context context) {
        this.context = context;
    }

    public ConsentHandler getConsentHandler() {
        return consentHandler;
    }

    public Drawable getPrimaryImage() {
        return context.getDrawable(R.drawable.gdpr_dialog_header);
    }

    public String getPrimaryTitle() {
        return context.getString(R.string.gdpr_analytics_dialog_title);
    }

    public CharSequence getPrimaryMessage() {
        return context.getText(R.string.gdpr_analytics_dialog_message);
    }

    public Drawable getSecondaryImage() {
        return context.getDrawable(R.drawable.gdpr_dialog_header);
    }

    public String getSecondaryTitle() {
        return context.getString(R.string.gdpr_ads_dialog_title);
    }

    public CharSequence getSecondaryMessage() {
        return context.getText(R.string.gdpr_ads_dialog_message);
    }

    public ConsentAnalytics getAnalytics() {
        return analytics;
    }

    /** The EULA and privacy policy sentence beside the check box, with its links. */
    public CharSequence getPrivacyPolicyText() {
        return context.getText(R.string.gdpr_eula_and_privacy_policy);
    }

    /** The sentence on analytics and ads, with its links. */
    public CharSequence getAnalyticsText() {
        return context.getText(R.string.gdpr_analytics_and_ads);
    }

    public ColorStateList getAccentColor() {
        return ColorStateList.valueOf(Color.parseColor("#FF2E7D32"));
    }

    public static final class Companion {
        /**
         * Throws until a screen's presenter has created the GdprRepository.
         */
        public ConsentConfig getInstance() {
            GdprRepository repository = GdprRepository.Companion.peekInstance();
            if (repository == null) {
                throw new IllegalStateException("GdprRepository not created yet");
            }
            if (instance == null || instance.context != repository.context) {
                instance = new ConsentConfig(repository.context);
            }
            return instance;
        }
    }
}
