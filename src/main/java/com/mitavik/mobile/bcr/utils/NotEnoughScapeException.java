/*
 * IOException for too little space to store a file; the no-argument constructor supplies a default
 * message.
 */
package com.mitavik.mobile.bcr.utils;

import java.io.IOException;

public class NotEnoughScapeException extends IOException {
    public NotEnoughScapeException() {
        this("Not enough space for file");
    }

    public NotEnoughScapeException(String detailMessage) {
        super(detailMessage);
    }
}
