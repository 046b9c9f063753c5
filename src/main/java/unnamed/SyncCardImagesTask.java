/*
 * Zero-argument function that, when invoked, reads a card-image changeset from a response body and
 * applies it through the sync repository's card image repository. Server ids of created cards are
 * collected and downloaded, then deleted entries are removed. Database errors are logged rather
 * than thrown, and invoke returns Unit.
 */
package unnamed;
import com.mitavik.mobile.bcr.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the card images of a changeset to the image repository
 */
public final class SyncCardImagesTask extends Lambda implements Function0 {

    public final SyncRepositoryImpl repository;

    public final Response changesetProvider;

    public final void downloadCardImages() {
        CardImageChangeset changeset = (CardImageChangeset) this.changesetProvider.body();
        // An empty body ends the task quietly: nothing is downloaded, deleted or logged.
        if (changeset == null) {
            return;
        }
        try {
            // DatabaseException may be thrown below without being declared
            if (false) {
                throw (DatabaseException) null;
            }
            CardImageChangesetData.Item[] createdCards = changeset.getCreated();
            // A null created array skips downloads, but the deletion step below still runs.
            if (createdCards != null) {
                // Sized to the array, holding one server id per created card in array order.
                List<String> createdServerIds = new ArrayList<>(createdCards.length);
                for (CardImageChangesetData.Item card : createdCards) {
                    createdServerIds.add(card.getServerId());
                }
                SyncRepositoryImpl.getCardImageRepository(this.repository).downloadImages(createdServerIds);
            }
            SyncRepositoryImpl.getCardImageRepository(this.repository).deleteImages(changeset.getDeleted());
        } catch (DatabaseException e) {
            // A failure in either step stops the rest; if the download call throws, deletions are
            // skipped.
            Logger.error("SyncRepositoryImpl", "downloadCardImageChangeset: error", (Throwable) e);
        }
    }

    @Override
    public Object invoke() {
        downloadCardImages();
        return Unit.INSTANCE;
    }

    public SyncCardImagesTask(SyncRepositoryImpl cardImagesRepository, Response cardImagesProvider) {
        // Arity 0 matches the no-argument invoke.
        super(0);
        this.repository = cardImagesRepository;
        this.changesetProvider = cardImagesProvider;
    }
}
