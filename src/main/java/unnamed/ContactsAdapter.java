package unnamed;

import android.content.Context;

import com.mitavik.mobile.bcr.enums.SortMode;

/**
 * The card list's rows: the card holder's adapter (photo, name, company, position and a check
 * box per row), reporting its clicks in the card list's terms.
 */
public class ContactsAdapter extends com.mitavik.mobile.bcr.cardholder.ContactsAdapter {

    public interface ContactsAdapterListener {
        /**
         * The row's data was tapped.
         */
        void onContactCardOpened(String cardId);

        /**
         * The row's photo was tapped.
         */
        void onContactCardRequested(String cardId);

        /**
         * The row was long-pressed: its check flips.
         */
        void onContactToggled(String cardId);

        void setContactChecked(int listPosition, boolean isChecked);
    }

    private SortMode sortMode;

    public ContactsAdapter(Context context, SortMode sortMode, boolean duplicateNamesAllowed,
            ContactsAdapterListener listener) {
        super(context, null, forward(listener));
        this.sortMode = sortMode;
    }

    private static OnContactsAdapterItemClickListener forward(final ContactsAdapterListener listener) {
        return new OnContactsAdapterItemClickListener() {
            @Override
            public void OnContactPictureClick(String raw_id) {
                listener.onContactCardRequested(raw_id);
            }

            @Override
            public void OnContactDataClick(String raw_id) {
                listener.onContactCardOpened(raw_id);
            }

            @Override
            public void OnCheckBoxClick(int position, boolean isChecked) {
                listener.setContactChecked(position, isChecked);
            }

            @Override
            public void OnContactDataLongClick(String raw_id) {
                listener.onContactToggled(raw_id);
            }
        };
    }

    /**
     * The loader sorts the rows; the rows look the same in every mode.
     */
    public void setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
    }

    public String getCardId(int position) {
        return getRawContactId(position);
    }

    /**
     * -1 when no row shows that card.
     */
    public int getPositionForId(int cardId) {
        return getRawContactPosition(cardId);
    }
}
