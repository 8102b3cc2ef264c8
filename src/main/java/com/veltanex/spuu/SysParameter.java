/*
 * Holds process-wide state as public static fields: fixed server endpoint strings, device and
 * login identity, cached counts and JSON, screen size, location and a store list, which any class
 * can read and write directly with no synchronization. The one builder method, packSMYZUrlParamL,
 * joins the mutable ADV_HOST with query fields and the current sid, so sid should be set before it
 * is called. The two clean methods reset the per-session counters, JSON caches and home-screen
 * flag; the first also drops MainActivity.instance, while credentials, location, screen data and
 * storeInfoList survive both.
 */
package com.veltanex.spuu;

import android.graphics.Bitmap;

import com.veltanex.spuu.activity.MainActivity;
import com.veltanex.spuu.model.StoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序唯一变量定义
 * 
 */
public class SysParameter {
	/**
	 * Starts empty; packSMYZUrlParamL appends whatever value it holds at call time as the sid
	 * query field, so an unset sid yields an empty sid value.
	 */
	public static String sid = ""; // 程序id
	public static String mobileModel = "";
	/**
	 * Unlike sid and mobileModel it has no initial value, so it stays null until something assigns
	 * it.
	 */
	public static String imei; // 手机唯一标示
	public static final String PLATFORM = "Android";// 平台
	public static final String VER = "1.9.30";// 版本号
	/**
	 * Each endpoint constant below is a complete request address; some names share the same path,
	 * so changing one path may mean changing the others that repeat it.
	 */
	public static final String ALLBRAND_URL = "http://api.spuu.cn/api/uu/1.1/integralcard/list";
	public static final String CARDINFO_URL = "http://api.spuu.cn/api/uu/1.1/myintegralcard/order";
	public static final String BRAND_MYLIST = "http://api.spuu.cn/api/uu/1.1/code/myList";
	public static final String MYINTEGRALCARD_URL = "http://api.spuu.cn/api/uu/1.1/myintegralcard/order";
	public static final String UPDATE_USER_INFO = "http://api.spuu.cn/api/uu/1.1/user/update";
	public static final String MYBRAND_URL = "http://api.spuu.cn/api/uu/1.1/myintegralcard/list";
	public static final String GETAD = "http://api.spuu.cn/api/uu/1.1/ad/list";
	public static final String MYINTEGRALLOG_URL = "http://api.spuu.cn/api/uu/1.1/myintegralcard/listAll";
	public static final String USER_LOGIN_URL = "http://api.spuu.cn/api/uu/1.1/user/login";
	public static final String COMMON_LOGIN_URL = "http://api.spuu.cn/api/uu/1.1//api/sp_32/syncByImei.do?";
	public static final String USER_LOGOUT = "http://api.spuu.cn/api/uu/1.1/user/logout";
	public static final String CODELIST = "http://api.spuu.cn/api/uu/1.1/collection/reductionInfoList";
	public static final String COLLECTION_REDUCTION_LIST_URL = "http://api.spuu.cn/api/uu/1.1/collection/reduction";
	public static final String COLLECTION_ADDRECORD_LIST_URL = "http://api.spuu.cn/api/uu/1.1/collection/addRecord";
	public static final String COLLECTION_BRANDLIST_URL = "http://api.spuu.cn/api/uu/1.1/collection/brandList";
	public static final String COLLECTION_BRANDID_LIST_URL = "http://api.spuu.cn/api/uu/1.1/collection/list";
	public static final String REGION_URL = "http://api.spuu.cn/api/uu/1.1/collection/section";
	public static final String APPLIST_URL = "http://api.spuu.cn/api/uu/1.1/app/list";
	public static final String APPLIST_BYCARD_URL = "http://api.spuu.cn/api/uu/1.1/app/listByCard";
	public static final String NEWS_URL = "http://api.spuu.cn/api/uu/1.1/news/list";
	public static final String REGION_LIST_VALID_URL = "http://api.spuu.cn/api/uu/1.1/collection/sectionValid";
	public static final String REGION_LIST_INVALID_URL = "http://api.spuu.cn/api/uu/1.1/collection/sectionInValid";
	public static final String REGISTER_URL = "http://api.spuu.cn/api/uu/1.1/user/regist";
	public static final String PWDFORGET_URL = "http://api.spuu.cn/api/uu/1.1/user/pwdForget";
	public static final String INTEGRALCARD_LISTALL_URL = "http://api.spuu.cn/api/uu/1.1/myintegralcard/listAll";
	public static final String COLLECTION_CHANGE_OWNER_URL = "http://api.spuu.cn/web/1.0/u/json/collectionChangeOwner.jsp";
	public static final String INTEGRALLOG_URL = "http://api.spuu.cn/api/uu/1.1/integrallog/list";
	public static final String INTEGRALLOG_LIST_URL = "http://api.spuu.cn/api/uu/1.1/integrallog/list";
	public static final String SHOWHIDE_URL = "http://api.spuu.cn/api/uu/1.1/myintegralcard/showhide";
	public static final String AUDIO_LIST_URL = "http://api.spuu.cn/web/1.0/u/json/audio/list.jsp";
	public static final String AUDIO_ADD_URL = "http://api.spuu.cn/web/1.0/u/json/audio/add.jsp";
	public static final String AUDIO_EDIT_URL = "http://api.spuu.cn/web/1.0/u/json/audio/edit.jsp";
	public static final String AUDIO_DEL_URL = "http://api.spuu.cn/web/1.0/u/json/audio/delete.jsp";
	public static final String MESSAGE_LIST_URL = "http://api.spuu.cn/web/1.0/u/json/message/list.jsp";
	public static final String MESSAGE_ADD_URL = "http://api.spuu.cn/web/1.0/u/json/message/add.jsp";
	public static final String MESSAGE_EDIT_URL = "http://api.spuu.cn/web/1.0/u/json/message/edit.jsp";
	public static final String MESSAGE_DEL_URL = "http://api.spuu.cn/web/1.0/u/json/message/delete.jsp";
	public static final String USERCOLLECT1 = "http://api.spuu.cn/web/1.0/u/.jsp?ci=a8udg7z7h5c0";
	public static final String USERCOLLECT = "http://api.spuu.cn/web/1.0/u/json/login.jsp?uname=123456&pwd=123456";
	/**
	 * These three end in an open query value and act as prefixes: a caller must append the code
	 * before the address is usable.
	 */
	public static final String COLLECTIONSCANONE = "http://api.spuu.cn/web/1.0/.jsp?c=";
	public static final String COLLECT_CI_URL = "http://api.spuu.cn/web/1.0/u/.jsp?ci=";
	public static final String EANUrl = "http://api.spuu.cn/web/1.0/.jsp?t=kp&c=";
	public static final String SELFUSE = "http://api.spuu.cn/web/1.0/u/.jsp?ci=a9bb5pfaqzwg";
	/**
	 * Not final, unlike its neighbours, so it can be replaced at runtime; packSMYZUrlParamL reads
	 * its current value on every call.
	 */
	public static String ADV_HOST = "http://api.spuu.cn/api/uu/1.1//api/sp_32/mobileScan.do?showHtmlPage=1";
	public static final String MOBILE_SCAN_URL = "http://api.spuu.cn/api/uu/1.1//api/sp_32/mobileScan.do?";
	/**
	 * These four fragments each begin with "&" and are used only by packSMYZUrlParamL to name its
	 * query fields.
	 */
	private static final String KBarCodeField = "&code=";
	private static final String KIMEIField = "&imei=";
	private static final String KCellIDField = "&cellid=";
	private static final String KCellLACField = "&lac=";
	public static final String SELFUSED_URL = "http://api.spuu.cn/api/uu/1.1/collection/ownUse";

