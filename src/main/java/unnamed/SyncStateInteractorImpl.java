/*
 * Turns SynchronizeAction values passed to perform into a stream of sync states, and logs out when
 * a state reports an unauthorized failure. perform feeds the action relay, while the state stream
 * is built lazily by a StateStreamInitializer over this instance and subscribed once in the
 * constructor, with StateUpdateFunction as consumer and a logging error handler. handleAction maps
 * each action kind to a stream of state-update functions. The static methods take the instance as
 * their first argument and forward to its fields and methods.
 */
package unnamed;
import com.mitavik.mobile.bcr.log.Logger;

/**
 * Implementation of state interactor for synchronization
 * */
public final class SyncStateInteractorImpl implements SyncStateInteractor {
    public static final Companion COMPANION = new Companion();
    /**
     * Provides both synchronize, used for Run and Refresh, and clear, used before logout.
     */
    public final RefreshPolicy syncInteractor;
    public final AccountInteractor accountInteractor;
    /**
     * Receives every action passed to perform.
     */
    public final SignalRelay<SynchronizeAction> actionRelay;

    /**
     * Holds the state stream, created on its first getValue.
     */
    public final ValueHolder stateLazy;

    public static final class Companion {
        public Companion() {
        }
    }

    @Override
    public EventStream<SyncState> observeState() {
        // Returns the same lazy stream that the constructor subscribes to.
        return getState();
    }

    /**
     * Emits the given action to the action relay
     * @param action Specific action to take place [SynchronizeAction]
     * */
    @Override
    public void perform(SynchronizeAction action) {
        RuntimeChecks.checkParameterIsNotNull(action, "action");
        actionRelay.accept(action);
    }

    /**
     * Logs out when the state reports stage 7 with HTTP status 401.
     */
    public final void handleUnauthorized(SyncState state) {
        // Only stage 7 is examined; a missing status code counts as 0, so stage 7 with no code
        // does not log out, while stage 7 with 401 does.
        if (state.getProgress().getStage() == 7) {
            int statusCode;
            Integer code = state.getStatusCode();
            if (code != null) {
                statusCode = code.intValue();
            } else {
                statusCode = 0;
            }

            if (statusCode == 401) {
                // Chains syncInteractor.clear with andThen ahead of accountInteractor.logout, and
                // LogoutResultFunction receives the result.
                SingleTask updates = this.syncInteractor.clear().andThen(this.accountInteractor.logout());
                LogoutResultFunction onLogout = new LogoutResultFunction(this);

                ValueConsumer consumer = new FunctionConsumer(onLogout);


                updates.subscribe(consumer);
            }
        }
    }


    public final boolean isRetryableError(Throwable e) {

        // A CompositeFailure counts as retryable when its error list contains the RetryableError
        // INSTANCE; any other throwable must itself be a RetryableError.
        return e instanceof CompositeFailure ?
                ((CompositeFailure) e).getErrors().contains(SyncErrors.RetryableError.INSTANCE) :
                e instanceof SyncErrors.RetryableError;
    }

    public final EventStream<SyncState> getState() {
        return (EventStream) this.stateLazy.getValue();
    }

    public final EventStream<UnaryFunction<SyncState, SyncState>> handleAction(SynchronizeAction action) {

        // Run and Refresh both flatMap synchronize, but only Run's mapper also receives the
        // action; Stop emits one idle state, and any other action type throws
        // UnmatchedBranchException.
        if (action instanceof SynchronizeAction.Run) {
            EventStream result = this.syncInteractor
                    .synchronize()
                    .flatMap(new RunActionMapper<>(this, action));

            RuntimeChecks.checkExpressionValueIsNotNull(result, "syncInteractor\n         \u2026      }\n                }");

            return result;
        }

        if (action instanceof SynchronizeAction.Refresh) {

            EventStream res = syncInteractor.synchronize()
                    .flatMap(
                            new RefreshActionMapper<>(this)
                    );

            RuntimeChecks.checkExpressionValueIsNotNull(res, "syncInteractor\n         \u2026     }\n\n                }");
            return res;
        }
        if (action instanceof SynchronizeAction.Stop) {

            EventStream stopped = EventStream.just(ErrorMapper.INSTANCE.idleState());
            RuntimeChecks.checkExpressionValueIsNotNull(stopped, "Observable.just(SyncPartialStates.onStop())");

            return stopped;
        }
        else {
            throw new UnmatchedBranchException();
        }
    }

    public static final AccountInteractor accessAccountInteractor(SyncStateInteractorImpl interactor) {
        return interactor.accountInteractor;
    }

    public static final SignalRelay accessActionRelay(SyncStateInteractorImpl interactor) {
        return interactor.actionRelay;
    }

    public static final EventStream mapAction(SyncStateInteractorImpl interactor, SynchronizeAction action) {
        return interactor.handleAction(action);
    }

    public static final void accessHandleUnauthorized(SyncStateInteractorImpl interactor, SyncState state) {
        interactor.handleUnauthorized(state);
    }

    public static final boolean accessIsRetryableError(SyncStateInteractorImpl interactor, Throwable e) {
        return interactor.isRetryableError(e);
    }

    public static final void accessHandleLogout(SyncStateInteractorImpl interactor, AccountInteractor.LogoutResult result) {
        interactor.handleLogout(result);
    }


    public SyncStateInteractorImpl(RefreshPolicy syncInteractor, AccountInteractor accountInteractor) {
        super();

        RuntimeChecks.checkParameterIsNotNull(syncInteractor, "syncInteractor");
        RuntimeChecks.checkParameterIsNotNull(accountInteractor, "accountInteractor");

        this.syncInteractor = syncInteractor;
        this.accountInteractor = accountInteractor;

        SignalRelay<SynchronizeAction> relay = SignalRelay.create();
        RuntimeChecks.checkExpressionValueIsNotNull(relay, "PublishRelay.create<SynchronizeAction>()");

        this.actionRelay = relay;
        // stateLazy must be set before getState on the next line, which forces the lazy value, so
        // StateStreamInitializer runs during construction with the relay and both interactors
        // already assigned.
        this.stateLazy = Lazies.lazy(new StateStreamInitializer(this));
        EventStream<SyncState> state = this.getState();
        StateUpdateFunction onState = new StateUpdateFunction(this);

        ValueConsumer onNext;
        onNext = new FunctionConsumer(onState);

        UnaryFunction errorHandler = ErrorHandlers.errorLogger(false, 1, null);
        Object handler = errorHandler;

        ValueConsumer onError;
        // The logging function is wrapped as a consumer when it is non-null.
        if (errorHandler != null) {
            onError = new FunctionConsumer(errorHandler);
        } else {
            onError = (ValueConsumer) handler;
        }

        // Subscribed once here, so every state passes through StateUpdateFunction, and errors go
        // to the logger.
        state.subscribe(onNext, onError);
    }

    public final void handleLogout(AccountInteractor.LogoutResult state) {

        // Success logs info and Failure logs the error's message and throwable; any other result
        // logs nothing, and SessionState.clear runs in every case.
        if (RuntimeChecks.areEqual(state, AccountInteractor.LogoutResult.Success.INSTANCE)) {
            Logger.info("SyncStateInteractorImpl", "Logout success");
        } else if (state instanceof AccountInteractor.LogoutResult.Failure) {
            Logger.error("SyncStateInteractorImpl", "Logout error: " + ((AccountInteractor.LogoutResult.Failure) state).getError().getMessage(), ((AccountInteractor.LogoutResult.Failure) state).getError());
        }
        SessionState.clear();
    }
}
