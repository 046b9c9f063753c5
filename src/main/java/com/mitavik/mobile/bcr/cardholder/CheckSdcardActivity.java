/*
 * Sends the user to a waiting screen whenever external storage is missing. It checks each time the
 * activity resumes and each time it receives a media removal, unmount, eject or bad-removal
 * intent.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.content.Intent;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.FileUtils;

import unnamed.ReceiverActivity;

public class CheckSdcardActivity extends ReceiverActivity 
{
	@Override
	public void onResume() 
	{
		super.onResume();
		checkStorage();
	}
	
	@Override
	public void onIntentReceived(Intent intent) 
	{
		Logger.d("CheckSdcardActivity", "dispatchSdcardEvent");
		String action = intent.getAction();
        // Only these four storage-loss actions trigger a check, and any other action is ignored.
        if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
        		action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_REMOVED)) 
        {
        	checkStorage();
        }
	}
	
	private void checkStorage()
	{
		if (!FileUtils.isExternalStorageAvailable()) 
		{
			WaitingSdcardActivity.launchWithTitle(this, (String)getTitle());
		}
	}
}
