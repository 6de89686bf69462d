/*
 * isAdEnabled reads AD_FLAG from the SP_NAME preferences on every call; a missing value counts as
 * 1, and any value other than 0 means ads are on.
 */
package com.zero.mediation.util;

import com.transsion.core.utils.SharedPreferencesUtil;
import com.zero.common.constant.Constants;

/**
 * The app's ad settings: whether ad attributions show (from TAdManager's config) and whether ads
 * are on (the media config's adFlag; on until a media config says 0).
 */
public class AdAttrConfig {
    public static boolean adAttrShow = true;

    public static boolean isAdEnabled() {
        return SharedPreferencesUtil.getInstance(Constants.SP_NAME).getInt(Constants.AD_FLAG, 1) != 0;
    }
}