	public static final String PRESENTCODEDETAIL = "http://api.spuu.cn/api/uu/1.1/collection/reductionInfo";
	public static final String TEL_VERIFIED = "http://api.spuu.cn/api/uu/1.1/user/verifyTel";
	public static final String TEL_VERIFIED_SEND = "http://api.spuu.cn/api/uu/1.1/user/verifyTelSendCode";
	public static final String EMAIL_VERIFIED = "http://api.spuu.cn/api/uu/1.1/user/verifyEmail";
	public static final String EMAIL_VERIFIED_SEND = "http://api.spuu.cn/api/uu/1.1/user/verifyEmailSendCode";
	public static final String PASSWORD_CHANGE = "http://api.spuu.cn/api/uu/1.1/user/pwdEdit";
	public static final String GETMYCOMMENT = "http://api.spuu.cn/api/uu/1.1/comment/myList";
	public static final String GETCOMMENT = "http://api.spuu.cn/api/uu/1.1/comment/list";
	public static final String COMMENT_COMMIT_URL = "http://api.spuu.cn/api/uu/1.1/comment/add";
	public static final String LUCK_RESULT = "http://api.spuu.cn/api/uu/1.1/luckdraw/result";
	public static final String LUCK_HTML = "http://api.spuu.cn/api/uu/1.1/luckdraw/html?id=";
	public static final String LUCK_LIST = "http://api.spuu.cn/api/uu/1.1/luckdrawlog/myList";
	public static final String SCANLOG_LIST = "http://api.spuu.cn/api/uu/1.1/scanlog/myList";
	public static final String SUGGESTION_SUBMIT_URL = "http://api.spuu.cn/api/uu/1.1/suggestion/add";
	public static final String SCANLOGBYMOBILE = "http://api.spuu.cn/api/uu/1.1/scanlog/byMobile";
	public static final String GIFT_LIST = "http://api.spuu.cn/api/uu/1.1/gift/listByCard";
	public static final String GIFT_HTML = "http://api.spuu.cn/api/uu/1.1/gift/html";
	public static final String GIFT_EXCHANGE = "http://api.spuu.cn/api/uu/1.1/gift/exchange";
	public static final String GIFTORDER_LIST = "http://api.spuu.cn/api/uu/1.1/GiftExchangeOrder/list";
	public static final String GIFTCANCELORDER = "http://api.spuu.cn/api/uu/1.1/GiftExchangeOrder/cancel";
	public static final String GETPWDBYEMAIL_URL = "http://api.spuu.cn/api/uu/1.1/user/getPwdByEmail";
	public static final String BUSINESSCARD_HTML = "http://api.spuu.cn/api/uu/1.1/businesscard/html";
	/**
	 * These counters are Integer, not int: they start null and both clean methods set them back to
	 * null, so unboxing one before it is assigned throws NullPointerException.
	 */
	public static Integer scanCount; // 扫描产品数量
	public static Integer integralCount; // 积分
	public static Integer commentCount;// 点评
	/**
	 * Both clean methods reset this to 0; no other value is set in this class.
	 */
	public static int brandRefresh = 0; // 是否[我的品牌]刷新
	public static boolean isFirstLoginHome = true;
	public static String integralJson;
	public static String brandJson;
	/**
	 * Both paths hold the same value and end in a slash, so cachePng and tempBitmap are built by
	 * plain concatenation with no separator added.
	 */
	public static final String savetitlesdcard = "/data/data/com.veltanex.spuu/";
	public static final String savetitle = "/data/data/com.veltanex.spuu/";
	public static int screenWidth;
	public static int screenHeight;
	public static Long mMaxNativeHeap;
	public static final String cachePng = savetitle + "temp.jpg";
	public static final String tempBitmap = savetitle + "tempBitmap.jpg";
	/**
	 * Neither clean method touches the user, password or login-option fields, so they persist
	 * across a session reset.
	 */
	public static Integer currentUserId = 0;
	public static String currentUserName = "";;
	public static String currentPassword = "";;
	public static Integer isRemberPassword = 0;// 是否记住密码
	public static Integer isAutoLogin = 0; // 开启是否自动登录
	public static Boolean isHomeHelp = false;
	public static Boolean isMyBrandHelp = false;
	public static Boolean isMyBrandCardHelp = false;
	public static int mainHeight = 0;
	public static Boolean isHaveLog = true;
	public static String scanJson;
	public static String singscanjson = ""; // 存储单扫描结果
	/**
	 * Created once when the class is first initialized; this 1x1 ARGB_4444 bitmap is a single
	 * shared instance and is never recycled here.
	 */
	public static Bitmap mFreeBitmap = Bitmap.createBitmap(1, 1,
			Bitmap.Config.ARGB_4444);
	public static double geoLatitude = 0;
	public static double geoLongitude = 0;
	/**
	 * One mutable ArrayList shared by the whole process; ArrayList is not thread-safe, and neither
	 * clean method empties it.
	 */
	public static List<StoreInfo> storeInfoList = new ArrayList<StoreInfo>();
	public static String initDataBaseTime = "20120302000000";

