package com.eldeza.app.data.network

object C139Constants {
    /** The 139 pages whose cookies make up a login. */
    private val COOKIE_URLS = listOf("https://yun.139.com", "https://mail.10086.cn", "https://caiyun.feixin.10086.cn")

    /** Joins the cookies that [cookieOf] gives for each page into one cookie string. */
    fun extractCookies(cookieOf: (String) -> String?): String =
        COOKIE_URLS.mapNotNull { cookieOf(it)?.takeIf(String::isNotBlank) }.joinToString("; ")
}
