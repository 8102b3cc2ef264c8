/*
 * Gathers the app's fixed values in one place: the SQLite schema for the User and Brand tables as
 * table names, column names and ready SQL strings, server endpoints built by appending paths to
 * BASE_URL or COLLECT_URL, and string keys and action names. It also holds mutable static fields
 * that act as process-wide shared state. Fields declared in the nested interfaces are implicitly
 * public, static and final. The class's own static fields that are not marked final can be
 * reassigned by any code.
 */
package com.veltanex.spuu.constant;

import com.veltanex.spuu.activity.push.receiver.XmppManager;
import com.veltanex.spuu.model.StoreInfo;

import java.util.List;

public class MyConstant {
	/**
	 * Groups each table's name, SQL text and column names, plus the database name, path and
	 * version.
	 */
	public interface DB {
		public interface TABLES{
			public interface USER{
				public static final String TABLENAME = "User";
				public static interface SQL{
					public static final String SELECT_ALL="select * from "+TABLENAME; 
					/**
					 * Ends with "= " so the caller appends the value; appending 5 gives "select *
					 * from User where user_id = 5".
					 */
					public static final String SELECT_BYID="select * from "+TABLENAME+" where "+FIELDS.USER_ID+" = ";
					/**
					 * Column names are wrapped in square brackets, which SQLite accepts as
					 * identifier quoting, and "if not exists" lets the statement run again without
					 * error. SQLite ignores length suffixes such as varchar(100) and integer(100)
					 * and uses only the type affinity.
					 */
					public static final String CREAT="CREATE TABLE if not exists "+TABLENAME+"(" 
							+"["+FIELDS.ID+"] integer PRIMARY KEY AUTOINCREMENT UNIQUE,"
							+"["+FIELDS.QQ+"] varchar(100),"
							+"["+FIELDS.ADDRESS+"] varchar(100),"
							+"["+FIELDS.BIRTHDAY+"] varchar(100),"
							+"["+FIELDS.CODE_IMGURL+"] varchar(100),"
							+"["+FIELDS.COMPANY+"] varchar(100),"
							+"["+FIELDS.EMAIL+"] varchar(100),"
							+"["+FIELDS.USER_ID+"] integer(100),"
							+"["+FIELDS.IS_EMAIL_VERIFIED+"] varchar(100),"
							+"["+FIELDS.IS_TEL_VERIFIED+"] varchar(100),"
							+"["+FIELDS.LAST_LOGIN_TIME+"] varchar(100),"
							+"["+FIELDS.MESSAGECOUNT+"] integer(100),"
							+"["+FIELDS.NICKNAME+"] varchar(100),"
							+"["+FIELDS.NOTIFY+"] integer(100),"
							+"["+FIELDS.PIC+"] varchar(100),"
							+"["+FIELDS.SEX+"] varchar(100),"
							+"["+FIELDS.SMALL_PIC+"] varchar(100),"
							+"["+FIELDS.TEL+"] varchar(100),"
							+"["+FIELDS.TOTAL_BALANCE+"] varchar(100),"
							+"["+FIELDS.TRUENAME+"] varchar(100),"
							+"["+FIELDS.USERNAME+"] varchar(100),"
							+"["+FIELDS.USERNAME_TYPE+"] varchar(100)"+");";
					/**
					 * Removes the whole table with its rows; CREAT must run again before the table
					 * can be used.
					 */
					public static final String DROP ="DROP TABLE IF EXISTS "+TABLENAME; 
					public static final String DELET ="DELETE TABLE IF EXISTS "+TABLENAME; 

				}
				/**
				 * These names feed both CREAT and SELECT_BYID, so renaming one changes the stored
				 * column name. "_id" is the key column name that Android's CursorAdapter expects.
				 */
				public static interface FIELDS{  
					public static final String ID="_id";   
					public static final String QQ="QQ";
					public static final String ADDRESS="address";
					public static final String BIRTHDAY="birthday";
					public static final String CODE_IMGURL="code_imgurl";
					public static final String COMPANY="company";
					public static final String EMAIL="email";
					/**
					 * The column matched by SELECT_BYID, stored with integer affinity.
					 */
					public static final String USER_ID="user_id";
					public static final String IS_EMAIL_VERIFIED="is_emailverified";
					public static final String IS_TEL_VERIFIED="is_telverified";
					public static final String LAST_LOGIN_TIME="last_logintime";
					public static final String MESSAGECOUNT="message_count";
					public static final String NICKNAME="nickname";
					public static final String NOTIFY="notify";
					public static final String PIC="pic";
					public static final String SEX="sex";
					public static final String SMALL_PIC="small_pic";
					public static final String TEL="tel";
					public static final String TOTAL_BALANCE="total_balance";
					public static final String TRUENAME="truename";
					public static final String USERNAME="username";
					public static final String USERNAME_TYPE="username_type";
				}
			}

