/*
 * Setters the presenter calls to show the stored developer settings. Under AddToEndSingleStrategy
 * only the latest call of each command is kept, so a re-attached view gets each current value
 * once.
 */
package unnamed;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * The developer screen (DeveloperBaseActivity): radio groups take the id of the button to check.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface DeveloperView extends MvpView {
    /**
     * Despite the name, each position parameter receives the id of the radio button to check, not
     * an index.
     */
    void setReminderSelection(int position);

    void setSyncServerSelection(int position);

    void setOcrServerSelection(int position);

    void setDebugShowWhatsNewChecked(boolean checked);

    void setDebugFreezeTimeChecked(boolean checked);

    void setRecognitionQualityChecked(boolean checked);

    void setForceCrashChecked(boolean checked);

    void setCustomOldLogin(String oldLogin);

    void setCustomOcrPromoUrl(String customOcrPromoUrl);

    void setCustomSyncUrl(String customSyncUrl);
}
