/*
 * Prepares the app's storage. It creates the directory set listed by the internal or external
 * storage enum, creates single files together with their parent folder, and copies two properties
 * files from the assets into the config directory. initDir is the shared step under initSdcardDir
 * and initFile, and every creation depends on SDCardUtils.checkSDCardOK. initDir and initSdcardDir
 * report failure by returning false, while initFile, getInputStreamFromAsset and copyConfigFile
 * throw InitException carrying ServiceExceptionCode.initFileCode.
 */
package com.zalbera.webaischool.logic.common.init;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.sdcardspace.SDCardUtils;
import com.zalbera.service.utils.common.io.FileUtils;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.webaischool.logic.constants.AppConstants;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.ExternalStorageFileDirectory;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileInitEngine {
	
	private static final String TAG = FileInitEngine.class.getName();
	
	/**
	 * Returns false for a null dir or when the SD card check fails, even for internal-storage
	 * paths. It returns true when the dir already exists, and otherwise returns the result of
	 * FileUtil.makeDir.
	 */
	public static boolean initDir(File dir) {
		
		boolean isInit = false;
		
		if (dir == null) {
			return isInit;
		}
		
		if (SDCardUtils.checkSDCardOK()) {
			
			//check dir exist, if exist not init,other init dir
			if (FileUtil.checkFileExist(dir)) {

				isInit = true;

			} else {

				if (!FileUtil.checkFileExist(dir)) {

					isInit = FileUtil.makeDir(dir);
				}
				
			}
		}
		return isInit;
	}
	
	/**
	 * 初始化系统文件夹,包括 SD 卡和内置储存空间
	 * @param isInternalStorage true 为内置储存空间, false 为 SD 卡
	 */
	public  static boolean initSdcardDir(boolean isInternalStorage) {
		
		boolean isInit = true;
		
		List<String> stringList = new ArrayList<String>();

		if (isInternalStorage) {

			for (InternalStorageFileDirectory dir : InternalStorageFileDirectory.values()) {

				stringList.add(dir.getValue());
			}
		} else {

			for (ExternalStorageFileDirectory dir : ExternalStorageFileDirectory.values()) {

				stringList.add(dir.getValue());
			}

		}

		// create dir
		for (String fileDir : stringList) {

			// initDir is called before the && so that every directory is still attempted after a
			// failure. Example: with three dirs where the second fails, all three are tried and
			// the result is false.
			isInit = initDir(new File(fileDir)) && isInit;
		}
	
		return isInit;
	
	}
	
	
	/**
	 * 初始化文件,当文件存在,不覆盖,不存在创建文件
	 * @param file 文件对象
	 * @return  文件初始化结果
	 */
	public static boolean initFile(File file) {
		
		// Null input, a path that is a directory, or a failed SD card check each throw
		// InitException before anything is created.
		if(file == null) {
			throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue(), 
					"file is null.",new NullPointerException("dir is file."));
		}
		
		if(FileUtil.isDir(file)) {
			throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue(),file.getPath() + " is not file.");
		}
		
		if(!SDCardUtils.checkSDCardOK()) {
			throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue(),"sdcard status not ok,status:"+SDCardUtils.getSDCardStatus());
		}
		
		//检查文件是否已经存在,如果不存在即创建文件
		
		boolean initSuccess = false;
		if(!FileUtil.checkFileExist(file)) {
			try {
				//创建父文件夹
				if(!initDir(file.getParentFile())) {
					throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue(), "create file parent dir " + 
												file.getParentFile() + " failed.");
				}
				// True only when a new file is created here.
				initSuccess = file.createNewFile();
				
			} catch (IOException e) {
				throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue(),"create file " + file + " failed.",e);
			}
		} else {
			Logger.d(TAG, file.getPath() + " exist,not create.", true);
		}
		
		// An existing file is left untouched and logged, and false is returned.
		return initSuccess;
	}
	
	
	/**
	 * 返回 assets 中文件的输入流
	 * @param configName 配置文件名称
	 * @return 输入流
	 */
	public static InputStream getInputStreamFromAsset(Context context ,String configName) {
		
		// The caller owns the returned stream, and an IOException from opening the asset is
		// rethrown as InitException.
		InputStream inputStream = null;
		
		try {
			AssetManager assetManager = context.getAssets();
			inputStream = assetManager.open(configName);
		}catch (IOException e) {
			throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue() , 
					"read assent "+configName+" failed",e);
		}
		
		return inputStream;
	}
	
	
	/**
	 * 拷贝webaischool.properties配置文件到sdcard,如果存在则不重新复制
	 */
	public static void copyConfigFile(Context context){
		
		File innerSystemFile = new File(propertieConfigInfo.configDirPath.getDefaultValue() + File.separator +
				AppConstants.APP_PROPERTIES);
		
		// File.length() is 0 both for a missing file and for an empty one, so either case copies
		// the app properties from assets again.
		if(innerSystemFile.length() == 0) {
			try {
				FileUtils.copyInputStreamToFile(getInputStreamFromAsset(
						context, AppConstants.APP_PROPERTIES), innerSystemFile);
			} catch (IOException e) {
				String logString = "copy WEBAISCHOOL.properties to sdcard occur error.";
				throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue(), logString, e);
			}
		}
		
		//获取初始化配置文件
		File initConfigFile = new File(propertieConfigInfo.configDirPath.getDefaultValue() + File.separator +
				"initConfig.properties");
		
		// Unlike the app properties, initConfig.properties is copied only when missing, so an
		// existing empty file is kept.
		if(!initConfigFile.exists()) {
			try {
				FileUtils.copyInputStreamToFile(getInputStreamFromAsset(context, 
						"initConfig.properties"), initConfigFile);
			} catch (IOException e) {
				String logString = "copy initCofig.properties to sdcard occur error.";
				throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue(), logString, e);
			}
		}
		
	} 
}
