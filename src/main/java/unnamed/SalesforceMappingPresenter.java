/*
 * Drives the Salesforce mapping screen. On first attach, checkSignInStatus subscribes to the
 * sign-in status, passing success to SignedInFunction and errors to NotSignedInFunction. The
 * static bridges let such function objects call back into the presenter: handleSignedIn forwards
 * to loadFieldValues and handleFieldsLoaded forwards to showFieldAndValues. Other methods forward
 * user actions to the two interactors, the router or analytics. Every subscription goes into one
 * CompositeDisposable that onDestroy disposes, and results that touch the view are observed on the
 * main scheduler first.
 */
package unnamed;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

@InjectViewState
public final class SalesforceMappingPresenter extends MvpPresenter<SalesforceMappingView> {
    public final SalesforceSignInInteractor salesforceSignInInteractor;
    public final SalesforceMappingInteractor salesforceMappingInteractor;
    public final SchedulerProvider schedulerProvider;
    public final AppRouter router;
    public final AnalyticsTracker analyticsInteractor;
    /**
     * Holds every subscription made here. After onDestroy disposes it, anything added is disposed
     * at once, so no late work reaches the view.
     */
    public final CompositeDisposable compositeDisposable;
    /**
     * Used only by showFieldAndValues, which hands it the shown list and a FieldsShownCallback on
     * the view state.
     */
    public final FieldMapper fieldMapper;

    public SalesforceMappingPresenter(SalesforceSignInInteractor salesforceSignInInteractor,
                                      SalesforceMappingInteractor salesforceMappingInteractor,
                                      SchedulerProvider schedulerProvider,
                                      AppRouter router,
                                      AnalyticsTracker analyticsInteractor) {
        Intrinsics.checkParameterIsNotNull(salesforceSignInInteractor, "salesforceSignInInteractor");
        Intrinsics.checkParameterIsNotNull(salesforceMappingInteractor, "salesforceMappingInteractor");
        Intrinsics.checkParameterIsNotNull(schedulerProvider, "schedulerProvider");
        Intrinsics.checkParameterIsNotNull(router, "router");
        Intrinsics.checkParameterIsNotNull(analyticsInteractor, "analyticsInteractor");

        this.salesforceSignInInteractor = salesforceSignInInteractor;
        this.salesforceMappingInteractor = salesforceMappingInteractor;
        this.schedulerProvider = schedulerProvider;
        this.router = router;
        this.analyticsInteractor = analyticsInteractor;
        this.compositeDisposable = new CompositeDisposable();
        this.fieldMapper = new FieldMapper();
    }

    /**
     * Static bridge to onSignInError, which ignores the error and runs navigateToMapping.
     */
    public static final void handleSignInError(SalesforceMappingPresenter presenter, Throwable error) {
        presenter.onSignInError(error);
    }

    public static final void handleNotSignedIn(SalesforceMappingPresenter presenter) {
        presenter.onNotSignedIn();
    }

    /**
     * Static bridge for RefreshConsumer: while the sign-in status is read, the view shows loading.
     */
    public static final void refresh(SalesforceMappingPresenter presenter) {
        presenter.getViewState().setLoading(true);
    }

    public final void checkSignInStatus() {
        // doOnSubscribe runs on the thread that calls subscribe, not on the main scheduler. The
        // loading call therefore happens on the caller's thread, while the results arrive on main.
        Single<String> signInStatusSingle = salesforceSignInInteractor.isSignedIn()
                .observeOn(schedulerProvider.main())
                .doOnSubscribe(new RefreshConsumer<>(this));
        SignedInFunction onSignedIn = new SignedInFunction(this);
        ConsumerAdapter onSignedInConsumer = new ConsumerAdapter(onSignedIn);
        NotSignedInFunction onNotSignedIn = new NotSignedInFunction(this);
        // The first consumer gets the status string on success and the second gets the error. Both
        // are wrapped in ConsumerAdapter to fit RxJava's Consumer.
        Disposable disposable = signInStatusSingle.subscribe(onSignedInConsumer, new ConsumerAdapter(onNotSignedIn));
        Intrinsics.checkExpressionValueIsNotNull(disposable, "salesforceSignInInteract\u2026ignedIn, ::onNotSignedIn)");
        compositeDisposable.add(disposable);
    }

    /**
     * Sends the same route and argument as openBcrValuePicker, passing the name key on to the
     * picker screen.
     */
    public final void pickBcrValue(String nameKey) {
        Intrinsics.checkParameterIsNotNull(nameKey, "nameKey");
        router.navigateTo("SALESFORCE_PICK_BCR_VALUE_FOR_MAPPING", nameKey);
    }

    /**
     * The error is never inspected, so any failure leads to the same screen replacement as a
     * success in signOut.
     */
    public final void onSignInError(Throwable error) {
        navigateToMapping();
    }

    public final void removeMapping(String nameKey) {
        Intrinsics.checkParameterIsNotNull(nameKey, "nameKey");
        // No result or error callback is attached. Only the Disposable is kept, so that onDestroy
        // can cancel the removal.
        Disposable disposable = salesforceMappingInteractor.removeMapping(nameKey).subscribe();
        Intrinsics.checkExpressionValueIsNotNull(disposable, "salesforceMappingInterac\u2026             .subscribe()");
        compositeDisposable.add(disposable);
    }