			public interface BRAND{
				public static final String TABLENAME = "Brand";
				public static interface SQL{
					public static final String SELECT_ALL="select * from "+TABLENAME; 
					/**
					 * Matches on card_id, not on _id; appending 12 gives "select * from Brand
					 * where card_id = 12".
					 */
					public static final String SELECT_BYID="select * from "+TABLENAME+" where "+FIELDS.CARD_ID+" = ";
					/**
					 * Same pattern as the User table: bracketed names, an autoincrement _id key,
					 * and creation skipped when the table already exists.
					 */
					public static final String CREAT="CREATE TABLE if not exists "+TABLENAME+"("
							+"["+FIELDS.ID+"] integer PRIMARY KEY AUTOINCREMENT UNIQUE,"
							+"["+FIELDS.CARD_ID+"] integer,"  
							+"["+FIELDS.TITLE+"] varchar(100),"
							+"["+FIELDS.IMG_BG+"] varchar(100),"
							+"["+FIELDS.IMG_LOGO_SMALL+"] varchar(100),"
							+"["+FIELDS.CODE+"] varchar(100),"
							+"["+FIELDS.IMG_CODE+"] varchar(100),"
							+"["+FIELDS.VIP+"] varchar(100)," 
							+"["+FIELDS.MESSAGECOUNT+"] integer(100)," 
							+"["+FIELDS.RESTMONEY+"] varchar(100),"
							+"["+FIELDS.CUSTOMER_SERVICE_TEL+"] varchar(100)," 
							+"["+FIELDS.COLORED+"] integer(100),"
							+"["+FIELDS.INTEGRAL+"] integer(100),"
							+"["+FIELDS.IMG_LOGO+"] varchar(100),"
							+"["+FIELDS.SUMMARY+"] integer(100));";
					/**
					 * Removes the Brand table and all its rows.
					 */
					public static final String DROP ="DROP TABLE IF EXISTS "+TABLENAME;
					public static final String DELET ="DELETE TABLE IF EXISTS "+TABLENAME;

				}
				public static interface FIELDS{  
					public static final String ID="_id";
					public static final String CARD_ID="card_id";
					public static final String TITLE="title";
					public static final String IMG_BG="img_bg";
					public static final String IMG_LOGO_SMALL="img_logo_small";
					public static final String CODE="code";
					public static final String IMG_CODE="img_code";
					public static final String VIP="vip";
					/**
					 * The stored column is spelled "messge_count", unlike User's "message_count",
					 * so queries on Brand must use this constant rather than a typed name.
					 */
					public static final String MESSAGECOUNT="messge_count";
					public static final String RESTMONEY="rest_money";
					public static final String CUSTOMER_SERVICE_TEL="customer_service_tel"; 
					public static final String COLORED="colored";
					public static final String INTEGRAL="integral"; 
					public static final String SUMMARY="summary"; 
					public static final String IMG_LOGO="img_logo";
				}
			}
		}
		/**
		 * Base file name of the local SQLite database.
		 */
		public static final String DATABASE_NAME="spuuDB";
		/**
		 * App-private databases folder under this package's data directory, ending in "/" so a
		 * file name can be appended.
		 */
		public static final String DATABASE_PATH = "/data/data/com.veltanex.spuu/databases/";
		public static final int DATABASE_VERSION=4;//数据库版本
		
	}
	/**
	 * No trailing slash, so paths built from it, such as COLLECTIONSCAN, start with "/".
	 */
	public static final String COLLECT_URL = "http://api.service.example/web/1.0";   //Collect    url
	/**
	 * Ends with "/", so every endpoint below appends a path with no leading slash, for example
	 * "user/login".
	 */
	public static final String BASE_URL = "http://api.service.example/api/uu/1.1/";   //base url
	/**
	 * Holds a host with no scheme.
	 */
	public static final String QR_URL = "q.service.example"; //生成二维码地址
	/**
	 * Each of these key constants holds its own name as its value, so a stored key reads the same
	 * as the constant.
	 */
	public static final String XMPP_HOST = "XMPP_HOST";
	public static final String XMPP_PORT = "XMPP_PORT";
	public static final String XMPP_USERNAME = "XMPP_USERNAME";
	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";

