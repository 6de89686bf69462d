/*
 * Turns tracked events into uploads using remotely fetched per-event settings. The constructor
 * first loads hosts, paths and keys into Config's static fields. It then wires the config
 * singletons, a RecordBuilder, a DefaultUploader and one EventSession that wraps that uploader.
 * saveTrack sorts each track by its JSON payload and either submits it through the session at once
 * or records it for later. uploadByTid walks ConfigManager's entries and flushes those whose push
 * status or cache cap allows it, while fetchPushConfigs pulls per-code push configs and then the
 * global config, limited by a daily quota kept in GlobalConfig. The single session is shared by
 * all of these paths; its tid and stream flag are overwritten before each submit rather than
 * belonging to one event.
 */
package com.transsion.athena.upload;

import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.athena.cache.CryptoUtil;
import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.config.CodePrefixSet;
import com.transsion.athena.config.Config;
import com.transsion.athena.config.EventSession;
import com.transsion.athena.upload.impl.DefaultUploader;
import com.transsion.athena.entry.Track;
import com.transsion.athena.entry.config.ConfigManager;
import com.transsion.athena.entry.config.EntryInfo;
import com.transsion.athena.entry.config.GlobalConfig;
import com.transsion.core.AppContext;
import com.transsion.core.device.GaidHelper;
import com.transsion.core.utils.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadManager {

    private static final String TAG = UploadManager.class.getName();

    /**
     * Singleton used here for the last push time and parsing of the global config;
     * checkConfigRequestLimit reads the quota counters from GlobalConfig.getInstance() directly.
     */
    private GlobalConfig globalConfig;

    private ConfigManager configManager;

    private RecordBuilder recordBuilder;

    private DefaultUploader uploader;

    /**
     * Reused by saveTrack and uploadByTid alike; its tid and stream flag are mutable, so whichever
     * method last set them decides what the next submit is tagged with.
     */
    private EventSession session;

    public UploadManager() {
        // Runs before anything else is built here, so Config's static hosts, paths, file key and
        // key pool are already filled in when the singletons, RecordBuilder and DefaultUploader
        // below are created.
        initConfig();

        globalConfig = GlobalConfig.getInstance();
        configManager = ConfigManager.getInstance();
        recordBuilder = new RecordBuilder();
        uploader = new DefaultUploader(AppContext.getContext());

        // The session holds the uploader; uploadByTid relies on its submitAll result to decide
        // whether an entry's push time is reset.
        session = new EventSession(uploader);
    }

    /**
     * 根据事件表配置保持数据
     */
    public void saveTrack(Track track) {
        // A negative duration marks the tid as rejected: the track gets flag -1 and is neither
        // submitted nor recorded, and its data flag in ConfigManager is left untouched. Zero or
        // any positive value lets it through.
        long duration = configManager.getHashFilteredDuration(track.getTid());
        // The shared session gets this tid and its stream flag before either branch, so
        // submitTrack and recordTrack both see this track's values.
        session.setTid(track.getTid());
        session.setStreamFlag(configManager.getOrCreateConfig(track.getTid()).getPushConfig().getStreamFlag());
        if (duration >= 0) {
            String json = track.getJsonData();
            // A payload containing none of "&add", "&append" or ":{" is treated as flat and
            // submitted at once with flag 0; any one of them, for example a nested object such as
            // {"a":{"b":1}}, sends it to recordTrack with flag 1. The same flag is written to the
            // tid's config, and uploadByTid only calls uploadCached for entries whose data flag is
            // 1.
            if (!json.contains("&add") && !json.contains("&append") && !json.contains(":{")) {
                track.setFlag(0);
                configManager.updateDataFlag(track.getTid(), 0);
                recordBuilder.submitTrack(session, track);
            } else {
                track.setFlag(1);
                configManager.updateDataFlag(track.getTid(), 1);
                NetUtils.logger.logInfo("SaveData succeed  tid:" + track.getTid());
                recordBuilder.recordTrack(track);
            }
        } else {
            track.setFlag(-1);
            NetUtils.logger.logWarn("SaveData error tid:" + track.getTid());
        }
    }

    /**
     * Quota for config requests, kept in GlobalConfig as a retry count plus a window start (flush
     * time). After more than 24 hours the count resets to 0, the window restarts and the call is
     * allowed. Otherwise a call is allowed and counted while the count is at most 64. Trace: the
     * reset call plus calls at counts 0 through 64 gives 66 allowed requests per window; at count
     * 65 every call is refused until the window ends.
     */
    private boolean checkConfigRequestLimit() {
        boolean allowed = false;
        GlobalConfig globalConfig = GlobalConfig.getInstance();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int, so the product does not
        // overflow before the long comparison.
        if (System.currentTimeMillis() - globalConfig.getFlushTime() > 24 * 60 * 60 * 1000) {
            globalConfig.setRetryCount(0);
            globalConfig.setFlushTime(System.currentTimeMillis());
            allowed = true;
        } else if (globalConfig.getRetryCount() > 64) {
            NetUtils.logger.logInfo("Stop request config, because times is more than 64");
        } else {
            allowed = true;
            globalConfig.setRetryCount(globalConfig.getRetryCount() + 1);
            NetUtils.logger.logInfo("config request time " + globalConfig.getRetryCount());
        }

        return allowed;
    }

    /**
     * One quota check covers the whole batch: a refusal skips every per-code fetch and the global
     * sync, while an allowed call uses a single unit of quota. Each fetch then checks the network
     * on its own.
     */
    public void fetchPushConfigs() {
        if (!checkConfigRequestLimit()) {
            return;
        }

        // Codes are fetched one after another on the calling thread; each response goes straight
        // into ConfigManager.updateConfig before the next request.
        for (Integer code : CodePrefixSet.getCodes()) {
            cachePushJson(code);
        }

        syncGlobalConfig();
    }

    /**
     * A tid of -1 acts as a wildcard that uploads every qualifying entry; any other value limits
     * sending to that entry. Without a network it returns before any entry is walked.
     * collectRecords hands each entry to process below and returns a boolean; false leads only to
     * the log line at the end.
     */
    public void uploadByTid(final int tid) {
        if (!NetUtils.hasAnyNetwork(AppContext.getContext())) {
            return;
        }
        final boolean hasTid = configManager.collectRecords(new RecordProcessor() {
            @Override
            public void process(EntryInfo config) {
                // 本地配置型数据获取
                int timeMode = configManager.getPushStatus(config.getEntryIndex());
                boolean capReached = configManager.isCountLimitReached(config.getEntryIndex());
                if (capReached) {
                    NetUtils.logger.logInfo("Over Cached");
                }
                // An entry qualifies when its push status is 1 or its cached count has hit the
                // limit, so a full cache is sent even when the status is not 1.
                if (timeMode == 1 || capReached) {
                    // The session's tid and stream flag are overwritten for every qualifying entry,
                    // even when it does not match tid.
                    session.setTid(config.getEntryIndex());
                    session.setStreamFlag(config.getPushConfig().getStreamFlag());
                    if (tid == -1 || tid == config.getEntryIndex()) {
                        // Only entries with upload mode 1 are sent from here. Other modes still
                        // get their push time reset when the session's submitAll succeeds.
                        if (config.getPushConfig().getDataFlag() == 1) {
                            recordBuilder.uploadCached(session);
                        }

                        // resetPushTime runs only when submitAll reports success; after a failed
                        // submit the entry's push time is left unchanged.
                        if (session.submitAll()) {
                            configManager.resetPushTime(config.getEntryIndex());
                        }
                    }

                } else {
                    NetUtils.logger.logInfo("The upload condition is not met  tid:"
                            + config.getEntryIndex()
                            + "  timeMode:"
                            + timeMode
                            + " push during:"
                            + config.getPushConfig().getPushDuration());
                }
            }
        });

        // False comes from collectRecords itself, independent of whether any entry qualified or
        // was sent.
        if (!hasTid) {
            NetUtils.logger.logInfo("If there is no matching value, insist that your tid exists in the cloud");
        }
    }

    /**
     * Without a network nothing is fetched or stored for this code. Otherwise whatever
     * requestPushConfig returns, null included, goes to updateConfig.
     */
    private void cachePushJson(int code) {
        if (!NetUtils.hasAnyNetwork(AppContext.getContext())) {
            return;
        }

        String pushData = requestPushConfig(code);
        NetUtils.logger.logInfo("get Push Json:" + pushData + " tid:" + code);
        // The raw response is logged twice: once inline with the code, once through logJson.
        NetUtils.logger.logJson(pushData);
        configManager.updateConfig(pushData);
    }

    /**
     * 事件之外的一些同步操作
     */
    private void syncGlobalConfig() {
        if (!NetUtils.hasAnyNetwork(AppContext.getContext())) {
            return;
        }

        String config = requestGlobalConfig();
        NetUtils.logger.logJson(config);

        // Last push time advances only on a non-empty response, yet parseLegacyJson is still
        // handed the empty or null text.
        if (!TextUtils.isEmpty(config)) {
            globalConfig.setLastPushTime(System.currentTimeMillis());
        }

        globalConfig.parseLegacyJson(config);
    }

    private String requestGlobalConfig() {
        // The global config is requested with an empty body; any failure handling is left to
        // NetUtils.postData.
        return NetUtils.postData(Config.getConfigUrl(), "");
    }

    private String requestPushConfig(int code) {
        String data = null;
        // Codes below 10 return null without a request, and cachePushJson passes that null on to
        // updateConfig.
        if (code < 10) {
            return data;
        }
        // sname is the first four decimal digits of the code, e.g. 12345 gives "1234". Codes from
        // 10 to 999 have fewer than four digits, so substring throws
        // StringIndexOutOfBoundsException here, outside the try block, and the exception reaches
        // the caller.
        String sname = String.valueOf(code).substring(0, 4);

        // Catching Throwable means any failure while building the body or posting it is logged and
        // the method returns null.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sname", sname);
            // The version code is turned into a string by concatenation, so the server receives it
            // as a JSON string, not a number.
            jsonObject.put("appver", "" + AppUtil.getVersionCode());
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("anver", Build.VERSION.RELEASE);
            jsonObject.put("apppkg", AppUtil.getPkgName());
            jsonObject.put("gaid", GaidHelper.getGaid());
            data = NetUtils.postData(Config.getReportUrl(), jsonObject.toString());
        } catch (Throwable e) {
            NetUtils.logger.logError(Log.getStackTraceString(e));
        }
        return data;
    }

    /**
     * Always returns an entry: ConfigManager creates one when the tid has none yet.
     */
    public EntryInfo getTrackRecord(int tid) {
        return configManager.getOrCreateConfig(tid);
    }

    /**
     * Reads the whole stream one byte at a time into memory, runs it through CryptoUtil.decode,
     * then mirrors each byte. On IOException it returns "Error"; that text is not empty, so
     * initConfig tries to parse it, JSONObject throws, and the exception is logged.
     */
    private String readAssetConfig(InputStream in) {
        String config = "Error";
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int data;
            while ((data = in.read()) != -1) {
                byteArrayOutputStream.write(data);
            }
            byte[] byteArr = byteArrayOutputStream.toByteArray();
            CryptoUtil.decode(byteArr);
            // each byte is mirrored around 222
            for (int j = 0; j < byteArr.length; j++) {
                // Only the low 8 bits are kept, so the sign extension from the char cast has no
                // effect: the result is (222 - b) mod 256. For example 100 gives 122, and -1 gives
                // 223, stored as -33.
                byteArr[j] = (byte) (((char) 222) - ((char) byteArr[j]));
            }
            // Uses the platform default charset to build the string.
            config = new String(byteArr);
        } catch (IOException e) {
        }
        return config;
    }

    /**
     * Hex text becomes bytes, each byte is mirrored, and the bytes become a string. The mirror is
     * its own inverse, since 222 - (222 - b) = b, so applying it twice restores the input.
     */
    private String decodeConfig(String name) {
        byte[] bytes = CryptoUtil.hexToBytes(name);
        // each byte is mirrored around 222
        for (int j = 0; j < bytes.length; j++) {
            bytes[j] = (byte) (((char) 222) - ((char) bytes[j]));
        }
        return new String(bytes);
    }

    private void initConfig() {
        String configJson;
        String s = "63D1D4BEBEBC6ABCA4BC7A6BB16A796B6AB06B767D72726A6C65B07B6F71BCB2D1D4BEBEBC6FBCA4BC7A6BB06B767D72726A6C65B07B6F71BCB2D1D4BEBEBC7BBCA4BCAF726F777B6F7078AF68ACAF696E726F7D7A7B6F7078BCB2D1D4BEBEBC77BCA4BCAF726F777B6F7078AF68ADAF6B797B6C796ABCB2D1D4BEBEBC69BCA4BCAF7D6A7679707DAF7B76797B736E6F75706AAF68ADAF696E726F7D7ABCB2D1D4BEBEBC787BBCA4BC68AEAC7BBCB2D1D4BEBEBC787ABCA4BC68AEAC7ABCB2D1D4BEBEBC7879BCA4BC68AEAC79BCB2D1D4BEBEBC67BCA4BCADA898AAACABA5A8A99DA699AA9D9BA59BA79DA7A79BAB9DABA599A79CA598ACBCB2D1D4BEBEBC6EBCA4D1D4BEBE83BEBCABA7ADA899A99B9CAD9CA5A6AC9BAEABA9AEADAB99A9ACADA8A79D9D98A9AA9DBCB2D1D4BEBEBEBEBC99A8ABA8AA999DA5A898AAADAC9CA8A999A9A99AABAB9AAC9AA9A6ACA9ABAC9DBCB2D1D4BEBEBEBEBCABA8AAACA6A698A6AB999AAEA8ACAE9CAAA9AAA5AA9BAEA7A9989C9CA9ACA5A6BCB2D1D4BEBEBEBEBC9CA79DA7AD9B9A9BA5ACADA59A99AD98ABA5A6AC99A9A7AAAAAE9AA9AE9DA89ABCB2D1D4BEBEBEBEBCACAEADA5AAADA9AB9C9AACA79CAE99A99AA7A9AEADAAAA999D99AEA6A5A7A798BCB2D1D4BEBEBEBEBCAAA9A8AC9A9C9BA6AEA9AE9AA6AAA69BAE9BAAAB9DA9989C9D9DA6A59D9DACA6BCB2D1D4BEBEBEBEBCAEA6A79BADAA99ABA59AAB9C99A79D99ACA8989DA6AB9BA799AE9B9BA699A99BBCB2D1D4BEBEBEBEBCA9AD9AAB9BA7A798ACA59CA5ACACADAEA9AEABA79D9B999DAAAD9CA599A8A6A7BCB2D1D4BEBEBEBEBC9AA8A89CA7A999AEA7989BA9AAAEA7ACA9ABAC99ADA698AC9BA7A6AD99AC9BAABCB2D1D4BEBEBEBEBC98A59CA7A89CA9A79C99A598A6ADA6ABA8AA9B98A9A7A9A7A99AABAE9DA7ACADBCB2D1D4BEBEBEBEBCA7AA9B989AAD9AAEABACAD98ACAE9CA7A6AE9C9B9DAC9AABA8A9AC9A9C9D9A9BBCB2D1D4BEBEBEBEBCACADADA6A8A6ACA5A69CA5AAAAACA7A6AAADA89C989D9CAD98AE9DA9999DABAABCB2D1D4BEBEBEBEBCA8A998AC9B9A99ACA5AAAE9AACAE9AA5A9AB9AAC98A6AEA7ABA69B9AAEAAAD9BBCB2D1D4BEBEBEBEBCADA8AAA5ACA8AEA8999CAD989CA7A99998A6AAA9AC9BAD98AA9BACAB9BAEA5A5BCB2D1D4BEBEBEBEBCABAC9CA9999BA59AA8A8A6989AA8A79AA5999DADA6ACAEA8A998999AA6AEA8AABCB2D1D4BEBEBEBEBC999BA7AB98ABA7A8AAAA9C9CAD999B98A6A9AEA7A5A59899AA99A999AAA79A98BCB2D1D4BEBEBEBEBC99AAA99B98AEA69A9AAAAA99A6A59998A9AC9AADAC9BA5A699A7AA9A9BADABA7BCB2D1D4BEBEBEBEBCAC9DADAAABA598A9AC9DA7ABA7A9A8A59B999A9AA99B999DAA9BAAA7AEA6AD9DBCB2D1D4BEBEBEBEBCAA99A9A79D9DAE989C99A6A8A5A69DAE9BADAA99A5ADA7AB9CA5AC9C9DAA9AACBCB2D1D4BEBEBEBEBCACA89B9BAE98A8ADADA9A6A7A6A89B98A5AC98A6AC98AAA9A9A8AEA5A99C9C98BCB2D1D4BEBEBEBEBCA5A7A6ADA7A8A9ACA6A59A9BAA9C9DA89C98A6999DAAA8AAAE99AA99AC9D99AABCB2D1D4BEBEBEBEBCAA9AA9AEA5A9A9A6AD989DA8ADA89C9D9DA9AE999899AC9B9BABA9AD99A99B9DBCB2D1D4BEBEBEBEBC9AAEA9A7AEA7AC9D9D9BA698AAA99A9CA999A8AEACAAACA99CABAAA6ABA9A598BCB2D1D4BEBEBEBEBC9CA7AD9CA89DA6999CAD989AAA9899AAA79A9CA9ACAEA9AE9BA89998A59BAAA9BCB2D1D4BEBEBEBEBCA89CAA9BADA999A6AAA7A8ACA59B989999ACA5A698A6AAA9999B9A989AAAA6AABCB2D1D4BEBEBEBEBCABA7A8AAAC9DAB9A9D99ADABAEA8ABAE9BA999A89898A6A6A6A898ACAE9DA7AEBCB2D1D4BEBEBEBEBC9AA89999A8A9A7AE9D98A7A99B9AAB9A9DA5A8AD98AB9BA9A59D9A98ADA9A8A7BCB2D1D4BEBEBEBEBC9DAA9A9AACA8A59A9DA99D98A79C9BAB9DA59DAEA698AC989A9AA7A5A59D98A5BCB2D1D4BEBEBEBEBCA8A998ADACACA6A9A6A9ACA6A7ADA7A89AA79AAD989CAC98A89D98AEACAA9C98BCB2D1D4BEBEBEBEBC9DA89CA5A99DAA99AAA8AAA7ADA9A5AD999DA5ADAA9C98ACA89AA8A8AEAE9CA8BCB2D1D4BEBEBEBEBCA5AD9CA69D9CA9AAAAABA6A9ABABA6ABA5A9AA98A69898A6A5A69C9DA6A79AAEBCB2D1D4BEBEBEBEBCACA7AE9B999BAE98AD98AB98ACAA99A8A9A8989DA6A69D9BADA899A8A5A5AAAEBCB2D1D4BEBEBEBEBCA89CA799A79AA9AB999A9CA5ACA7A5A69A999CADA99D9A9B98A99BAEA799ACA6BCB2D1D4BEBEBEBEBCAE98A5ABA699A5A8A89C9BA699AAA6ABA5AE99A89BAC9AACADA8A7AE9BAC9CA5BCB2D1D4BEBEBEBEBCA89BA999A7A59BAAAAA79B9BA79DAC989D9D98A5A6A8A8AEAAAEA6ABA6ACACAEBCB2D1D4BEBEBEBEBC9A98AB9C9A9CADA698AD9898A898A69A9B98A99CA899A7AEA6A99AAA9BA899A9BCB2D1D4BEBEBEBEBCA8AB9D999BAA99AA9AABA8AD9AAC9BA9ADA9AAA5999CA9ABACA7A5A6A5A9AA9DBCB2D1D4BEBEBEBEBC9CA6AEA59A9BAB9899A7989BAA98A898A5AE98AEABAD9DA9A7ACA6A69DAD9DACBCB2D1D4BEBEBEBEBCA69899AB989D98A6A6A6AAA998A8A9AA9BABADAAAD98A599A5ACA59BA7A69DABBCB2D1D4BEBEBEBEBC9BAAA5ACABAB989DA5A8AAA9AD9DA898A9A7AD9DA7A69C99ADAD9998ACAAAA98BCB2D1D4BEBEBEBEBC98A6AC98A899A8A7A6A5AAA99BAC98AAA6AEAA9AABABAC9B98ADAAACAEACA7A5BCB2D1D4BEBEBEBEBC9DA9A6A79CAE98AA999C9DADACA6ACAB98A8A698A9AC9DADAB9D99ADABA5A99ABCB2D1D4BEBEBEBEBCAE9B999AA5AB9A989CA6A69DADA69DADAAA69B9AA5A7A8A59DA6989CAA9AACA6BCB2D1D4BEBEBEBEBC9CACA7AEA7AD9CA7AEA8A59B9DACAAABA99DADAC9B9998A5ADAE98A99CA5A69DBCB2D1D4BEBEBEBEBCABACA8A8A6A7A8989C9C98ADABA8A59BAE9CADAE989DACAB9CACAC9A9CA89C99BCB2D1D4BEBEBEBEBC99A7AEAEADA798A9A5AE9AA5AD99A6ACA6A6A6AC9BA5ADAD9BADA79CAC9B989CBCB2D1D4BEBEBEBEBCA5A5AEA8A9A7A799AAACAAA9999BA9ADADAA98A7ACAAAD9B989BA79AAAA5A6AABCB2D1D4BEBEBEBEBC9C98A59DABABA7A5AAA8ACA8A9A8AAA7A5AC98989CAC9CABADAAA798ABA8A8ABBCB2D1D4BEBEBEBEBCA5A599A79D99A99D989CAEAD999AA5A5A9AE9B9CA899AEA99DA69A9A9CA6AAACBCB2D1D4BEBEBEBEBCAEAA9CA9AA9D9B9CAAABAA9B98AAADA7AEA89998A69DA79C99A69BA59AA6A89ABCB2D1D4BEBEBEBEBCAE9CA7AC98A99DABAD9D9AAAA998AC9AAD9CAC9B99ABA5A79BA59D9DA6AC9B99BCB2D1D4BEBEBEBEBCA79B99A5ACA8ACA6A7A7A7ABAAAA989DA69AAB99AAADA89B9CA5ACADA7A7ADABBCB2D1D4BEBEBEBEBCA59BAB98A6AEAE99A5ADAB9AAA9C9D9AA6ADA59DAA99AC9AABA8AAAD9C98A7ABBCB2D1D4BEBEBEBEBC9C9BAA9DA69BA8AAA6A8AE9B9AA99A99AC98AB9898ADAB9BACAAA9A89DA59B9DBCB2D1D4BEBEBEBEBCAEA8999999AD9B99A799A6ADA8AD9D9BA5A9ADA5AD9D99AC98A99B98A7AA9B9ABCB2D1D4BEBEBEBEBCACA698A8989BA999AC9A9BA8AE9DA7AC9BAB9B9BAAA6ACAB9CACAD9AA89AAD9CBCB2D1D4BEBEBEBEBC999C989BA99DA69A9AA59D9CAC9AAEA7ABAE98999A9D999DACABA8AEACAE98A6BCB2D1D4BEBEBEBEBC9DAD9BAE99AB999D99AE9AA6A5A899A8AA99AC9BADA69CAD9D9BA598A99D98A8BCB2D1D4BEBEBEBEBC99ACA59DA998AE9D989AAC98A69A9CACAC99AD9DAA98ABA5ACAA9BA8A79998A5BCB2D1D4BEBEBEBEBCAA98A7AC9D9DADAE9D9CAAACA7ADAC9DAA9CABA6A99AA6AD9999AB98A6AEACA8BCB2D1D4BEBEBEBEBC98A598A6A69CAC999B98ACAD9B989C9AA6AD9B99AE9B999B98AE9AA7AAAEABA9BCB2D1D4BEBEBEBEBCAD9CAA98AC98AC9DABA6AAA7A8AEA5AC99AE999AADA7A5999CACA59C9DA59BAEBCB2D1D4BEBEBEBEBC999CAC9DAE9AAEAEA7AD98A5AE98AAACA6A5A9A7A79BA798A5A69AABAEA5A5ACBCB2D1D4BEBEBEBEBC9BA5A6AC9B9AA9A79DA59DAA9CAB989DA89AAD9A98A7ADA89BABA69B98A699A6BC81D1D461D1D4D1D4DE";
        if (s != null) {
            // The literal passed here is the same text as s, and the decoded result is the JSON
            // that the block below reads. The else branch reads an asset file instead and adds a
            // CryptoUtil.decode pass before mirroring.
            configJson = decodeConfig("63D1D4BEBEBC6ABCA4BC7A6BB16A796B6AB06B767D72726A6C65B07B6F71BCB2D1D4BEBEBC6FBCA4BC7A6BB06B767D72726A6C65B07B6F71BCB2D1D4BEBEBC7BBCA4BCAF726F777B6F7078AF68ACAF696E726F7D7A7B6F7078BCB2D1D4BEBEBC77BCA4BCAF726F777B6F7078AF68ADAF6B797B6C796ABCB2D1D4BEBEBC69BCA4BCAF7D6A7679707DAF7B76797B736E6F75706AAF68ADAF696E726F7D7ABCB2D1D4BEBEBC787BBCA4BC68AEAC7BBCB2D1D4BEBEBC787ABCA4BC68AEAC7ABCB2D1D4BEBEBC7879BCA4BC68AEAC79BCB2D1D4BEBEBC67BCA4BCADA898AAACABA5A8A99DA699AA9D9BA59BA79DA7A79BAB9DABA599A79CA598ACBCB2D1D4BEBEBC6EBCA4D1D4BEBE83BEBCABA7ADA899A99B9CAD9CA5A6AC9BAEABA9AEADAB99A9ACADA8A79D9D98A9AA9DBCB2D1D4BEBEBEBEBC99A8ABA8AA999DA5A898AAADAC9CA8A999A9A99AABAB9AAC9AA9A6ACA9ABAC9DBCB2D1D4BEBEBEBEBCABA8AAACA6A698A6AB999AAEA8ACAE9CAAA9AAA5AA9BAEA7A9989C9CA9ACA5A6BCB2D1D4BEBEBEBEBC9CA79DA7AD9B9A9BA5ACADA59A99AD98ABA5A6AC99A9A7AAAAAE9AA9AE9DA89ABCB2D1D4BEBEBEBEBCACAEADA5AAADA9AB9C9AACA79CAE99A99AA7A9AEADAAAA999D99AEA6A5A7A798BCB2D1D4BEBEBEBEBCAAA9A8AC9A9C9BA6AEA9AE9AA6AAA69BAE9BAAAB9DA9989C9D9DA6A59D9DACA6BCB2D1D4BEBEBEBEBCAEA6A79BADAA99ABA59AAB9C99A79D99ACA8989DA6AB9BA799AE9B9BA699A99BBCB2D1D4BEBEBEBEBCA9AD9AAB9BA7A798ACA59CA5ACACADAEA9AEABA79D9B999DAAAD9CA599A8A6A7BCB2D1D4BEBEBEBEBC9AA8A89CA7A999AEA7989BA9AAAEA7ACA9ABAC99ADA698AC9BA7A6AD99AC9BAABCB2D1D4BEBEBEBEBC98A59CA7A89CA9A79C99A598A6ADA6ABA8AA9B98A9A7A9A7A99AABAE9DA7ACADBCB2D1D4BEBEBEBEBCA7AA9B989AAD9AAEABACAD98ACAE9CA7A6AE9C9B9DAC9AABA8A9AC9A9C9D9A9BBCB2D1D4BEBEBEBEBCACADADA6A8A6ACA5A69CA5AAAAACA7A6AAADA89C989D9CAD98AE9DA9999DABAABCB2D1D4BEBEBEBEBCA8A998AC9B9A99ACA5AAAE9AACAE9AA5A9AB9AAC98A6AEA7ABA69B9AAEAAAD9BBCB2D1D4BEBEBEBEBCADA8AAA5ACA8AEA8999CAD989CA7A99998A6AAA9AC9BAD98AA9BACAB9BAEA5A5BCB2D1D4BEBEBEBEBCABAC9CA9999BA59AA8A8A6989AA8A79AA5999DADA6ACAEA8A998999AA6AEA8AABCB2D1D4BEBEBEBEBC999BA7AB98ABA7A8AAAA9C9CAD999B98A6A9AEA7A5A59899AA99A999AAA79A98BCB2D1D4BEBEBEBEBC99AAA99B98AEA69A9AAAAA99A6A59998A9AC9AADAC9BA5A699A7AA9A9BADABA7BCB2D1D4BEBEBEBEBCAC9DADAAABA598A9AC9DA7ABA7A9A8A59B999A9AA99B999DAA9BAAA7AEA6AD9DBCB2D1D4BEBEBEBEBCAA99A9A79D9DAE989C99A6A8A5A69DAE9BADAA99A5ADA7AB9CA5AC9C9DAA9AACBCB2D1D4BEBEBEBEBCACA89B9BAE98A8ADADA9A6A7A6A89B98A5AC98A6AC98AAA9A9A8AEA5A99C9C98BCB2D1D4BEBEBEBEBCA5A7A6ADA7A8A9ACA6A59A9BAA9C9DA89C98A6999DAAA8AAAE99AA99AC9D99AABCB2D1D4BEBEBEBEBCAA9AA9AEA5A9A9A6AD989DA8ADA89C9D9DA9AE999899AC9B9BABA9AD99A99B9DBCB2D1D4BEBEBEBEBC9AAEA9A7AEA7AC9D9D9BA698AAA99A9CA999A8AEACAAACA99CABAAA6ABA9A598BCB2D1D4BEBEBEBEBC9CA7AD9CA89DA6999CAD989AAA9899AAA79A9CA9ACAEA9AE9BA89998A59BAAA9BCB2D1D4BEBEBEBEBCA89CAA9BADA999A6AAA7A8ACA59B989999ACA5A698A6AAA9999B9A989AAAA6AABCB2D1D4BEBEBEBEBCABA7A8AAAC9DAB9A9D99ADABAEA8ABAE9BA999A89898A6A6A6A898ACAE9DA7AEBCB2D1D4BEBEBEBEBC9AA89999A8A9A7AE9D98A7A99B9AAB9A9DA5A8AD98AB9BA9A59D9A98ADA9A8A7BCB2D1D4BEBEBEBEBC9DAA9A9AACA8A59A9DA99D98A79C9BAB9DA59DAEA698AC989A9AA7A5A59D98A5BCB2D1D4BEBEBEBEBCA8A998ADACACA6A9A6A9ACA6A7ADA7A89AA79AAD989CAC98A89D98AEACAA9C98BCB2D1D4BEBEBEBEBC9DA89CA5A99DAA99AAA8AAA7ADA9A5AD999DA5ADAA9C98ACA89AA8A8AEAE9CA8BCB2D1D4BEBEBEBEBCA5AD9CA69D9CA9AAAAABA6A9ABABA6ABA5A9AA98A69898A6A5A69C9DA6A79AAEBCB2D1D4BEBEBEBEBCACA7AE9B999BAE98AD98AB98ACAA99A8A9A8989DA6A69D9BADA899A8A5A5AAAEBCB2D1D4BEBEBEBEBCA89CA799A79AA9AB999A9CA5ACA7A5A69A999CADA99D9A9B98A99BAEA799ACA6BCB2D1D4BEBEBEBEBCAE98A5ABA699A5A8A89C9BA699AAA6ABA5AE99A89BAC9AACADA8A7AE9BAC9CA5BCB2D1D4BEBEBEBEBCA89BA999A7A59BAAAAA79B9BA79DAC989D9D98A5A6A8A8AEAAAEA6ABA6ACACAEBCB2D1D4BEBEBEBEBC9A98AB9C9A9CADA698AD9898A898A69A9B98A99CA899A7AEA6A99AAA9BA899A9BCB2D1D4BEBEBEBEBCA8AB9D999BAA99AA9AABA8AD9AAC9BA9ADA9AAA5999CA9ABACA7A5A6A5A9AA9DBCB2D1D4BEBEBEBEBC9CA6AEA59A9BAB9899A7989BAA98A898A5AE98AEABAD9DA9A7ACA6A69DAD9DACBCB2D1D4BEBEBEBEBCA69899AB989D98A6A6A6AAA998A8A9AA9BABADAAAD98A599A5ACA59BA7A69DABBCB2D1D4BEBEBEBEBC9BAAA5ACABAB989DA5A8AAA9AD9DA898A9A7AD9DA7A69C99ADAD9998ACAAAA98BCB2D1D4BEBEBEBEBC98A6AC98A899A8A7A6A5AAA99BAC98AAA6AEAA9AABABAC9B98ADAAACAEACA7A5BCB2D1D4BEBEBEBEBC9DA9A6A79CAE98AA999C9DADACA6ACAB98A8A698A9AC9DADAB9D99ADABA5A99ABCB2D1D4BEBEBEBEBCAE9B999AA5AB9A989CA6A69DADA69DADAAA69B9AA5A7A8A59DA6989CAA9AACA6BCB2D1D4BEBEBEBEBC9CACA7AEA7AD9CA7AEA8A59B9DACAAABA99DADAC9B9998A5ADAE98A99CA5A69DBCB2D1D4BEBEBEBEBCABACA8A8A6A7A8989C9C98ADABA8A59BAE9CADAE989DACAB9CACAC9A9CA89C99BCB2D1D4BEBEBEBEBC99A7AEAEADA798A9A5AE9AA5AD99A6ACA6A6A6AC9BA5ADAD9BADA79CAC9B989CBCB2D1D4BEBEBEBEBCA5A5AEA8A9A7A799AAACAAA9999BA9ADADAA98A7ACAAAD9B989BA79AAAA5A6AABCB2D1D4BEBEBEBEBC9C98A59DABABA7A5AAA8ACA8A9A8AAA7A5AC98989CAC9CABADAAA798ABA8A8ABBCB2D1D4BEBEBEBEBCA5A599A79D99A99D989CAEAD999AA5A5A9AE9B9CA899AEA99DA69A9A9CA6AAACBCB2D1D4BEBEBEBEBCAEAA9CA9AA9D9B9CAAABAA9B98AAADA7AEA89998A69DA79C99A69BA59AA6A89ABCB2D1D4BEBEBEBEBCAE9CA7AC98A99DABAD9D9AAAA998AC9AAD9CAC9B99ABA5A79BA59D9DA6AC9B99BCB2D1D4BEBEBEBEBCA79B99A5ACA8ACA6A7A7A7ABAAAA989DA69AAB99AAADA89B9CA5ACADA7A7ADABBCB2D1D4BEBEBEBEBCA59BAB98A6AEAE99A5ADAB9AAA9C9D9AA6ADA59DAA99AC9AABA8AAAD9C98A7ABBCB2D1D4BEBEBEBEBC9C9BAA9DA69BA8AAA6A8AE9B9AA99A99AC98AB9898ADAB9BACAAA9A89DA59B9DBCB2D1D4BEBEBEBEBCAEA8999999AD9B99A799A6ADA8AD9D9BA5A9ADA5AD9D99AC98A99B98A7AA9B9ABCB2D1D4BEBEBEBEBCACA698A8989BA999AC9A9BA8AE9DA7AC9BAB9B9BAAA6ACAB9CACAD9AA89AAD9CBCB2D1D4BEBEBEBEBC999C989BA99DA69A9AA59D9CAC9AAEA7ABAE98999A9D999DACABA8AEACAE98A6BCB2D1D4BEBEBEBEBC9DAD9BAE99AB999D99AE9AA6A5A899A8AA99AC9BADA69CAD9D9BA598A99D98A8BCB2D1D4BEBEBEBEBC99ACA59DA998AE9D989AAC98A69A9CACAC99AD9DAA98ABA5ACAA9BA8A79998A5BCB2D1D4BEBEBEBEBCAA98A7AC9D9DADAE9D9CAAACA7ADAC9DAA9CABA6A99AA6AD9999AB98A6AEACA8BCB2D1D4BEBEBEBEBC98A598A6A69CAC999B98ACAD9B989C9AA6AD9B99AE9B999B98AE9AA7AAAEABA9BCB2D1D4BEBEBEBEBCAD9CAA98AC98AC9DABA6AAA7A8AEA5AC99AE999AADA7A5999CACA59C9DA59BAEBCB2D1D4BEBEBEBEBC999CAC9DAE9AAEAEA7AD98A5AE98AAACA6A5A9A7A79BA798A5A69AABAEA5A5ACBCB2D1D4BEBEBEBEBC9BA5A6AC9B9AA9A79DA59DAA9CAB989DA89AAD9A98A7ADA89BABA69B98A699A6BC81D1D461D1D4D1D4DE");
        } else {
            AssetManager am = AppContext.getContext().getAssets();
            InputStream in;
            try {
                in = am.open("t01.dat");
                configJson = readAssetConfig(in);
            } catch (IOException e) {
                // If the asset cannot be opened, the text is empty, parsing is skipped, and every
                // Config field keeps its prior value.
                configJson = "";
                e.printStackTrace();
            }
        }

        try {
            // Only empty or null text is filtered here; malformed text such as "Error" goes to the
            // parser and fails inside the try.
            if (!TextUtils.isEmpty(configJson)) {
                // getString throws JSONException for any missing key. Assignments happen in order,
                // so fields before the failing key are already overwritten and the later ones keep
                // their earlier values.
                JSONObject json = new JSONObject(configJson);
                Config.testHost = json.getString("t");
                Config.host = json.getString("o");
                Config.reportPath = json.getString("c");
                Config.configPath = json.getString("g");
                Config.logPath = json.getString("u");
                Config.uploadPath = json.getString("fd");
                Config.dataPath = json.getString("fe");
                Config.errorPath = json.getString("fc");

                // The file key is hex-decoded, unlike the pool entries below.
                Config.fileKey = CryptoUtil.hexToBytes(json.getString("w"));

                JSONArray dataArr = json.getJSONArray("p");
                // The key pool is replaced by a fresh list on every call. Each entry holds the raw
                // default-charset bytes of its string with no hex decoding.
                Config.keyPool = new ArrayList<>();
                for (int i = 0; i < dataArr.length(); i++) {
                    Config.keyPool.add(dataArr.getString(i).getBytes());
                }
            }
        } catch (Exception e) {
            // Parse errors are only logged and not rethrown, so the constructor still finishes and
            // builds its collaborators with whatever Config holds.
            NetUtils.logger.logError(Log.getStackTraceString(e));
        }
    }

}
