/*
 * Fires tracking requests for ad impressions and clicks and builds a matching set of event
 * parameters for each URL. Each report either walks the tracker list from the ad response,
 * rewriting placeholder values in every URL, or, when the list is null, sends a single fallback
 * URL unchanged. Every URL goes out through its own StatisticsRequest. All methods are static and
 * share no state.
 */
package com.zero.iad.core.request;

import android.net.Uri;
import android.text.TextUtils;

import com.transsion.athena.config.EventParamsBuilder;
import com.zero.iad.core.bean.response.ClickUrlBean;
import com.zero.iad.core.bean.response.ImptrackersBean;
import com.zero.iad.core.bean.response.TagsBean;
import com.zero.iad.core.utils.Logger;

import java.util.List;

public class StatisticsReporter {

    /**
     * 上报广告展示次数
     */
    public static void reportImpressions(String url, List<ImptrackersBean> imptrackers, String cacheNum) {
        // A non-null tracker list takes precedence over url even when it is empty, and then
        // nothing is sent. For each tag with key "ts" whose value appears in the tracker URL,
        // every occurrence of that value is replaced by the current time in milliseconds.
        Logger.getInstance().d("Statistics", "上报广告加载展示");

        if (imptrackers != null) {
            for (ImptrackersBean bean : imptrackers) {
                String imUrl = bean.getUrl();
                if (bean != null && bean.getTags() != null) {
                    for (TagsBean tagsBean : bean.getTags()) {
                        //时间戳
                        if (tagsBean != null && "ts".equals(tagsBean.getKey()) && bean.getUrl().contains(tagsBean.getValue())) {
                            imUrl = imUrl.replace(tagsBean.getValue(), "" + System.currentTimeMillis());
                        }
                    }
                }
                //发送统计上报的请求
                StatisticsRequest request = new StatisticsRequest();
                request.setCacheNum(cacheNum).setUrl(imUrl).netRequestPreExecute();
                //构建统计事件参数
                trackUrl(imUrl, cacheNum);
            }
        } else if (!TextUtils.isEmpty(url)) {
            //发送统计上报的请求
            StatisticsRequest request = new StatisticsRequest();
            request.setCacheNum(cacheNum).setUrl(url).netRequestPreExecute();
            //构建统计事件参数
            trackUrl(url, cacheNum);
        }
    }

    /**
     * 上报广告点击
     */
    public static void reportClicks(String url, List<ClickUrlBean> clickUrls, String cacheNum) {
        // Passes -1 for both coordinates, the value the click variant documents as no position.
        reportClicksAt(url, clickUrls, cacheNum, -1, -1);
    }

    /**
     * 上报广告点击
     *
     * @param clickX 用户点击的x坐标 -1表示没有坐标
     * @param clickY 用户点击的y坐标 -1表示没有坐标
     */
    public static void reportClicksAt(String url, List<ClickUrlBean> clickUrls, String cacheNum, float clickX, float clickY) {
        // Besides the "ts" rewrite, a tag whose value is "x,y" replaces every "=xy" in the URL
        // with the coordinates as floats, so clickX 12.5 and clickY 40 turn "pos=xy" into
        // "pos=12.5,40.0". Only the list path attaches a Position; the fallback URL is sent
        // without one.
        Logger.getInstance().d("Statistics", "上报广告点击");
        if (clickUrls != null) {
            for (ClickUrlBean clickUrlBean : clickUrls) {
                String clickUrl = clickUrlBean.getUrl();
                if (clickUrlBean != null && clickUrlBean.getTags() != null) {
                    for (TagsBean tagsBean : clickUrlBean.getTags()) {
                        //时间戳
                        if (tagsBean != null && "ts".equals(tagsBean.getKey()) && clickUrlBean.getUrl().contains(tagsBean.getValue())) {
                            clickUrl = clickUrl.replace(tagsBean.getValue(), "" + System.currentTimeMillis());
                        }
                        //点击坐标
                        if ("x,y".equals(tagsBean.getValue()) && clickUrl.contains("=xy")) {
                            clickUrl = clickUrl.replace("=xy", "=" + clickX + "," + clickY);
                        }
                    }
                }
                //发送统计上报的请求
                StatisticsRequest request = new StatisticsRequest();
                request.setCacheNum(cacheNum).setUrl(clickUrl).setPosition(new StatisticsRequest.Position(clickX, clickY)).netRequestPreExecute();
                //构建统计事件参数
                trackClickUrl(clickUrl, clickX, clickY);
            }
        } else if (!TextUtils.isEmpty(url)) {
            //发送统计上报的请求
            StatisticsRequest request = new StatisticsRequest();
            request.setCacheNum(cacheNum).setUrl(url).netRequestPreExecute();
            //构建统计事件参数
            trackClickUrl(url, clickX, clickY);
        }
    }

    /**
     * 上报广告url
     */
    public static void reportUrl(String url) {
        // Sends a single URL with no cache count or position; a null or empty URL is ignored.
        if (!TextUtils.isEmpty(url)) {
            //发送统计上报的请求
            StatisticsRequest statisticsRequest = new StatisticsRequest();
            statisticsRequest.setUrl(url).netRequestPreExecute();
        }
    }

    /**
     * 构建统计事件参数
     *
     * @param url      上报地址
     * @param cacheNum 使用缓存广告的次数
     */
    private static void trackUrl(String url, String cacheNum) {
        // Copies the sdkv, sid, cid and rts query parameters into event parameters along with the
        // cache count and the full URL; getQueryParameter gives null for any parameter that is
        // absent.
        Uri uri = Uri.parse(url);
        new EventParamsBuilder()
                .put("version", uri.getQueryParameter("sdkv"))
                .put("sid", uri.getQueryParameter("sid"))
                .put("cid", uri.getQueryParameter("cid"))
                .put("rts", uri.getQueryParameter("rts"))
                .put("cache_num", cacheNum)
                .put("url", url);
    }

    /**
     * 构建点击统计事件参数
     */
    private static void trackClickUrl(String url, float clickX, float clickY) {
        // Same query fields as trackUrl, but carrying the click coordinates in place of the cache
        // count.
        Uri uri = Uri.parse(url);
        new EventParamsBuilder()
                .put("version", uri.getQueryParameter("sdkv"))
                .put("sid", uri.getQueryParameter("sid"))
                .put("cid", uri.getQueryParameter("cid"))
                .put("rts", uri.getQueryParameter("rts"))
                .putFloat("x", clickX)
                .putFloat("y", clickY)
                .put("url", url);
    }

}
