package com.mitavik.mobile.bcr.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "Results" array the sync server returns for an upload: the card it accepted.
 */
public class BcrCardUpdateData {

    @SerializedName("CardId")
    private String cardId;

    public BcrCardUpdateData() {
    }

    public BcrCardUpdateData(String cardId) {
        this.cardId = cardId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}
