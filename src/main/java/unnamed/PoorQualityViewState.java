package unnamed;

import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.List;

/**
 * Why the recognition found too little, as the poor-quality screen tells it.
 */
public final class PoorQualityViewState {
    private final Reason reason;

    public PoorQualityViewState(Reason reason) {
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }

    public abstract static class Reason {
        private Reason() {
        }

        /**
         * Text was found, but the engine was unsure of much of it: the chosen languages may not be
         * the card's.
         */
        public static final class MaybeWrongLanguages extends Reason {
            private final List<RecognitionLanguage> languages;

            public MaybeWrongLanguages(List<RecognitionLanguage> languages) {
                this.languages = languages;
            }

            public List<RecognitionLanguage> getLanguages() {
                return languages;
            }
        }

        /**
         * No card text was found on the image.
         */
        public static final class TextNotFound extends Reason {
        }

        /**
         * Text was found, but no recognition language is chosen to blame.
         */
        public static final class Unknown extends Reason {
        }
    }
}
