/*
 * Shared path, name and size constants for file selection. CAMERA_IMAGE is computed once, when the
 * class loads, from the external storage root.
 */
package com.zalbera.webaischool.logic.tools.fileselect.bean;

import android.os.Environment;

public class FileConstant {
	public static String	CAMERA_IMAGE		= Environment
														.getExternalStorageDirectory().getPath()
														+ "/DCIM/Camera";
	public static String	CAMERA_FILE_PATH	= "webaischool/aischool_Camera";
	public static String	CAMERA_NAME			= "aischool_Camera";
	public static String	POPDIALOG			= "popDialog";
	public static int		BASEWIDTH			= 1200;
}
