/*
 * Static helpers that send JSON requests and file uploads through the inherited HttpUtil machinery
 * and turn raw results into the app's callback types. A request is wrapped in a RequestHolder
 * whose callback chain checks the server result code and forwards to an ISimpleJsonCallable, then
 * queued on the shared thread pool so the caller returns at once. The callInterface overloads
 * prepend the configured platform address to a path. The upload overloads narrow step by step from
 * a bare File to a full URL plus parameters and convert the server's file map into UploadInfo. A
 * map of resumable tasks keyed by path supports cancellation.
 */
package com.zalbera.webaischool.logic.common.nets.http;

import com.zalbera.aischool.service.entity.BaseResponse;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.HttpUtil;
import com.zalbera.service.net.http.core.callable.HttpTask;
import com.zalbera.service.net.http.core.entity.HttpPoolParameter;
import com.zalbera.service.net.http.core.entity.RequestHolder;
import com.zalbera.service.net.http.expand.json.DefaultJsonHttpCallable;
import com.zalbera.service.net.http.expand.json.ICustomRequestParamsCallable;
import com.zalbera.service.net.http.expand.json.IJsonHttpCallable;
import com.zalbera.service.net.http.upload.interfaces.IUploadCallable;
import com.zalbera.service.net.http.upload.interfaces.IUploadCancelCallable;
import com.zalbera.service.pool.core.ServiceTask;
import com.zalbera.service.pool.core.ThreadPoolFactory;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.services.config.propertieConfigInfo;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Title:AischoolHttpUtil.java
 * @Description:与服务器发送http连接工具
 */
public class AischoolHttpUtil extends HttpUtil {

	/**
	 * Sent as the dirType form field on every upload that goes through upload(File, String, ...).
	 */
	public static final String UPLOAD_DIR_TYPE = "2";
	/** 日志 */
	private  static String TAG = AischoolHttpUtil.class.getName();
	
	/**存储执行断点续传的文件任务*/
	private static ConcurrentHashMap<String, AbstractUploadRandomAccessFileTask> UploadRandomAccessFileTaskMap = new ConcurrentHashMap<String, AbstractUploadRandomAccessFileTask>();

	/**
	 * 发送网络请求工具
	 * 
	 * @param reqInfo
	 *            请求参数对象
	 * @param url
	 *            请求的url
	 * @param clazz
	 *            解析返回对象的类型
	 * @param httpCallable
	 *            回调接口
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> void sendRequest(
			T reqInfo, String url, Class<M> clazz,
			final ISimpleJsonCallable<M> httpCallable) {
		// The callback chain is DefaultJsonHttpCallable, given clazz as the response type, then
		// SimpleJsonHttpCallable, which applies the result-code check of CommonJsonHttpCallable
		// before forwarding to httpCallable.
		RequestHolder<T> holder = new RequestHolder<T>();
		holder.setRequestInfo(reqInfo);
		holder.setUrl(url);
		holder.setHttpCallable(new DefaultJsonHttpCallable<M>(clazz, new SimpleJsonHttpCallable<M>(
				httpCallable)));
		HttpTask<T> httpTask = new HttpTask<T>(HttpPoolParameter.getInstance(),
				holder);
		// The work is queued, not run here, so results arrive through the callback after this
		// method has returned.
		ThreadPoolFactory.getIThreadPoolManager().execute(
				new ServiceTask<T>(httpTask));
	}

	/**
	 * 发送网络请求工具
	 * 
	 * @param url
	 *            请求的url
	 * @param clazz
	 *            解析返回对象的类型
	 * @param httpCallable
	 *            回调接口
	 */
	public static <M extends BaseResponse<M>> void sendRequest(String url,
			Class<M> clazz, final ISimpleJsonCallable<M> httpCallable) {
		// Same as the four-argument form but with no request object.
		sendRequest(null, url, clazz, httpCallable);
	}

