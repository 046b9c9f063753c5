/*
 * Checked exception wrapping failures to open or reconnect the device camera.
 */
package com.mitavik.mobile.bcr.camera;

@SuppressWarnings("serial")
public class CameraHardwareException extends Exception
{
	public CameraHardwareException()
	{
		super();
	}

	public CameraHardwareException(Throwable cause)
	{
		super(cause);
	}
}