	public static final String API_KEY = "API_KEY";
	public static final String VERSION = "VERSION";
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";
	public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";
	public static final String NOTIFICATION_FROM="NOTIFICATION_FROM";
	public static final String DEVICE_ID="DEVICE_ID";
	public static final String USER_ID="USER_ID";
	public static final String EMULATOR_DEVICE_ID="EMULATOR_DEVICE_ID";

	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
	public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
	public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
	public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";

	/**
	 * Fully qualified class name of the push notification service, kept as a plain string.
	 */
	public static final String SERVICE_NAME = "com.veltanex.spuu.activity.push.receiver.NotificationService";
	/**
	 * Name of the preferences file the keys above belong with.
	 */
	public static final String SHARED_PREFERENCE_NAME = "client_preferences";

	public static final String NOTIFICATION_API_KEY="NOTIFICATION_API_KEY";
    public static final String BADGE="BADGE";
    public static final String CARDID = "CARDID";
    public static final String PACKET_ID = "PACKET_ID";
    public static final String NOTIFICATION_MESSAGE="NOTIFICATION_MESSAGE";
    public static final String NOTIFICATION_ID="NOTIFICATION_ID";
    public static final String NOTIFICATION_URI="NOTIFICATION_URI";

	/**
	 * Action strings in the org.androidpn.client namespace, distinct from this app's package name.
	 */
	public static final String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";
	public static final String ACTION_NOTIFICATION_CLICKED = "org.androidpn.client.NOTIFICATION_CLICKED";
	public static final String ACTION_NOTIFICATION_CLEARED = "org.androidpn.client.NOTIFICATION_CLEARED";
	public static final String YHXY_URL = "https://privacy.service.example/service.html";

	public static final String YSZC_URL = "https://privacy.service.example/";
	/**
	 * A complete endpoint that does not use BASE_URL, so changing BASE_URL leaves it unchanged.
	 */
	public static final String UPDATE_URL ="http://api.service.example/api/version/isClientUpdated.do"; 
	public static final String PUSHTYPE = "PUSHTYPE";
	
	/**
	 * Boxed Booleans, unlike the primitive flags below; assigning null to one would throw when it
	 * is unboxed in a condition.
	 */
	public static Boolean ISPUSH = false;
	public static Boolean ISCLEAR = false;
	public static Boolean ISFINISH = false;
	
	/**
	 * Process-wide flags and counters shared by any code that touches them; they hold only
	 * in-memory values and start from these defaults each time the process starts.
	 */
	public static boolean isStoreFinish = false;
	public static boolean isAppList = false;
	/**
	 * Stays null until some code assigns it, so readers must check for null.
	 */
	public static List<StoreInfo> storeInfoList = null;

	public static boolean isPushList = false;
	public static boolean isRefresh = false;
	public static boolean isExchangeChange = false;
	public static boolean isQuestionChange = false;
	public static boolean isShackChange = false;
	public static int exchange = 0; 
	public static int shackIntegral = 0; 
	public static int questionCardId = 0;
	public static int questionChange = 0;  

	/**
	 * Also null until assigned.
	 */
	public static XmppManager xmppManager;

	public static boolean isCancelRequestAppList = false;
	public static boolean isCancelRequestPushList = false;
	public static int badge = 0;
	/**
	 * Starts as an empty string, not null.
	 */
	public static String appIds = "";
	
	public static Boolean DEBUG=true;
	
	/**
	 * Fields in these interfaces are implicitly static constants, so each URL is fixed once
	 * BASE_URL is set.
	 */
	public interface User{//用户
		final String USER_LOGIN_URL=BASE_URL+"user/login";
	}
	public interface News{//新闻
		final String NEWS_READ_URL=BASE_URL+"news/read";//阅读记录
		final String NEWSLIST_URL=BASE_URL+"news/list";//资讯列表
		final String PROMOTION_URL=BASE_URL+"news/listPromotion";//品牌新闻
	}
	public interface Brand{//品牌
		final String BRANDLIST=BASE_URL+"brand/list";//品牌列表
		final String BRAND_URL=BASE_URL+"brand/listRecommend";//推荐给我品牌列表
	}