	/**
	 * 发送网络请求工具
	 * 
	 * @param reqInfo
	 *            请求参数对象
	 * @param interfaceName
	 *            接口路径名：http://localhost/interfaceName
	 * @param clazz
	 *            解析返回对象的类型
	 * @param httpCallable
	 *            回调接口
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> void callInterface(
			T reqInfo, String interfaceName, Class<M> clazz,
			final ISimpleJsonCallable<M> httpCallable) {
		// The URL is the configured platform address, or its default, joined directly to
		// interfaceName with no separator. Base "B" and "/user/info" give "B/user/info", so the
		// path must supply its own slash.
		String url = getConfigurator().getValue(
				propertieConfigInfo.platformIP.getKey(),
				propertieConfigInfo.platformIP.getDefaultValue())
				+ interfaceName;
		sendRequest(reqInfo, url, clazz, httpCallable);
	}

	/**
	 * 发送网络请求工具
	 * 
	 * @param interfaceName
	 *            接口路径名：http://localhost/interfaceName
	 * @param clazz
	 *            解析返回对象的类型
	 * @param httpCallable
	 *            回调接口
	 */
	public static <M extends BaseResponse<M>> void callInterface(
			String interfaceName, Class<M> clazz,
			final ISimpleJsonCallable<M> httpCallable) {
		String url = getConfigurator().getValue(
				propertieConfigInfo.platformIP.getKey(),
				propertieConfigInfo.platformIP.getDefaultValue())
				+ interfaceName;
		sendRequest(url, clazz, httpCallable);
	}

	/**
	 * 发送网络请求工具
	 * 
	 * @param reqInfo
	 *            请求参数对象
	 * @param interfaceName
	 *            接口路径名：http://localhost/interfaceName
	 * @param clazz
	 *            解析返回对象的类型
	 * @param httpCallable
	 *            回调接口
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> void callInterface(
			T reqInfo, String interfaceName, Class<M> clazz, final ICustomRequestParamsCallable<M> httpCallable) {
		String url = getConfigurator().getValue(
				propertieConfigInfo.platformIP.getKey(),
				propertieConfigInfo.platformIP.getDefaultValue())
				+ interfaceName;
		// Resolves to the sendRequest overload that accepts an ICustomRequestParamsCallable, not
		// the ISimpleJsonCallable one defined above.
		sendRequest(reqInfo, url, clazz, httpCallable);
	}
	

	/**
	 * 发送网络请求工具
	 * 
	 * @param reqInfo
	 *            请求参数对象
	 * @param interfaceName
	 *            接口路径名：http://localhost/interfaceName
	 * @param clazz
	 *            解析返回对象的类型
	 * @param httpCallable
	 *            回调接口
	 */
	public static <T extends Serializable, M extends BaseResponse<M>> void callInterface(
			T reqInfo, String interfaceName, Class<M> clazz, final IJsonHttpCallable<M> httpCallable) {
		String url = getConfigurator().getValue(
				propertieConfigInfo.platformIP.getKey(),
				propertieConfigInfo.platformIP.getDefaultValue())
				+ interfaceName;
		// Resolves to the sendRequest overload that accepts an IJsonHttpCallable.
		sendRequest(reqInfo, url, clazz, httpCallable);
	}
	/**
	 * 获取配置文件对象
	 * @return
	 */
	private static AiSchoolConfigurator getConfigurator() {
		// The platform address is read from this configurator on every callInterface call rather
		// than cached in this class.
		return SingletonFactory.getInstance(AiSchoolConfigurator.class);
	}



	/**
	 * @description 根据文件路劲从正在上传的map中查找相关的上传任务，从而取消当前任务
	 * @param path
	 */
	public static void cancel(String path,IUploadCancelCallable<HttpUploadAPIRsp> cancelUploadFileCallable){
		// With no callback nothing happens, not even logging. Otherwise the caller hears back
		// either through the task found for the path or directly here with false.
		if(cancelUploadFileCallable!=null){
			Logger.i(TAG, "AischoolHttpUtil in cancel path = "+path+" systime = "+System.currentTimeMillis(),true);
			if(path!=null&&path.trim().length()>0){
				// The callback is installed on the task before cancel() so that the task's cancel
				// can report its outcome through it.
				if(UploadRandomAccessFileTaskMap.get(path)!=null){
					UploadRandomAccessFileTaskMap.get(path).setiUploadCancelCallable(cancelUploadFileCallable);
					Logger.i(TAG, "AischoolHttpUtil before cancel from task path:"+path+"isUpload:"+UploadRandomAccessFileTaskMap.get(path).isUpload(), true);
					UploadRandomAccessFileTaskMap.get(path).cancel();
				}else{
					// Reported with false when no task is registered under the path, or when the
					// path is null or blank.
					cancelUploadFileCallable.onCancelUploadFile(path, false);
				}
			}else{
				cancelUploadFileCallable.onCancelUploadFile(path, false);
			}
		}
	}
	public static void upload(String url, File file,
			Map<String, String> uploadParams, final IHttpUploadCallable uploadCallable) {
		// The anonymous adapter turns the raw response into UploadInfo. A response without any
		// successful file entry is routed into the adapter's own onFailed with the
		// file-upload-failed code and a null message, so callers see a single failure path.
		HttpUtil.upload(url, file, uploadParams, HttpUploadAPIRsp.class,
				new IUploadCallable<HttpUploadAPIRsp>() {

					@Override
					public void onSuccess(HttpUploadAPIRsp httpUploadAPIRsp,String filePath) {
						UploadInfo uploadInfo = getUploadInfo(httpUploadAPIRsp,filePath);
						if (uploadInfo != null) {
							if (uploadCallable != null) {
								uploadCallable.onSuccess(uploadInfo);
							}
						} else {
							// 更新失败
							Logger.w(TAG, "httpUploadAPIRsp is null,httpUploadAPIRsp = "
									+ httpUploadAPIRsp);
							onFailed(
									ServiceExceptionCode.fileUploadFailedCode
											.getCodeValue(), null,filePath);
						}

					}

					@Override
					public void onFailed(int httpExceptionCode, String msg,String filePath) {
						// A null uploadCallable drops both outcomes.
						if (uploadCallable != null) {
							uploadCallable.onFailed(httpExceptionCode, msg,filePath);
						}
					}
				});
	}

