package com.dorraro.rccx.event

/** WeChat's sign-in answer, posted by WXEntryActivity for LoginActivity. */
class WXEvent(val openid: String, val accessToken: String)