	public interface Scan{//扫一扫
		final String SCANQR=BASE_URL+"collection/scan";//扫描二维码
		final String SCANBYMOBILE=BASE_URL+"scan/byMobile";//按手机号查询会员信息
		/**
		 * Built on COLLECT_URL rather than BASE_URL, unlike the two scan URLs above it.
		 */
		final String COLLECTIONSCAN=COLLECT_URL+"/u/json/collectionScan.jsp";//扫描二维码
	}

	public interface Coupon{//优惠券
		final String COUPONURL=BASE_URL+"ticket/list";//优惠券列表
	}

	public interface VIP{//会员
		final String VIPRULE=BASE_URL+"vip/rule"; //品牌会员规则URL
	}

	public interface Store{//品牌门店
		final String STOREDETAIL=BASE_URL+"store/detail";//终端门店-门店详情
		final String STORE_LISTBYGIFT=BASE_URL+"store/listByGift";//终端门店-礼品门店
	}

	public interface CustomerService{ //意见反馈
		final String CUSTOMERSERVICE_ADD_URL=BASE_URL+"customerservice/add";
	}

	public interface Recommend{
		final String RECOMMEND_LIST_URL=BASE_URL+"recommend/list";
		final String RECOMMEND_DETAIL_URL=BASE_URL+"recommend/detail";
	}

	public interface Card{
		final String CARD_LIST_URL=BASE_URL+"card/list";
		final String CARD_GROUP_URL=BASE_URL+"card/group";
		final String CARD_SEARCH_URL=BASE_URL+"card/search";
		final String CARD_BALANCE = BASE_URL+"card/balance"; //首页绑定卡的余额
		final String MYINTEGRALCARD_LIST_URL=BASE_URL+"myintegralcard/list";
	}

	public interface Dynamic{
		final String CARD_MESSAGECOUNT_URL=BASE_URL+"card/messageCount";//品牌概要信息
		final String CARD_APPLIST_URL=BASE_URL+"card/appList";//品牌概要信息
	}

	public interface ConsumerLog{
		final String CONSUMLOG_LISTBALANCE=BASE_URL+"consumlog/listBalance";//余额交易记录
		final String CONSUMLOG_LISTINTEGRAL=BASE_URL+"consumlog/listIntegral";//积分交易记录
		final String CONSUMLOG_DETAIL=BASE_URL+"consumlog/detail";//积分交易记录详情
		final String CONSUMLOG_FEEDBACK_URL=BASE_URL+"consumlog/feedback";//积分交易记录 评价
		final String CONSUMLOG_FEEDBACKVIEW_URL=BASE_URL+"consumlog/feedbackView";//积分交易记录 评价详情

	}

	public interface UsdfUpdate{
		final String USER_UPDATE=BASE_URL+"user/update";
	}

	public interface Question{
		final String QUESTION_LIST_URL=BASE_URL+"question/list";
	}

	public interface Gift{//礼品
		final String GIFT_MYLIST_URL=BASE_URL+"gift/myList";//我的礼品记录
		final String GIFT_LOGLIST_URL=BASE_URL+"gift/logList";//红包领取记录
		final String LUCKDRAW_LISTBYCARD_URL=BASE_URL+"luckdraw/listByCard";//摇一摇红包领取记录
	}

	public interface Set{
		final String CARD_SECURITYGET=BASE_URL+"card/securityGet";//品牌设置安全验证
		final String CARD_SECURITYSET=BASE_URL+"card/securitySet";//品牌设置安全验证
		final String CARD_NOTIFYGET=BASE_URL+"card/notifyGet";//品牌设置通知
		final String CARD_NOTIFYSET=BASE_URL+"card/notifySet";//品牌设置通知
	}

	public interface Push{
		final String USER_SETTINGS_URL=BASE_URL+"user/settings";
	}

	public interface Contact_Value{ 
		/**
		 * The trailing underscore suggests it is meant as a prefix for other names.
		 */
		final String APP_NAME = "spuu_";
	}

}