	/**
	 * 文件上传
	 * 
	 * @param url
	 *            上传路径
	 * @param file
	 *            上传文件
	 * @param uploadCallable
	 *            上传回调
	 */
	public static void upload(String url, File file,
			final IHttpUploadCallable uploadCallable) {
		upload(url, file, null, uploadCallable);
	}

	/**
	 * 文件上传
	 * 
	 * @param file
	 *            上传文件
	 * @param uploadParams
	 *            上传参数
	 * @param uploadCallable
	 *            上传回调
	 */
	public static void upload(File file, Map<String, String> uploadParams,
			final IHttpUploadCallable uploadCallable) {
		
		// The server address comes from the app configuration entry dls_wan and is joined to the
		// fixed storage path without adding a slash.
		String uploadFileServiceIP = SingletonFactory.getInstance(AppConfigUtil.class).getValue(AppConfigurator.dls_wan);
		String url = uploadFileServiceIP + "/FileStorage/httpUploadFile";
		upload(url, file, uploadParams, uploadCallable);
	}

	/**
	 * 文件上传
	 * 
	 * @param file
	 *            上传文件
	 * @param uploadCallable
	 *            上传回调
	 */
	public static void upload(File file, final IHttpUploadCallable uploadCallable) {
		// An empty unZip means the unzip field is omitted, so this is a plain upload carrying only
		// dirType.
		upload(file,"",uploadCallable);
	}
	
	/**
	 * 文件上传
	 * 
	 * @param file
	 *            上传文件
	 * @param unZip
	 * 			  是否需要解压的标志，为空时不传该参数
	 * @param uploadCallable
	 *            上传回调
	 */
	public static void upload(File file,String unZip, final IHttpUploadCallable uploadCallable) {
		
		
		// A new map is built on each call. dirType is always set, and unzip only when unZip is
		// non-null and non-empty: "1" adds unzip=1, while "" or null adds nothing.
		Map<String, String> uploadParams = new HashMap<String, String>();
		uploadParams.put("dirType",
				AischoolHttpUtil.UPLOAD_DIR_TYPE);
		if(unZip != null && unZip.length() > 0){
		
			uploadParams.put("unzip", unZip);
		}
		upload(file, uploadParams,uploadCallable);
	}
	


	/**
	 * 获取上传成功后的信息
	 * 
	 * @param httpUploadAPIRsp
	 *            服务器返回对象
	 * @param filePath
	 *            上传的本地文件路径
	 * @return null:解析失败
	 */
	private static UploadInfo getUploadInfo(
			HttpUploadAPIRsp httpUploadAPIRsp, String filePath) {
		// Returns null when the response, its success map or that map's entries are missing, and
		// the caller treats null as a failure.
		UploadInfo result = null;
		if (httpUploadAPIRsp != null && httpUploadAPIRsp.getSuccFiles() != null
				&& httpUploadAPIRsp.getSuccFiles().size() > 0) {
			result = new UploadInfo();
			Iterator<String> iterator = httpUploadAPIRsp.getSuccFiles().keySet()
					.iterator();
			// Only the first entry the map's iterator yields is used, and any further entries are
			// ignored. With entry f1 -> u1, the result carries remoteId f1, remoteURL u1 and the
			// local filePath.
			if (iterator.hasNext()) {
				String key = iterator.next();
				result.setRemoteId(key);
				result.setRemoteURL(httpUploadAPIRsp.getSuccFiles().get(key));
				result.setFilePath(filePath);
			}
		}

		return result;
	}

}
