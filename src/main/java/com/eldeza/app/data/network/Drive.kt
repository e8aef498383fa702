package com.eldeza.app.data.network

/** The six drives: id on the server, own host, shown name, cookie keys a login must hold. */
enum class Drive(val id: String, val host: String, val title: String, val cookieKeys: List<String>) {
    QUARK("quark", "https://pan.quark.cn", "夸克网盘", listOf("__pus=", "__puus=")),
    UC("uc", "https://drive.uc.cn", "UC网盘", listOf("__pus=", "__puus=")),
    XUNLEI("xunlei", "https://pan.xunlei.com", "迅雷云盘", emptyList()),
    BAIDU("baidu", "https://pan.baidu.com", "百度网盘", listOf("BDUSS=")),
    C139("c139", "https://yun.139.com", "移动云盘", listOf("Os_SSo_Sid=", "RMKEY=")),
    PAN123("pan123", "https://www.123pan.com", "123云盘", emptyList());
}
