package unnamed;

import com.mitavik.mobile.bcr.log.Logger;

import io.reactivex.functions.Consumer;

/**
 * The rescan's state could not be read: only logged.
 */
public final class RescanErrorConsumer implements Consumer<Throwable> {
    public static final RescanErrorConsumer INSTANCE = new RescanErrorConsumer();

    @Override
    public void accept(Throwable throwable) {
        Logger.w("RescanErrorConsumer", "Rescan state failed", throwable);
    }
}
