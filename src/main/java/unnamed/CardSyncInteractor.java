/*
 * Runs card synchronization as an ordered chain of Rx phases and builds the sync status text. Each
 * phase wraps a repository call, turns its success into a SyncState reducer from ErrorMapper, and
 * passes errors to a shared handler. sync() joins the phases so each starts only after the
 * previous one succeeds. Helper function objects built with this instance call back into it
 * through the static access methods, and the status queries read repository flags and the login
 * state synchronously.
 */
package unnamed;

import com.mitavik.mobile.bcr.R;

import java.util.List;
import java.util.Map;

public final class CardSyncInteractor implements RefreshPolicy {
	public final CardsUploadApi repository;
	public final AccountInteractor accountInteractor;
	public final ResourcesRepository resourcesRepository;
	public final Clock time;
	public final DateUtils dateUtils;

	public CardSyncInteractor(
			CardsUploadApi repository,
			AccountInteractor accountInteractor,
			ResourcesRepository resourcesRepository,
			Clock time,
			DateUtils dateUtils) {
		this.repository = repository;
		this.accountInteractor = accountInteractor;
		this.resourcesRepository = resourcesRepository;
		this.time = time;
		this.dateUtils = dateUtils;
	}

	// Accessor used by the function classes created by this interactor.
	public static final CardsUploadApi access$getRepository$p(CardSyncInteractor interactor) {
		return interactor.repository;
	}

	public final Single<Function1<SyncState, SyncState>> downloadCardCompletables() {
		return repository.downloadCardCompletables()
				.toSingleDefault(ErrorMapper.INSTANCE.onPhaseCompleted(2))
				.doOnError(new ConsumerAdapter(ErrorHandlers.createErrorHandler$default(false, 1, null)));
	}

	public final Single<Function1<SyncState, SyncState>> downloadCardImages() {
		return repository.downloadCardImages()
				.toSingleDefault(ErrorMapper.INSTANCE.onPhaseCompleted(4))
				.doOnError(new ConsumerAdapter(ErrorHandlers.createErrorHandler$default(false, 1, null)));
	}

	public final Single<Function1<SyncState, SyncState>> loadCardIds() {
		return repository.getCardIds()
				.flatMap(new FunctionAdapter(new ProcessCardIdsFunction(this)))
				.doOnError(new ConsumerAdapter(ErrorHandlers.createErrorHandler$default(false, 1, null)));
	}

	/**
	 * Example: with now 3,600,000 ms past lastSyncTs the time branch runs. A timestamp in the
	 * future gives a negative difference, so it also shows a time rather than a date.
	 */
	public final String formatLastSyncTime(long lastSyncTs) {
		// less than one day since the last synchronization
		if ((time.now() - lastSyncTs) < 86400000L) {
			if (dateUtils.is24HourFormat()) {
				return DateUtils.formatTime24h(lastSyncTs);
			} else {
				return DateUtils.formatTime12h(lastSyncTs);
			}
		} else {
			return dateUtils.convertToddMMyy(lastSyncTs);
		}
	}

	public final Single<Function1<SyncState, SyncState>> initializeTimestamp() {
		// defer runs InitializeTimestampCallable at subscription, not when the chain is built, so
		// the work happens only when sync() reaches this phase.
		return Completable.defer(new InitializeTimestampCallable<>(this))
				.toSingleDefault(ErrorMapper.INSTANCE.onPhaseCompleted(-1))
				.doOnError(new ConsumerAdapter(ErrorHandlers.createErrorHandler$default(false, 1, null)));
	}

	/**
	 * Blocks the calling thread until the account Single emits its value.
	 */
	public final boolean isLoggedIn() {
		//noinspection ConstantConditions
		return (Boolean) accountInteractor.isLoggedIn()
				.map(IsLoggedInMapper.INSTANCE)
				.blockingGet();
	}

	public final Single<Function1<SyncState, SyncState>> removeUserCards() {
		return tryRemoveUserCards()
				.toSingleDefault(ErrorMapper.INSTANCE.onPhaseCompleted(0))
				.doOnError(new ConsumerAdapter(ErrorHandlers.createErrorHandler$default(false, 1, null)));
	}

	@Override
	public Observable<Function1<SyncState, SyncState>> sync() {
		// concatWith subscribes each Single only after the previous one succeeds, so an error
		// stops all later phases, including recording the sync time. A full run emits eight
		// reducers: phases -1, 0, 1, 2, 3, 4 and 5, then the default state.
		return initializeTimestamp()
				.concatWith(removeUserCards())
				.concatWith(uploadCardsChangeset())
				.concatWith(downloadCardCompletables())
				.concatWith(uploadChangedImages())
				.concatWith(downloadCardImages())
				.concatWith(loadCardIds())
				.concatWith(setLastSynchronizedTimestamp())
				.toObservable();
	}

