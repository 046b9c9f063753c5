package unnamed;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import java.util.List;

@InjectViewState
public final class SalesforceMappingPresenter extends MvpPresenter<SalesforceMappingView> {
    public final SalesforceSignInInteractor salesforceSignInInteractor;
    public final SalesforceMappingInteractor salesforceMappingInteractor;
    public final SchedulerProvider schedulerProvider;
    public final Router router;
    public final AnalyticsInteractor analyticsInteractor;
    public final Kqa compositeDisposable;
    public final FieldMapper fieldMapper;

    public SalesforceMappingPresenter(SalesforceSignInInteractor salesforceSignInInteractor,
                                      SalesforceMappingInteractor salesforceMappingInteractor,
                                      SchedulerProvider schedulerProvider,
                                      Router router,
                                      AnalyticsInteractor analyticsInteractor) {
        txa.byte_(salesforceSignInInteractor, "salesforceSignInInteractor");
        txa.byte_(salesforceMappingInteractor, "salesforceMappingInteractor");
        txa.byte_(schedulerProvider, "schedulerProvider");
        txa.byte_(router, "router");
        txa.byte_(analyticsInteractor, "analyticsInteractor");

        this.salesforceSignInInteractor = salesforceSignInInteractor;
        this.salesforceMappingInteractor = salesforceMappingInteractor;
        this.schedulerProvider = schedulerProvider;
        this.router = router;
        this.analyticsInteractor = analyticsInteractor;
        // Created once per presenter. Anything subscribed later must be added here to share the
        // onDestroy cleanup.
        this.compositeDisposable = new Kqa();
        this.fieldMapper = new FieldMapper();
    }

    /**
     * Static bridge that takes the presenter explicitly and forwards to onSignInError.
     */
    public static final void handleSignInError(SalesforceMappingPresenter p, Throwable th) {
        p.onSignInError(th);
    }

    public static final void handleNotSignedIn(SalesforceMappingPresenter p) {
        p.onNotSignedIn();
    }

    /**
     * Runs once from onFirstViewAttach. Results switch to the ui scheduler because both outcomes
     * update the view.
     */
    public final void checkSignInStatus() {
        Aqa signInStatusSingle = salesforceSignInInteractor.isSignedIn()
                .try__2(schedulerProvider.ui())
                .long_(new RefreshConsumer<>(this));
        SignedInFunction onSignedIn = new SignedInFunction(this);
        ConsumerAdapter onSignedInConsumer = new ConsumerAdapter(onSignedIn);
        NotSignedInFunction onNotSignedIn = new NotSignedInFunction(this);
        // Signed in goes to SignedInFunction and not signed in goes to onNotSignedIn. Each outcome
        // has its own adapter.
        Lqa disposable = signInStatusSingle.if__2(onSignedInConsumer, new ConsumerAdapter(onNotSignedIn));
        txa.try_(disposable, "salesforceSignInInteract\u2026ignedIn, ::onNotSignedIn)");
        DisposableUtils.addTo(disposable, compositeDisposable);
    }

    public final void pickBcrValue(String nameKey) {
        txa.byte_(nameKey, "nameKey");
        router.navigateTo("SALESFORCE_PICK_BCR_VALUE_FOR_MAPPING", nameKey);
    }

    /**
     * The throwable is never inspected. Every sign-in error leads to the same navigation as a
     * normal return to mapping.
     */
    public final void onSignInError(Throwable th) {
        navigateToMapping();
    }

    public final void removeMapping(String nameKey) {
        txa.byte_(nameKey, "nameKey");
        Lqa disposable = salesforceMappingInteractor.removeMapping(nameKey).c();
        txa.try_(disposable, "salesforceMappingInterac\u2026             .subscribe()");
        DisposableUtils.addTo(disposable, compositeDisposable);
    }

