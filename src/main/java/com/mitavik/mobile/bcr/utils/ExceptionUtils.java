package com.mitavik.mobile.bcr.utils;

import java.io.IOException;

import org.alljoyn.bus.BusException;

public class ExceptionUtils {

	/**
	 * Returns -1 when no case applies, including an IOException with storage available and free
	 * space above zero.
	 */
	public static int getMessageId(final Exception e) {
		int messageId = -1;
		if (e instanceof IOException) {
			// Storage availability is checked before free space, so an unavailable card always
			// gets the first message.
			if (!FileUtils.isExternalStorageAvailable()) {
				messageId = 2131099767;
			} else if (FileUtils.getSdcardFreeBytesCount() == 0) {
				messageId = 2131100055;
			}
		}else if(e instanceof BusException){
			messageId = 2131100033;
		}
		
		return messageId;
	}
}
