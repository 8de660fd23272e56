/*
 * Keeps an in-memory map of settings loaded from the properties files a subclass lists. It mirrors
 * selected keys between that map, a private SharedPreferences store named system_properties and a
 * properties file on external storage. The constructor runs init(), which loads every file and
 * then reconciles each listed key; the stored preference wins whenever it has a value. getValue
 * reloads through init() when a key is missing. setValue updates the preferences, the external
 * file and the map together, writing through a ".tmp" file that then replaces the original.
 */
package com.zalbera.service.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.zalbera.service.exception.ServiceException;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.common.io.FileUtils;
import com.zalbera.service.utils.common.io.IOUtils;
import com.zalbera.service.utils.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 功能：配置信息
 */
public abstract class Configurator {
	public static final String TAG = "Configurator";
	/**
	 * Holds the merged key/value pairs from all config files. A key present in several files keeps
	 * the value from the last file loaded.
	 */
	private final Map<String,String> configs = new HashMap<String,String>();
	protected abstract Context getContext();
	public static final String SYSTEM_PROPERTIES_XML = "system_properties";
	/**需要保存至SharedPreferences中的配置信息的KEY*/
	protected abstract List<String> getKeyNeedsSaveSharedPreferences();
	protected abstract List<File> getConfigFiles();

	protected String getSDcardConfigFileName(){
		return "system.properties";
	}
	
	/**
	 * init() runs inside this constructor. Subclass overrides of getConfigFiles, getContext and
	 * getKeyNeedsSaveSharedPreferences are therefore called before the subclass's own field
	 * initializers have run, and must not depend on them.
	 */
	public Configurator(){
		init();
	}
	public synchronized void init(){
		List<File> configFiles = getConfigFiles();
		// A null file list skips both loading and reconciliation.
		if(configFiles == null){
			return;
		}
		for(File configFileItem : configFiles){
			loadConfig(configFileItem);
		}

		Context rootContext = getContext();
		if(rootContext != null){
			SharedPreferences preferences = rootContext.getSharedPreferences(SYSTEM_PROPERTIES_XML, Context.MODE_PRIVATE);
			List<String> keys = getKeyNeedsSaveSharedPreferences();
			if(keys != null){
				for(String key : keys){
					String value1 = preferences.getString(key, "");
					String value2 = configs.get(key);
					// Reconciliation writes to this external-storage file, which need not be one
					// of the files loaded above. setValue leaves it unchanged when it is missing
					// or has no entries.
					String file = Environment.getExternalStorageDirectory()+File.separator+getSDcardConfigFileName();
					//取出缓存值与当前值对比
					if(hasValue(value1) && !hasValue(value2)){
						// The preference has a value but the files do not, so the preference is
						// written back to the external file and the map.
						setValue(file, key, value1);
					}else if(hasValue(value1) && hasValue(value2) && !value1.equals(value2)){
						// Both have values and they differ, so the preference wins. For example, a
						// stored "8080" against "80" in the file writes "8080".
						setValue(file, key, value1);
					}else if(!hasValue(value1) && hasValue(value2)){
						// Only the files have a value, so it is copied into the preferences.
						saveSharedPreferences(key, value2);
					}else{
						Logger.i(TAG,"value1="+value1+" value2="+value2+" ,nothing", true);
					}
				}
			}
		}
		Logger.i(TAG,configs.toString(), true);
	}
	private boolean hasValue(String v){
		return !TextUtils.isEmpty(v);
	}

