package com.mitavik.mobile.bcr.model;

import android.util.Base64;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The full-size image of one card, keyed by the card's CardId. On the wire (sync server) it is
 * {"CardId": "...", "CardImageData": "<Base64 without line breaks>"}; the change-set list
 * carries only CardId, which leaves the image data null.
 */
public class CardImage {

    @SerializedName("CardId")
    private String cardId;

    @SerializedName("CardImageData")
    @JsonAdapter(Base64BytesAdapter.class)
    private byte[] cardImageData;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public byte[] getCardImageData() {
        return cardImageData;
    }

    public void setCardImageData(byte[] cardImageData) {
        this.cardImageData = cardImageData;
    }

    /**
     * Writes and reads byte[] as one Base64 string (NO_WRAP), the form HttpEngine sends and
     * decodes by hand, instead of Gson's default array of numbers.
     */
    static final class Base64BytesAdapter extends TypeAdapter<byte[]> {
        @Override
        public void write(JsonWriter out, byte[] value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(Base64.encodeToString(value, Base64.NO_WRAP));
            }
        }

        @Override
        public byte[] read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                return Base64.decode(in.nextString(), Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                throw new IOException("CardImageData is not Base64", e);
            }
        }
    }
}
