package com.g.gysdk.app.cache;

import java.util.Arrays;
import java.util.List;

public class AppListFileUtils {

    /**
     * 常见应用的包名, 真机上通常装有其中几个
     */
    public static List<String> getTopAppList() {
        return Arrays.asList("com.tencent.mm", "com.tencent.mobileqq", "com.eg.android.AlipayGphone",
                "com.taobao.taobao", "com.ss.android.ugc.aweme", "com.sina.weibo");
    }
}