	/**
	* 在初始化时加载配置
	* @param file
	 */
	public void loadConfig(File file){
        File bak = new File(getTempFile(file.getAbsolutePath()));
        checkTempFile(file, bak);
		Properties propertie = new Properties();
		InputStream inputStream = null;
		try {
			inputStream = FileUtils.openInputStream(file);
			propertie.load(inputStream);
			for(Object key : propertie.keySet()){
				if(key instanceof Object){
					String keyString = (String) key;
					configs.put(keyString, propertie.getProperty(keyString));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing file, is rethrown as ServiceException. init() then
			// stops at that file, so later files in the list are not loaded, while keys from
			// earlier files stay in the map.
			throw new com.zalbera.service.exception.ServiceException(ServiceExceptionCode.defaultExceptionCode.getCodeValue(), "read config file "+file+" failed.",e);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
    }

	/**
	 * 从configs中获取配置信息
	 * 如果configs为空或该key无值，就重新加载配置
	 * @param key
	 * @param defaultValue
	 * @return
	 */
    public String getValue(String key,String defaultValue) {  
        if (configs == null) {  
    		throw new com.zalbera.service.exception.ServiceException(ServiceExceptionCode.objectNullCode.getCodeValue(), "configs is null.");  
        }  
        if (key == null) {  
    		throw new com.zalbera.service.exception.ServiceException(ServiceExceptionCode.objectNullCode.getCodeValue(), "key is null.");  
        }  
    	
    	//如果configs为空或该key无值，就重新加载
        if (configs.isEmpty() || TextUtils.isEmpty(configs.get(key))) {  
        	// A key absent from every file causes a full reload of all files on each call.
        	init();
        }  
        String result = configs.get(key);
        // The default is returned only when StringUtil.isNull reports the stored value as null.
        if(StringUtil.isNull(result)){
        	result = defaultValue;
        }
		return result;
    }
    private void saveSharedPreferences(String key,String value){
		/*
		 * 需要保存的key同时保存到SharedPreferences
		 */
    	Context rootContext = getContext();
		List<String> keys = getKeyNeedsSaveSharedPreferences();
    	// Only listed keys with a non-blank value are stored, and only when a Context is
    	// available. commit() writes synchronously.
    	if(keys != null && keys.contains(key) && value != null && value.trim().length() != 0 && rootContext != null){
    		SharedPreferences sp = rootContext.getSharedPreferences(SYSTEM_PROPERTIES_XML, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(key, value);
			edit.commit();
    	}
    }

	/**
	 * 更改配置
	 * @param filePath
	 * @param key
	 * @param value
     */
	public synchronized boolean setValue(String filePath, String key, String value) {
		// The preferences are updated first, so they keep the new value even if the file update
		// below fails.
		Logger.e(TAG, "tomo Configurator.setValue() in position.");
		saveSharedPreferences(key, value);
        boolean ok = true; 
        File file = new File(filePath);
        File tmpfile = new File(getTempFile(filePath)); 
        checkTempFile(file, tmpfile); 
        Properties prop = new Properties();  
        if (ok) {  
            InputStream fis = null;  
            try {  
                fis = new FileInputStream(filePath);  
                prop.load(fis);  
            } catch (FileNotFoundException e) {  
                ok = false;  
                Logger.e(TAG, "tomo Configurator.setValue() read inputStream failed.", e);
            } catch (IOException e) {  
                ok = false;  
                Logger.e(TAG, "tomo Configurator.setValue() load ["+filePath+"] failed.", e);
            } finally {  
                IOUtils.closeQuietly(fis);  
            }  
            // A missing, unreadable or empty file ends the update here. The map is not changed and
            // false is returned.
            if (prop.size() == 0) {  
                /*这里检查的是文件是否为空文件，但是为index不存在的key，为空，
                 * 索引key是否存在，在下面的set方法中会添加上或者更新*/
                ok = false;  
                Logger.e(TAG, "tomo Configurator.setValue() prop.size() = "+prop.size()+".");
            }  
        }  
        if (ok) {  
            prop.setProperty(key, value);  
            // The map changes only after the existing file has loaded successfully.
            configs.put(key, value); 
        }  
        if (ok) {  
            /*先写入临时文件，成功后再替换原文件*/
            tmpfile.delete();  
            OutputStream fos = null;  
            try {  
                fos = new FileOutputStream(tmpfile);  
                // Properties.store writes all entries under a new header comment, so the comments
                // and ordering of the original file are not kept.
                prop.store(fos, "Update '" + key + "' value");  
            } catch (IOException e) {  
                ok = false;  
                tmpfile.delete();  
                Logger.e(TAG, "tomo Configurator.setValue() write OutputStream failed.", e);
            } finally {  
                IOUtils.closeQuietly(fos);  
            }  
        }  
        if (ok) {  
            if (tmpfile.length() > 0) {  
                // The original is deleted before the rename so the new content takes its place. An
                // empty temp file is treated as a failed write, and the original is kept.
                file.delete();  
                tmpfile.renameTo(file);  
            } else {  
                ok = false;  
                Logger.e(TAG, "tomo Configurator.setValue() tmpfile.length() = "+tmpfile.length()+".");
            }  
        }  
        return ok;  
    }  


    /*获取.tmp后缀的临时文件路径*/
    private String getTempFile(String filePath) {  
        // Example: "/sdcard/system.properties" becomes "/sdcard/system.properties.tmp".
        return filePath + ".tmp";  
    } 
    private void checkTempFile(File file, File tempfile) {  
    }  
}
