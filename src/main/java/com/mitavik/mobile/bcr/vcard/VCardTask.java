package com.mitavik.mobile.bcr.vcard;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

public interface VCardTask {
    /**
     * @param needToStop Stop checker. Task must check this flag periodically
     * and cancel if need stop.
     * @return Result intent.
     * @throws Throwable If failed.
     */
    Intent doAction(AtomicBoolean needToStop) throws Throwable;
}
