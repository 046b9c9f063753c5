/*
 * Shares a single android.hardware.Camera through a lazily created singleton. open() either opens
 * camera 0 (falling back to 1) or reconnects the still-held device and restores its saved
 * parameters. release() stops the preview and calls releaseCamera(), which frees the device now,
 * or schedules the release on a background HandlerThread if mKeepBeforeTime lies ahead. open,
 * release and releaseCamera synchronize on the holder, and open cancels any pending release
 * message. Assertions on mUsers allow only one user at a time.
 */
package com.mitavik.mobile.bcr.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.mitavik.mobile.bcr.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import junit.framework.Assert;

public class CameraHolder
{
	private static final String LOG_TAG = "CameraHolder";
	private static final int RELEASE_CAMERA = 1;

	private static CameraHolder sHolder;

	// This handler is used to handle the delayed release. If the camera is
	// opened again before the release, the pending RELEASE message is cleared.
	private final Handler mHandler;

	private Camera mCameraDevice;
	private int mCameraId;
	/**
	 * Wall-clock milliseconds; releaseCamera defers closing the device until this time passes.
	 * open resets it to 0, which means release immediately.
	 */
	private long mKeepBeforeTime = 0; // Keep the Camera before this time.
	private int mUsers = 0; // number of open() - number of release()
	/**
	 * Captured on the first real open and re-applied after every reconnect, so settings survive
	 * reuse of the held device.
	 */
	private Camera.Parameters mParameters;

	/**
	 * Resolved once by reflection. It is null when Camera has no public reconnect(); in that case
	 * open reuses the device without reconnecting.
	 */
	private final Method cameraReconnectMethod = getCameraReconnectMethod();

	private static Method getCameraReconnectMethod()
	{
		Method method = null;
		try
		{
			method = Camera.class.getMethod("reconnect");
		} catch (NoSuchMethodException exception)
		{
			Logger.w(LOG_TAG, "Camera.reconnect() method not found");
		}
		return method;
	}

	private class MyHandler extends Handler
	{
		MyHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case RELEASE_CAMERA:
				releaseCamera();
				break;
			}
		}
	}

	private CameraHolder()
	{
		HandlerThread ht = new HandlerThread(LOG_TAG);
		ht.start();
		mHandler = new MyHandler(ht.getLooper());
	}

	public static synchronized CameraHolder instance()
	{
		if (sHolder == null)
			sHolder = new CameraHolder();
		return sHolder;
	}

	public synchronized Camera open() throws CameraHardwareException
	{
		Assert.assertTrue(mUsers == 0);
		if (mCameraDevice == null)
		{
			try
			{
				mCameraId = 0;
				// If camera 0 yields null, camera 1 is tried. mCameraId records which one is in
				// use for getCameraInfo.
				mCameraDevice = Camera.open(0);
				if (mCameraDevice == null)
				{
					mCameraId = 1;
					mCameraDevice = Camera.open(1);
				}
			} catch (Throwable e)
			{
				Logger.e(LOG_TAG, "fail to connect Camera", e);
				throw new CameraHardwareException(e);
			}
			mParameters = mCameraDevice.getParameters();
		} else
		{

			try
			{
				if(cameraReconnectMethod != null)
				{
					cameraReconnectMethod.invoke(mCameraDevice);
				}
			} catch (IllegalArgumentException exception)
			{
				Logger.e(LOG_TAG, "Failed to invoke Camera.reconnect()", exception);
				throw new CameraHardwareException(exception);
			} catch (IllegalAccessException exception)
			{
				Logger.e(LOG_TAG, "Failed to invoke Camera.reconnect()", exception);
				throw new CameraHardwareException(exception);
			} catch (InvocationTargetException exception)
			{
				Logger.e(LOG_TAG, "Failed to invoke Camera.reconnect()", exception);
				throw new CameraHardwareException(exception);
			} catch (Exception exception)
			{
				Logger.e(LOG_TAG, "Camera.reconnect() failed");
				throw new CameraHardwareException(exception);
			}
			mCameraDevice.setParameters(mParameters);

		}
		++mUsers;
		// Cancels a delayed release queued by releaseCamera, so the device just handed out is not
		// freed under the new user.
		mHandler.removeMessages(RELEASE_CAMERA);
		mKeepBeforeTime = 0;
		return mCameraDevice;
	}

	/**
	 * Facing and orientation of the camera open() opened.
	 */
	public synchronized Camera.CameraInfo getCameraInfo()
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		return info;
	}

	public synchronized void release()
	{
		Assert.assertTrue(mUsers == 1);
		--mUsers;

		mCameraDevice.stopPreview();
		releaseCamera();
	}

	private synchronized void releaseCamera()
	{
		Assert.assertTrue(mUsers == 0);
		Assert.assertTrue(mCameraDevice != null);
		long now = System.currentTimeMillis();
		// Example: with mKeepBeforeTime at 5000 and now at 3200, RELEASE_CAMERA is rescheduled
		// after 1800 ms on the handler thread, which calls this method again and re-checks.
		if (now < mKeepBeforeTime)
		{
			mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA,
					mKeepBeforeTime - now);
			return;
		}
		mCameraDevice.release();
		mCameraDevice = null;
	}
}