	@Override
	public Completable getChangeset() {
		return repository.getChangeset();
	}

	public final Completable tryRemoveUserCards() {
		// Deletion happens only when cards are loaded, and it must finish before
		// trySetChangedAllState runs; otherwise the phase completes at once.
		if (repository.isCardsLoaded()) {
			return repository.deleteUserCards().andThen(repository.trySetChangedAllState());
		} else {
			return Completable.complete();
		}
	}

	public final Observable<Unit> tryUploadCardsChangeset() {
		return repository.getCardCount()
				.flatMapObservable(new ChangedCardsFunction<>(this));
	}

	public final Observable<?> getChangedImageIds() {
		return repository.getChangedImages()
				.map(ImageIdsMapper.INSTANCE)
				.flatMapObservable(new FunctionAdapter(new HandleCardImageIdsFunction(this)));
	}


	@Override
	public boolean isUpToDate() {
		return !repository.hasPendingChanges();
	}

	@Override
	public String getStatusText() {
		final long lastSyncTs = repository.getLastSyncTime();
		final String lastSyncTitle = resourcesRepository.getString(R.string.last_sync);
		final boolean isUserLoggedIn = isLoggedIn();

		// A timestamp of -1 is treated as never synced. Logged in and never synced gives the
		// title, a newline and the never-synced text. Logged in with sync enabled gives the title
		// and the formatted time. Anything else, including logged out, gives an empty string.
		if (isUserLoggedIn && lastSyncTs == -1) {
			return lastSyncTitle + " \n " + resourcesRepository.getString(R.string.sync_never);
		} else if (isUserLoggedIn && repository.isSyncEnabled()) {
			return lastSyncTitle + " " + formatLastSyncTime(lastSyncTs);
		}

		return "";
	}

	@Override
	public boolean isEnabled() {
		// Because && short-circuits, the blocking isLoggedIn call happens only when no changes are
		// pending.
		return !repository.hasPendingChanges() && isLoggedIn() && repository.isUploading();
	}

	public final Single<Function1<SyncState, SyncState>> setLastSynchronizedTimestamp() {
		return repository.setLastSynchronizationTime()
				.toSingleDefault(ErrorMapper.INSTANCE.defaultState())
				.doOnError(new ConsumerAdapter(ErrorHandlers.createErrorHandler$default(false, 1, null)));
	}

	public final Single<Function1<SyncState, SyncState>> uploadCardsChangeset() {
		return tryUploadCardsChangeset()
				.ignoreElements()
				.toSingleDefault(ErrorMapper.INSTANCE.onPhaseCompleted(1));
	}

	public final Single<Function1<SyncState, SyncState>> uploadChangedImages() {
		return getChangedImageIds()
				.ignoreElements()
				.toSingleDefault(ErrorMapper.INSTANCE.onPhaseCompleted(3))
				.doOnError(new ConsumerAdapter(ErrorHandlers.createErrorHandler$default(false, 1, null)));
	}

	public final Observable<?> handleCardImageIds(Map<String, String> urlsToDownloadIds) {
		// Emits indexes 0 to size-1, one per map entry, and UpdateCardFieldsFunction maps each
		// together with the map. flatMap merges the results without keeping their order, and an
		// empty map completes at once.
		return Observable.range(0, urlsToDownloadIds.size())
				.flatMap(new UpdateCardFieldsFunction<>(this, urlsToDownloadIds))
				.doOnError(new ConsumerAdapter(ErrorHandlers.createErrorHandler$default(false, 1, null)));
	}

	// Accessors used by the function classes created by this interactor.
	public static final Observable access$handleCardImageIds(CardSyncInteractor interactor, Map map) {
		return interactor.handleCardImageIds(map);
	}

	public static final Single access$processCardIds(CardSyncInteractor interactor, List list) {
		return interactor.processCardIds(list);
	}

	public final Single<Function1<SyncState, SyncState>> processCardIds(List<String> onlineIds) {
		// The phase 5 reducer is emitted only after the Completable that CardIdFunction builds for
		// each id has completed; an empty list emits it immediately.
		return Observable.fromIterable(onlineIds)
				.flatMapCompletable(new CardIdFunction<>(this))
				.toSingleDefault(ErrorMapper.INSTANCE.onPhaseCompleted(5))
				.doOnError(new ConsumerAdapter(ErrorHandlers.createErrorHandler$default(false, 1, null)));
	}
}
