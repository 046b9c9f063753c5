/*
 * Snaps a sensor orientation in degrees to the nearest multiple of 90, treating
 * ORIENTATION_UNKNOWN as 0.
 */
package com.mitavik.mobile.bcr.camera;

import android.view.OrientationEventListener;

public class ImageManager
{
	public static int roundOrientation(int orientationInput)
	{
		int orientation = orientationInput;
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
			orientation = 0;
		orientation %= 360;
		int retVal;
		// Boundaries sit 45 degrees past each multiple: 44 gives 0, 45 gives 90, 314 gives 270,
		// and 315 wraps to 0.
		if (orientation < (0 * 90) + 45)
			retVal = 0;
		else if (orientation < (1 * 90) + 45)
			retVal = 90;
		else if (orientation < (2 * 90) + 45)
			retVal = 180;
		else if (orientation < (3 * 90) + 45)
			retVal = 270;
		else
			retVal = 0;

		return retVal;
	}
}
