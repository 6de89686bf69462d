// Stand-in for the maker's HTTP client library (com.transsion.http): MD5 as lower-case hex.
package com.transsion.http.util;

import com.transsion.core.util.EncodeUtil;

public final class Md5Util {

    private Md5Util() {
    }

    public static String md5(String text) {
        return EncodeUtil.digest(text, "MD5");
    }
}
