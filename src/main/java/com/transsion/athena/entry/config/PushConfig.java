/*
 * Holds one entry's push settings as plain mutable fields with defaults, read and written through
 * getters and setters. The push duration alone can be overridden at read time by a debug system
 * property, and toString goes through that getter so its output shows the overridden value.
 */
package com.transsion.athena.entry.config;

import com.transsion.athena.cache2.SystemPropertyReader;
import com.transsion.core.AppContext;

public class PushConfig {

    /**
     * Starts at 1, unlike the other flags, which start at 0 or -1.
     */
    private int streamFlag = 1;
    // 流哈希比例
    private int urHash = 100;
    // 默认 10 分钟
    private long pushDuration = 10 * 60 * 1000L;
    private int netWorkFlag = 0;
    /**
     * gMin and gMax default to the range 0 to 100; the setters store any values without checking
     * their order.
     */
    private int gMin = 0;
    private int gMax = 100;
    // 采样率最小值
    private int sampleMin = 0;
    // 采样率最大值
    private int sampleMax = 0;
    private int dataFlag = -1;
    // 上次推送时间
    private long pushTime = 0L;

    // 上传限制
    private int uploadLimit = 0;

    // 尝试次数
    private int attempts = 0;

    private int batchSize = 0;

    /**
     * Same 10-minute default as pushDuration, but kept separately and never overridden by the
     * debug property.
     */
    private long pushInterval = 10 * 60 * 1000L;

    public int getStreamFlag() {
        return streamFlag;
    }

    public void setStreamFlag(int flag) {
        streamFlag = flag;
    }

    public int getUrHash() {
        return urHash;
    }

    public void setUrHash(int urHash) {
        this.urHash = urHash;
    }

    /**
     * Asks SystemPropertyReader for "debug.athena.push_during", passing the stored duration
     * (600000 ms by default) as the fallback; any exception, including the one getContext throws
     * before AppContext.init, leaves the stored value.
     */
    public long getPushDuration() {
        long duration = pushDuration;
        // a debug system property may override the configured duration
        try {
            duration = SystemPropertyReader.getSystemPropertyLong(AppContext.getContext(), "debug.athena.push_during", pushDuration);
        } catch (Exception ignored) {
        }
        return duration;
    }

    public void setPushDuration(long pushDuration) {
        this.pushDuration = pushDuration;
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public int getNetWorkFlag() {
        return netWorkFlag;
    }

    public void setNetWorkFlag(int netWorkFlag) {
        this.netWorkFlag = netWorkFlag;
    }

    public void setDataFlag(int dataFlag) {
        this.dataFlag = dataFlag;
    }

    public int getDataFlag() {
        return dataFlag;
    }

    public void setGMax(int gMax) {
        this.gMax = gMax;
    }

    public void setGMin(int gMin) {
        this.gMin = gMin;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    /**
     * Adds one with no upper bound; setAttempts resets the count.
     */
    public void incrementAttempts() {
        this.attempts ++;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setUploadLimit(int uploadLimit) {
        this.uploadLimit = uploadLimit;
    }

    public int getUploadLimit() {
        return uploadLimit;
    }

    public long getPushInterval() {
        return pushInterval;
    }

    public void setPushInterval(long pushInterval) {
        this.pushInterval = pushInterval;
    }

    public void setSampleMax(int sampleMax) {
        this.sampleMax = sampleMax;
    }

    public void setSampleMin(int sampleMin) {
        this.sampleMin = sampleMin;
    }

    public int getSampleMax() {
        return sampleMax;
    }

    public int getSampleMin() {
        return sampleMin;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getGMax() {
        return gMax;
    }

    public int getGMin() {
        return gMin;
    }

    /**
     * Lists only the push timing, flags, hash and g range; sample, batch, limit, attempts and
     * interval fields are left out.
     */
    @Override
    public String toString() {
        return "Config {" +
                ", pushTime=" + pushTime +
                ", pushDuration=" + getPushDuration() +
                ", dataFlag=" + dataFlag +
                ", urHash=" + getUrHash() +
                ", gMin=" + getGMin() +
                ", gMax=" + getGMax() +
                ", streamFlag=" + getStreamFlag() +
                ", netWorkFlag=" + getNetWorkFlag() +
                '}';
    }
}
