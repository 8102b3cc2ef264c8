package com.veltanex.spuu.activity.push.receiver;

/**
 * 推送客户端的 XMPP 连接管理。推送服务器这里没有，NotificationService 只是占位，
 * 所以这里不建立连接；代码中只用到这个类型（MyConstant.xmppManager）。
 */
public class XmppManager {
}
