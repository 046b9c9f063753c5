package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

/**
 * What a recognition gave.
 */
public final class RecognitionData {
    private RecognitionData() {
    }

    /**
     * The recognised cards (ContactsContract data rows as bundles) of one image, with the image's
     * rotation and how sure the engine was of the text: the recognition service marks each
     * uncertain character with its own colour span.
     */
    public static final class Result {
        private final Uri imageUri;
        private final ArrayList<Bundle> cards;
        private final int rotation;
        private long totalChars;
        private long uncertainChars;

        public Result(Uri imageUri, ArrayList<Bundle> cards, int rotation) {
            this.imageUri = imageUri;
            this.cards = cards != null ? cards : new ArrayList<Bundle>();
            this.rotation = rotation;
            for (Bundle card : this.cards) {
                for (String key : card.keySet()) {
                    Object value = card.get(key);
                    if (value instanceof CharSequence && !ContactsContract.Data.MIMETYPE.equals(key)) {
                        CharSequence text = (CharSequence) value;
                        totalChars += text.length();
                        if (text instanceof Spanned) {
                            uncertainChars += ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class).length;
                        }
                    }
                }
            }
        }

        public Uri getImageUri() {
            return imageUri;
        }

        public ArrayList<Bundle> getCards() {
            return cards;
        }

        public int getRotation() {
            return rotation;
        }

        public long getTotalChars() {
            return totalChars;
        }

        public long getUncertainChars() {
            return uncertainChars;
        }

        /**
         * All recognised text, one field a line: what the back of a card adds to the note.
         */
        public CharSequence getBackText() {
            StringBuilder text = new StringBuilder();
            for (Bundle card : cards) {
                for (String key : card.keySet()) {
                    Object value = card.get(key);
                    if (value instanceof CharSequence && !ContactsContract.Data.MIMETYPE.equals(key)) {
                        text.append(text.length() == 0 ? "" : "\n").append((CharSequence) value);
                    }
                }
            }
            return text.toString();
        }

        /**
         * The text of a QR code on the card; the recognition engine of this build reads none.
         */
        public CharSequence getQrText() {
            return null;
        }

        /**
         * The share of recognised characters the engine was sure of, 0 when nothing was recognised.
         */
        public float getQuality() {
            return totalChars == 0 ? 0f : 1f - (float) uncertainChars / totalChars;
        }
    }
}
