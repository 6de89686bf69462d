/*
 * Callback that receives an IntercaptInfor through onIntercept.
 */
package com.zero.iad.core.api;

import com.zero.iad.core.bean.IntercaptInfor;

public interface InterceptListener {
    void onIntercept(IntercaptInfor info);
}
