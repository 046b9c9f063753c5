/*
 * IOException for a missing SD card; the no-argument constructor fills in a default message.
 */
package com.mitavik.mobile.bcr.utils;

import java.io.IOException;

public class NoSdCard extends IOException {
    public NoSdCard() {
        this("No SD card is avaible");
    }

    public NoSdCard(String detailMessage) {
        super(detailMessage);
    }
}