    /**
     * Fields are fetched on the io scheduler, and each one is turned into a view item by
     * MappingFunction with MappingValueFactory. The result switches back to ui before
     * showFieldAndValues touches the view.
     */
    public final void loadFieldValues(String nameKey) {
        uqa obs = salesforceMappingInteractor.getFields()
                .int__2(schedulerProvider.io());
        MappingFunction m = new MappingFunction(MappingValueFactory.INSTANCE);
        uqa observable = obs.void_(new ToObservableFunction(m))
                .int__2(schedulerProvider.ui());
        FieldsLoadedFunction onFieldsLoaded = new FieldsLoadedFunction(this);
        Lqa disposable = observable.char__2(new ConsumerAdapter(onFieldsLoaded));
        txa.try_(disposable, "salesforceMappingInterac\u2026ibe(::showFieldAndValues)");
        DisposableUtils.addTo(disposable, compositeDisposable);

    }

    public final void openBcrValuePicker(String nameKey) {
        txa.byte_(nameKey, "nameKey");
        router.navigateTo("SALESFORCE_PICK_BCR_VALUE_FOR_MAPPING", nameKey);
    }


    public final void trackPreSignEvent() {
        analyticsInteractor.trackPreSign();
    }

    /**
     * The start event is tracked before signIn() is called, so it is recorded even if sign-in then
     * fails.
     */
    public final void startSignIn() {
        analyticsInteractor.trackSignInStart();
        gqa authCompleted = salesforceSignInInteractor.signIn()
                .do__16(schedulerProvider.ui())
                .if__4(new SignInStatusFunction<>(this));
        PreSignScreenFunction onSignInFinished = new PreSignScreenFunction(this);
        Lqa disposable = authCompleted.int_(new FunctionConsumerAdapter(onSignInFinished));
        txa.try_(disposable, "salesforceSignInInteract\u2026ribe(::openPreSignScreen)");
        DisposableUtils.addTo(disposable, compositeDisposable);

    }

    public final void hideLoading() {
        getViewState().hideLoadingIndicator();
    }

    public final void goBack() {
        router.goBack();
    }

    public final void navigateToMapping() {
        router.replaceScreen("SALESFORCE_PRE_SIGN_IN", "SALESFORCE_MAPPING");
    }

    /**
     * Stops the loading state and shows the content so the user can start signing in.
     */
    public final void onNotSignedIn() {
        getViewState().setLoading(false);
        getViewState().setContentVisible(true);
    }

    @Override
    public void onDestroy() {
        compositeDisposable.new_();
    }

    @Override
    public void onFirstViewAttach() {
        super.onFirstViewAttach();
        checkSignInStatus();
    }

    /**
     * The flag is wrapped in a FieldIncludedSetter, and the interactor applies it to the field
     * named by nameKey.
     */
    public final void setFieldIncluded(String nameKey, boolean included) {
        txa.byte_(nameKey, "nameKey");
        FieldIncludedSetter convertedFunction = new FieldIncludedSetter(included);
        Lqa disposable = salesforceMappingInteractor.setFieldIncluded(nameKey, convertedFunction).c();
        txa.try_(disposable, "salesforceMappingInterac\u2026             .subscribe()");
        DisposableUtils.addTo(disposable, compositeDisposable);
    }

    public static final void handleFieldSelected(SalesforceMappingPresenter p, String str) {
        p.loadFieldValues(str);
    }

    public final void openAddFieldToMapping() {
        router.navigateTo("SALESFORCE_ADD_FIELD_TO_MAPPING");
    }

    public static final void handleBackToMapping(SalesforceMappingPresenter p) {
        p.navigateToMapping();
    }

    public static final void handleFieldsLoaded(SalesforceMappingPresenter p, List fieldsWithBcrValues) {
        p.showFieldAndValues(fieldsWithBcrValues);
    }

    /**
     * The reset is tracked before the reset itself is subscribed.
     */
    public final void resetMapping() {
        analyticsInteractor.trackMappingReset();
        Lqa disposable = salesforceMappingInteractor.resetMapping().c();
        txa.try_(disposable, "salesforceMappingInterac\u2026             .subscribe()");
        DisposableUtils.addTo(disposable, compositeDisposable);
    }

    /**
     * The order matters: loading is set and content hidden before the fields are shown. The
     * mapping callback is bound to the view state taken at this moment.
     */
    public final void showFieldAndValues(List<ViewState> viewStateList) {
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
