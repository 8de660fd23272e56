/*
 * Copies engine resources from assets into the app's files directory, either as a plain file or by
 * unzipping into a directory. It skips the work when the target already exists and deletes partial
 * output after an extraction error, so the next call starts over. Device registration only logs
 * and always returns null.
 */
package com.zalbera.webaischool.logic.publics.licensemanager.manager;

import android.content.Context;

import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.file.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 测评引擎的辅助方法：把引擎资源从 assets 取到应用的文件目录，注册设备。
 */
public class AIEngineHelper {

	private static final String TAG = "AIEngineHelper";

	/**
	 * 把 assets 中的资源取到应用的文件目录，已经取过时直接返回。
	 *
	 * @param context 应用 Context
	 * @param assetName assets 中的文件名
	 * @param unzip true 时把该 zip 解压到同名（去掉 .zip）目录
	 * @return 解压目录或文件的路径；assets 中没有该资源或读取失败时为 null
	 */
	public static String extractResourceOnce(Context context, String assetName, boolean unzip) {
		// When unzipping, the target name drops a .zip suffix: "res.zip" extracts into files/res,
		// while "res" stays "res".
		File target = new File(context.getFilesDir(), unzip ? stripZipSuffix(assetName) : assetName);
		// Existence alone marks the resource as extracted; the contents are never compared with
		// the asset.
		if (target.exists()) {
			return target.getAbsolutePath();
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			if (unzip) {
				unzip(in, target);
			} else {
				copy(in, target);
			}
			return target.getAbsolutePath();
		} catch (FileNotFoundException e) {
			Logger.w(TAG, "asset " + assetName + " not found");
		} catch (IOException e) {
			Logger.e(TAG, "extract " + assetName + " failed.", e);
			FileUtil.deleteFile(target);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 向测评引擎的提供方注册设备，取得引擎的序列号。这个注册服务不在本应用中（引擎由一个替身代替），
	 * 所以总是取不到序列号。
	 *
	 * @return 序列号；取不到时为 null
	 */
	public static String registerDeviceOnce(Context context, String appKey, String secretKey, String deviceId, String userId) {
		Logger.w(TAG, "registerDeviceOnce: no device registration service, deviceId = " + deviceId);
		return null;
	}

	private static String stripZipSuffix(String name) {
		return name.endsWith(".zip") ? name.substring(0, name.length() - ".zip".length()) : name;
	}

	private static void copy(InputStream in, File target) throws IOException {
		target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}

	private static void unzip(InputStream in, File targetDir) throws IOException {
		// The trailing separator makes the prefix test exact. Without it, a sibling such as "res2"
		// would also match "res".
		String targetPath = targetDir.getCanonicalPath() + File.separator;
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			File file = new File(targetDir, entry.getName());
			// Canonical paths resolve ".." and links. An entry such as "../x" that lands outside
			// targetDir therefore aborts extraction, and the caller deletes what was already
			// written.
			if (!file.getCanonicalPath().startsWith(targetPath)) {
				throw new IOException("bad zip entry " + entry.getName());
			}
			if (entry.isDirectory()) {
				file.mkdirs();
			} else {
				// copy does not close its input, so the ZipInputStream stays open for the next
				// entry.
				copy(zip, file);
			}
		}
		// Created last so that even an archive without entries leaves a directory, which the
		// exists check then treats as extracted.
		targetDir.mkdirs();
	}
}