    public final void loadFieldValues(String nameKey) {
        // Fields are fetched on io. MappingFunction, built from MappingValueFactory, turns each
        // emission into an inner Observable that flatMap merges. Merged results can therefore
        // arrive in a different order from the source.
        Observable obs = salesforceMappingInteractor.getFields()
                .subscribeOn(schedulerProvider.io());
        MappingFunction m = new MappingFunction(MappingValueFactory.INSTANCE);
        Observable observable = obs.flatMap(new ToObservableFunction(m))
                .observeOn(schedulerProvider.main());
        FieldsLoadedFunction onFieldsLoaded = new FieldsLoadedFunction(this);
        // Each merged result goes to FieldsLoadedFunction on the main thread.
        Disposable disposable = observable.subscribe(new ConsumerAdapter(onFieldsLoaded));
        Intrinsics.checkExpressionValueIsNotNull(disposable, "salesforceMappingInterac\u2026ibe(::showFieldAndValues)");
        compositeDisposable.add(disposable);

    }

    public final void openBcrValuePicker(String nameKey) {
        Intrinsics.checkParameterIsNotNull(nameKey, "nameKey");
        router.navigateTo("SALESFORCE_PICK_BCR_VALUE_FOR_MAPPING", nameKey);
    }


    public final void trackPreSignEvent() {
        analyticsInteractor.trackPreSign();
    }

    public final void startSignIn() {
        // The start is tracked before signIn is subscribed, so it is recorded even when sign-in
        // fails at once.
        analyticsInteractor.trackSignInStart();
        Completable authCompleted = salesforceSignInInteractor.signIn()
                .observeOn(schedulerProvider.main())
                .doOnError(new SignInStatusFunction<>(this));
        PreSignScreenFunction onSignInFinished = new PreSignScreenFunction(this);
        Disposable disposable = authCompleted.subscribe(new FunctionConsumerAdapter(onSignInFinished));
        Intrinsics.checkExpressionValueIsNotNull(disposable, "salesforceSignInInteract\u2026ribe(::openPreSignScreen)");
        compositeDisposable.add(disposable);

    }

    /**
     * After signing out (or failing to revoke the token) the screen starts again, not signed in.
     */
    public final void signOut() {
        // Sign-out runs on io. Completion calls navigateToMapping and an error calls
        // onSignInError, so both outcomes end in the same router call.
        Disposable disposable = salesforceSignInInteractor.signOut()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.main())
                .subscribe(this::navigateToMapping, this::onSignInError);
        compositeDisposable.add(disposable);
    }

    public final void hideLoading() {
        getViewState().hideLoadingIndicator();
    }

    public final void goBack() {
        router.goBack();
    }

    /**
     * Asks the router to replace the current screen using these two keys. onSignInError, signOut
     * and handleBackToMapping all end here.
     */
    public final void navigateToMapping() {
        router.replaceScreen("SALESFORCE_PRE_SIGN_IN", "SALESFORCE_MAPPING");
    }

    /**
     * Turns loading off and shows the content. showFieldAndValues does the opposite on both flags.
     */
    public final void onNotSignedIn() {
        getViewState().setLoading(false);
        getViewState().setContentVisible(true);
    }

    @Override
    public void onDestroy() {
        // Cancels any status check, sign-in, sign-out, load or mapping update still running.
        compositeDisposable.dispose();
    }

    @Override
    public void onFirstViewAttach() {
        super.onFirstViewAttach();
        // Moxy calls this on the first view attach only, so the status check is not repeated when
        // a view reattaches.
        checkSignInStatus();
    }

    public final void setFieldIncluded(String nameKey, boolean included) {
        Intrinsics.checkParameterIsNotNull(nameKey, "nameKey");
        // FieldIncludedSetter carries the included flag into the interactor's update for the given
        // name key.
        FieldIncludedSetter convertedFunction = new FieldIncludedSetter(included);
        Disposable disposable = salesforceMappingInteractor.setFieldIncluded(nameKey, convertedFunction).subscribe();
        Intrinsics.checkExpressionValueIsNotNull(disposable, "salesforceMappingInterac\u2026             .subscribe()");
        compositeDisposable.add(disposable);
    }

    /**
     * Static bridge that passes the string on to loadFieldValues as its name key.
     */
    public static final void handleSignedIn(SalesforceMappingPresenter presenter, String token) {
        presenter.loadFieldValues(token);
    }

    public final void openAddFieldToMapping() {
        router.navigateTo("SALESFORCE_ADD_FIELD_TO_MAPPING");
    }

    public static final void handleBackToMapping(SalesforceMappingPresenter presenter) {
        presenter.navigateToMapping();
    }

    public static final void handleFieldsLoaded(SalesforceMappingPresenter presenter, List fieldsWithBcrValues) {
        presenter.showFieldAndValues(fieldsWithBcrValues);
    }

    public final void resetMapping() {
        // The reset is tracked before the reset is subscribed, so it is counted even if the reset
        // later fails.
        analyticsInteractor.trackMappingReset();
        Disposable disposable = salesforceMappingInteractor.resetMapping().subscribe();
        Intrinsics.checkExpressionValueIsNotNull(disposable, "salesforceMappingInterac\u2026             .subscribe()");
        compositeDisposable.add(disposable);
    }

    public final void showFieldAndValues(List<ViewState> viewStateList) {
        // Loading is turned on and content hidden before the list is shown and handed to
        // fieldMapper. Nothing in this method turns loading off; hideLoading and onNotSignedIn are
        // the methods here that clear it.
        getViewState().setLoading(true);
        getViewState().setContentVisible(false);
        getViewState().showFields(viewStateList);
        FieldsShownCallback callback = new FieldsShownCallback(getViewState());
        fieldMapper.mapFields(viewStateList, callback);
    }

    public final void showLoadingError() {
        getViewState().showLoadingError();
    }
}
