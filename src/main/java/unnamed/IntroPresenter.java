package unnamed;

import android.support.v4.view.ViewPager;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.mitavik.mobile.bcr.router.Navigator;

/**
 * The intro's pages: the next arrow until the last page, where the accept and skip buttons take
 * its place. Leaving the intro opens the card list; accepting the offer on the last page opens the
 * store over it, unless the free trial (an active subscription) has already started.
 */
@InjectViewState
public class IntroPresenter extends MvpPresenter<IntroView> implements ViewPager.OnPageChangeListener {
    static final int PAGE_COUNT = 4;

    private final SubscriptionManager subscriptionManager;
    private final AppRouter router;

    public IntroPresenter(SubscriptionManager subscriptionManager, AppRouter router) {
        this.subscriptionManager = subscriptionManager;
        this.router = router;
    }

    @Override
    protected void onFirstViewAttach() {
        getViewState().showPages(PAGE_COUNT, isFreeTrialStarted());
        onPageSelected(0);
    }

    private boolean isFreeTrialStarted() {
        return subscriptionManager.getStatus(false) instanceof SubscriptionManager.Status.Active;
    }

    @Override
    public void onPageSelected(int position) {
        boolean last = position == PAGE_COUNT - 1;
        getViewState().setNextVisible(!last);
        getViewState().setButtonsVisible(last);
        if (last) {
            getViewState().hideIndicator();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Next or skip on the last page. */
    public void onLastPage() {
        router.navigateTo(Navigator.MAIN);
        getViewState().closeScreen();
    }

    public void onAcceptClicked() {
        router.navigateTo(Navigator.MAIN);
        if (!isFreeTrialStarted()) {
            router.navigateTo(Navigator.STORE);
        }
        getViewState().closeScreen();
    }
}
