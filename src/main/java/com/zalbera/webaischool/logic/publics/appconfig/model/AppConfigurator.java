/*
 * App configuration keys, each paired with a default string; AppConfigManagerImpl reads
 * defaultLang through AppConfigUtil. A constant's key can differ from its name. Every default is a
 * string, numeric ones included, so numbers must be parsed. getEnum maps a key back to its
 * constant.
 */
package com.zalbera.webaischool.logic.publics.appconfig.model;

public enum AppConfigurator {
	maischool_upload_image_size("maischool_upload_image_size",""),					//aischool上传图片压缩大小
	/**
	 * The only entry whose default is a full network address rather than empty text, a word or a
	 * number.
	 */
	masichool_url("masichool_url", "http://192.168.102.165:8603/manager/queryBureauList"),//区域信息
	file_maxlength("file_maxlength",""),//上传文件大小上限
	/**
	 * updateAppConfig checks this key before calling its listener's onSuccess; portal below is a
	 * separate key despite the same description.
	 */
	maischool_ssi("maischool_ssi",""),//学校门户
	portal("portal",""),//学校门户
	/**
	 * bookshopUrl and shopTypeUrl share the key eshop, so getEnum("eshop") always returns
	 * bookshopUrl, declared first; shopTypeUrl is reachable only by name.
	 */
	bookshopUrl("eshop",""),//书城书籍类型网址
	shopTypeUrl("eshop",""),//书城声音类型网址
	zalbeRaShopUrl("twsm_eshop",""),//书城
	twsmEshopKey("twsm_eshop_key",""),//书城Key
	dls("dls",""),//多媒体点播
	dls_wan("dls_wan",""),//多媒体点播外网
	dls_redirect_url_wan("dls_redirect_url_wan",""),//多媒体点播外网重定向网址
	dls_redirect_url("dls_redirect_url",""),//多媒体点播重定向网址
	drmportal("drmportal",""),//drm验证地址
	branchNumber("branch_number",""),//分校号码 
	/**
	 * Stored under the key ttsKey, and its default is the word Disabled rather than a numeric
	 * flag.
	 */
	ttsStatus("ttsKey","Disabled"),//文字转换语音
	courseStatisticsUrl("analize_classroom_behave_url",""),//发送课堂数据链接
	examCenterSsi("examcenter_ssi",""),//考试
	cloudzoneSsi("cloudzone_ssi",""),//诚信云校园
	/**
	 * When no language was saved, AppConfigManagerImpl picks Chinese only if this value is exactly
	 * zh_CN, which is also the default; anything else gives English.
	 */
	defaultLang("default_lang", "zh_CN"),   //默认语言
	logout("logout","false"), //注销
	phone_number("phone_number",""),
	twsm_portal("twsm_portal",""), //校园电商门户地址
	/**
	 * The key starts with a capital G and getEnum compares case-sensitively, so
	 * getEnum("groupDiscussionName") returns null.
	 */
	groupDiscussionName("GroupDiscussionName",""),//发送主题时获取讨论组名称
	add_dictionary("add_dictionary","0"),//添加监听数据字典（默认key_value：0，1为监听）
	/**
	 * Seconds held as strings, 300 here and 5 for scanAischoolTime, so they need parsing before
	 * use as numbers.
	 */
	scanProgramTime("scan_program_time","300"),//程序扫描时间，单位：秒（整型配值）
	scanAischoolTime("scan_aischool_time","5"),//课中数据扫描刷新时间，单位：秒 （整型配值）
	//课堂资源预加载策略
	pad_download_limit_Subject("pad_download_limit_Subject", "500"),//科目logo-上限（进入课中预加载）
	pad_download_limit_PushResource("pad_download_limit_PushResource", "20"),//推送文件下载-上限
	//校园内容预加载策略
	pad_download_limit_EpubBookLogo("pad_download_limit_EpubBookLogo", "2"),//电子书本Logo-上限（进入校园预加载）
	pad_download_limit_EpubBook("pad_download_limit_EpubBook", "650"),//电子书籍-上限
	pad_download_limit_GardenLogo("pad_download_limit_GardenLogo", "2"),//校园资讯Logo-上限（进入校园预加载）
	pad_download_limit_GardenResource("pad_download_limit_GardenResource", "20"),//校园资讯-上限
	pad_download_limit_Multimedia("pad_download_limit_Multimedia", "1000"),//音视频-上限
	//pad_sdcard_limit
	pad_sdcard_limit_sys_hide("pad_sdcard_limit_sys_hide","0"), //系统隐藏目录
	pad_sdcard_limit_aischool_bak("pad_sdcard_limit_aischool_bak","1"), //数据备份目录
	pad_sdcard_limit_aischool("pad_sdcard_limit_aischool","1"), //aischool目录
	pad_sdcard_limit_temp_hide("pad_sdcard_limit_temp_hide","1"), //留空目录（其他文件）
	pad_sdcard_limit_nomedia("pad_sdcard_limit_nomedia","1"), //nomedia文件目录
	pad_sdcard_limit_epub("pad_sdcard_limit_epub","5120"), //epub电子书目录
	pad_sdcard_limit_buildApk("pad_sdcard_limit_buildApk","100"), //APK打包目录
	pad_sdcard_limit_ticket("pad_sdcard_limit_ticket","20"), //准考证目录
	pad_sdcard_limit_homework("pad_sdcard_limit_homework","6072"), //“我的作业”目录
	pad_sdcard_limit_paperAnswerAttachment("pad_sdcard_limit_paperAnswerAttachment","500"), //“试卷答疑”目录
	pad_sdcard_limit_errorBook("pad_sdcard_limit_errorBook"," 1024"), //“错题本”目录
	pad_sdcard_limit_previewPaper("pad_sdcard_limit_previewPaper","200"), //“预览试卷”目录
	pad_sdcard_limit_logo("pad_sdcard_limit_logo","100"), //“科目logo”目录
	pad_sdcard_limit_garden("pad_sdcard_limit_garden","2048"), //“校园资讯”目录
	pad_sdcard_limit_gardenlogo("pad_sdcard_limit_gardenlogo","100"), //“校园Logo”目录
	/**
	 * preview and previewResource share a description but are separate keys, with defaults 1024
	 * and 200.
	 */
	pad_sdcard_limit_preview("pad_sdcard_limit_preview","1024"), //“预览资源”目录
	pad_sdcard_limit_previewResource("pad_sdcard_limit_previewResource","200"), //“预览资源”目录
	pad_sdcard_limit_previewPaperAttachment("pad_sdcard_limit_previewPaperAttachment","200"), //“预览试卷附件”目录
	pad_sdcard_limit_previewClassResultAttachment("pad_sdcard_limit_previewClassResultAttachment","200"), //“预览班级成绩附件”目录
	pad_sdcard_limit_zip("pad_sdcard_limit_zip","1024"), //“压缩目录”目录
	pad_sdcard_limit_pushresource("pad_sdcard_limit_pushresource","1024"), //“课堂点播”目录
	pad_sdcard_limit_noteAttachment("pad_sdcard_limit_noteAttachment","200"), //“便签附件”目录
	pad_sdcard_limit_portail("pad_sdcard_limit_portail","50"), //“门户”目录
	pad_sdcard_limit_update("pad_sdcard_limit_update","200"), //“更新”目录
	pad_sdcard_limit_searchResource("pad_sdcard_limit_searchResource","200"), //“搜索资源”目录
	pad_sdcard_limit_systemUI("pad_sdcard_limit_systemUI","200"), //“系统界面”目录
	pad_sdcard_limit_install("pad_sdcard_limit_install","200"), //“安装”目录
	pad_sdcard_limit_discussImgSource("pad_sdcard_limit_discussImgSource","512"), //“讨论图片资源”目录
	pad_sdcard_limit_discussResource("pad_sdcard_limit_discussResource","512"), //“课中讨论资源”目录
	pad_sdcard_limit_evaluateResource("pad_sdcard_limit_evaluateResource","10"), //“旧评价资源”目录
	pad_sdcard_limit_backgroud("pad_sdcard_limit_backgroud","10"), //“背景图片资源”目录
	pad_sdcard_limit_normallog("pad_sdcard_limit_normallog","1"), //“一般日志”目录
	pad_sdcard_limit_warnlog("pad_sdcard_limit_warnlog","1"), //“警告日志”目录
	pad_sdcard_limit_errorlog("pad_sdcard_limit_errorlog","1"), //“异常日志”目录
	pad_sdcard_limit_config("pad_sdcard_limit_config","1"), //“用户配置”目录
	pad_sdcard_limit_localdraw("pad_sdcard_limit_localdraw","1"), //“本地签名”目录
	pad_sdcard_limit_appmanager("pad_sdcard_limit_appmanager","1"), //“应用管理”目录
	pad_sdcard_limit_localPicture("pad_sdcard_limit_localPicture","2048"), //“本地图片”目录
	pad_sdcard_limit_writeboard("pad_sdcard_limit_writeboard","500"), //“电子笔记”目录
	pad_sdcard_limit_classgallery("pad_sdcard_limit_classgallery","500"), //“课堂截图”目录
	pad_sdcard_limit_database("pad_sdcard_limit_database","1"), //“隐藏数据库”目录
	pad_sdcard_limit_databasebak("pad_sdcard_limit_databasebak","1"), //“数据库备份”目录
	pad_sdcard_limit_recorder("pad_sdcard_limit_recorder","1"), //“录音”目录
	pad_sdcard_limit_vote("pad_sdcard_limit_vote","20"), //“投票”目录
	pad_sdcard_limit_others("pad_sdcard_limit_others","1"), //“其他文件”目录
	//sdcardfiles
	pad_sdcard_limit_dictionary("pad_sdcard_limit_dictionary","1"), //“字典”目录
	pad_sdcard_limit_wifi("pad_sdcard_limit_wifi","1"), //“wifi”目录
	pad_sdcard_limit_language("pad_sdcard_limit_language","1"), //“language”目录
	pad_sdcard_limit_systemconfig("pad_sdcard_limit_systemconfig","1"), //“systemconfig”目录
	pad_sdcard_limit_userdata("pad_sdcard_limit_userdata","1"), //“userdata”目录
	pad_sdcard_limit_screenshot("pad_sdcard_limit_screenshot","500"), //“截屏”目录
	pad_sdcard_limit_cover("pad_sdcard_limit_cover","40"), //“封面”目录
	pad_sdcard_limit_packages("pad_sdcard_limit_packages","2048"), //“校本”目录
	pad_sdcard_limit_otherfonts("pad_sdcard_limit_otherfonts","15"),//”秤印字体“目录
	/**
	 * A switch defaulting to the string 1; it sits among the directory limits but is not one.
	 */
	speech_lincense_onoff("speech_lincense_onoff", "1"), //讯飞sdk开关
	/**
	 * The key is Testing_Address_Port, with capitals unlike the constant, so lookups must use that
	 * exact spelling.
	 */
	testing_address_port("Testing_Address_Port",""),//测试环境
	pad_sdcard_limit_macInfo("pad_sdcard_limit_macInfo","15"),//”存mac信息的txt文件“目录
	;
	/**
	 * Constructor values replace these initialisers, so each constant holds what its declaration
	 * passes.
	 */
	private String key = "";
	private String defaultValue = "";
	private AppConfigurator(String key, String defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}
	
	public String getKey() {
		return key;
	}
	/**
	 * Each enum constant is a single shared instance, so setKey affects every user and changes
	 * what getEnum matches. After setKey on dls, getEnum("dls") returns null unless another entry
	 * has that key.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	/**
	 * Also shared: every later reader of this constant sees the new default.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Scans constants in declaration order and returns the first whose key equals the argument
	 * exactly, or null if none matches, including for a null argument.
	 */
	public static AppConfigurator getEnum(String key){
		AppConfigurator result = null;
		AppConfigurator[] valueArry = AppConfigurator.values();
		for(AppConfigurator enumValue : valueArry){
			if(enumValue.getKey().equals(key)){
				result = enumValue;
				break;
			}
		}
		return result;
	}
}
