package net.cd1369.sjy.android.event

/**
 * WeChat's sign-in answer: the code the server exchanges for a login.
 */
class WechatLoginEvent(val code: String)
