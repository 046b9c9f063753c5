/*
 * Picks an error-message string id for an exception. An IOException maps by storage state:
 * unavailable storage first, then zero free bytes. A BusException maps to the Wi-Fi transfer
 * message. Anything else, including an IOException with storage available and free, gives -1.
 */
package com.mitavik.mobile.bcr.utils;

import java.io.IOException;

import org.alljoyn.bus.BusException;
import com.mitavik.mobile.bcr.R;

public class ExceptionUtils {

	public static int getMessageId(final Exception e) {
		int messageId = -1;
		if (e instanceof IOException) {
			if (!FileUtils.isExternalStorageAvailable()) {
				messageId = R.string.error_sd_card_unavailable;
			} else if (FileUtils.getSdcardFreeBytesCount() == 0) {
				messageId = R.string.error_sd_card_full;
			}
		}else if(e instanceof BusException){
			messageId = R.string.error_wifi_transfer;
		}
		
		return messageId;
	}
}