	/**
	 * 
	 * 功能描述：拼接字符串获到扫码后URL
	 * 
	 * 参数描述：@param barCode 商品条形码, @param imei 手机IMEI, @param lac 用户所在基站区域码,
	 * 如果无法取得则传0 如果无基站信息填 0, @param cellID 用户所在基站小区号,
	 * 如果无法取得则传0如果无基站信息填 0, 程序状态编号
	 * 
	 */
	public static String packSMYZUrlParamL(String barCode, String imei,
			int lac, int cellID) {
		// Example: barCode "690123", imei "A1", lac 5, cellID 7, sid "s9" gives ADV_HOST followed
		// by "&&code=690123&imei=A1&cellid=7&lac=5&sid=s9", since "&" is added here and
		// KBarCodeField also starts with "&".
		String result = ADV_HOST + "&";
		result = result + KBarCodeField;
		result = result + barCode;
		result = result + KIMEIField;
		result = result + imei;
		result = result + KCellIDField;
		// The cell id is written before lac, the reverse of the parameter order; ints are appended
		// as decimal text, so 0 becomes "0".
		result = result + cellID;
		result = result + KCellLACField;
		result = result + lac;
		result = result + "&sid=" + SysParameter.sid;// 加入程序状态编号
		return result;
	}

	/**
	 * Resets per-session caches and also clears MainActivity.instance; use
	 * cleanSysParameterNoInstance when that reference must stay.
	 */
	public static void cleanSysParameter() {
		scanCount = null;
		integralCount = null;
		commentCount = null;
		brandRefresh = 0;
		isFirstLoginHome = true;
		integralJson = null;
		brandJson = null;
		// After this, any reader of MainActivity.instance sees null, such as AboutActivity, which
		// passes it to UpdateManager.
		MainActivity.instance = null;
	}
	
	/**
	 * Identical to cleanSysParameter except that MainActivity.instance is kept, so any field added
	 * to one reset should be added to the other.
	 */
	public static void cleanSysParameterNoInstance() {
		scanCount = null;
		integralCount = null;
		commentCount = null;
		brandRefresh = 0;
		isFirstLoginHome = true;
		integralJson = null;
		brandJson = null;
	}
}
