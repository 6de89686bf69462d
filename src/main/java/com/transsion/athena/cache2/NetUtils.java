/*
 * Static helpers for an analytics client: a random identifier with a device-based fallback, the
 * default timezone as a GMT offset string, a blocking HTTP POST that returns the response body, a
 * clock tail value and two connectivity checks. postData sends its progress and failures to the
 * listener from Config.getReporter with codes 160, 161, 164 and 162. It catches any failure inside
 * the request and returns whatever body was read, so callers must treat an empty string as a
 * failed or empty response. The connectivity checks need a Context and lean toward reporting a
 * network when the system service fails.
 */
package com.transsion.athena.cache2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.transsion.athena.config.Config;
import com.transsion.athena.storage.UploadHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;
import java.util.UUID;

public class NetUtils {
    /**
     * Shared logger with tag "Athena", console logging on and file logging off; every class in
     * this document logs through it.
     */
    public static com.transsion.core.log.Logger logger =
            (new com.transsion.core.log.Logger.Builder()).setTag("Athena")
                    .setLogEnabled(true)
                    .setFileLogEnabled(false)
                    .build();

    public NetUtils() {
    }

    public static String generateUuid() {
        String uuid;
        try {
            uuid = UUID.randomUUID().toString();
        } catch (Exception e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
            // The fallback is the hash of device id, serial and current time joined together, so
            // it is a signed decimal int such as "-123456789", not in UUID form.
            uuid = String.valueOf((com.transsion.core.device.DeviceUtil.getDeviceId()
                    + com.transsion.core.device.DeviceUtil.getSerial()
                    + System.currentTimeMillis()).hashCode());
        }

        return uuid;
    }

    public static String getTimezoneString() {
        String timezone;
        try {
            // getRawOffset ignores daylight saving, so a raw offset of 19800000 ms always yields
            // "GMT+05:30" whatever the season.
            timezone = formatTimezone(true, true, TimeZone.getDefault().getRawOffset());
        }
        catch (Throwable e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
            // An empty string marks a formatting failure.
            timezone = "";
        }

        return timezone;
    }

    /**
     * Integer division drops any sub-minute part, and the sign is taken before splitting into
     * hours and minutes; e.g. -12600000 ms gives minutes -210, sign '-', 210, then hours 3 and
     * minutes 30, so "GMT-03:30", or "-0330" with both flags false.
     */
    public static String formatTimezone(boolean withPrefix, boolean withColon, int offsetMillis) {
        char sign;
        int digits = 2;
        int minutes = offsetMillis / 60000;
        if(minutes < 0) {
            sign = '-';
            minutes = -minutes;
        }
        else {
            sign = '+';
        }

        // Capacity 9 fits the longest usual form "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);
        if(withPrefix) {
            builder.append("GMT");
        }

        builder.append(sign);
        NetUtils.appendPadded(builder, digits, minutes / 60);
        if(withColon) {
            builder.append(':');
        }

        NetUtils.appendPadded(builder, digits, minutes % 60);
        return builder.toString();
    }

    /**
     * Left-pads with zeros up to width but never truncates: width 2 turns 5 into "05" and leaves
     * 123 as "123".
     */
    private static void appendPadded(StringBuilder builder, int width, int value) {
        int index = 0;
        String text = Integer.toString(value);
        while(index < width - text.length()) {
            builder.append('0');
            ++index;
        }

        builder.append(text);
    }

    public static String postData(String url, String data) {
        String body;
        // A null body is sent as an empty POST.
        if(data != null) {
            body = data;
        }
        else {
            body = "";
        }

        Config.getReporter().report(0, 160, "url:" + url);
        StringBuilder response = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            connection = (HttpURLConnection)target.openConnection();
            connection.setRequestProperty("accept", "*/*");
            // Content-Length counts bytes in the platform default charset, the same charset the
            // PrintWriter below encodes with, so header and body agree.
            connection.setRequestProperty("Content-Length", String.valueOf(body.getBytes().length));
            connection.setRequestMethod("POST");
            // Connecting may take up to 30 s, while each read waits at most 10 s.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            PrintWriter writer = new PrintWriter(connection.getOutputStream());
            writer.write(body);
            writer.flush();
            // The body must be written and closed before getResponseCode, which sends the request
            // and waits for the reply.
            writer.close();
            int responseCode = connection.getResponseCode();
            NetUtils.logger.debug("url:" + url + " code:" + responseCode + " Post Data:" + data);
            Config.getReporter().report(0, 161, "url:" + url + " code:" + responseCode);
            // Only a 200 reply has its body read; any other status returns an empty string.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                InputStream input = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                // readLine strips line endings, so a multi-line body is joined without newlines.
                while(true) {
                    String line = reader.readLine();
                    if(line == null) {
                        break;
                    }

                    response.append(line);
                }

                NetUtils.logger.debug("config:" + response);
                Config.getReporter().report(0, 164, "url:config:" + response);
                reader.close();
                input.close();
            }
        }
        catch (Throwable e) {
            NetUtils.logger.debug("url:" + url + " exception:" + e.getMessage());
            NetUtils.logger.error(Log.getStackTraceString(e));
            // The failure report adds DNS servers and public IP from UploadHelper to help tell
            // network problems apart.
            Config.getReporter().report(0, 162, "Config Error:" + e.getMessage() +
                    " DNS:" + UploadHelper
                    .getDnsServers() + " IP:" + UploadHelper.getPublicIp());
        }
        finally {
            // Runs on success and failure alike, releasing the connection.
            if(connection != null) {
                connection.disconnect();
            }
        }

        return response.toString();
    }

    public static long getMillisTail() {
        // Last two decimal digits of the current time in milliseconds, always 0 to 99.
        return System.currentTimeMillis() % 100;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager;
        try {
            manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        catch (Exception e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
            manager = null;
        }

        // No connectivity service, or failure to get one, counts as no wifi.
        if(manager == null) {
            return false;
        }

        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null for TYPE_WIFI on a device without wifi.
        if(wifiInfo == null) {
            return false;
        }

        return wifiInfo.isConnected();
    }

    public static boolean hasAnyNetwork(Context context) {
        // getAllNetworks needs API 21, so older devices query the wifi and mobile types
        // one at a time.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            NetUtils.logger.debug("API level \u5C0F\u4E8E21");
            try {
                // The branches below cover all four wifi and mobile combinations and return false
                // only when neither is connected.
                ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(manager != null) {
                    NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if(wifiInfo != null && mobileInfo != null && wifiInfo.isConnected() && mobileInfo.isConnected()) {
                        NetUtils.logger.debug("WIFI\u5DF2\u8FDE\u63A5,\u79FB\u52A8\u6570\u636E\u5DF2\u8FDE\u63A5");
                        return true;
                    }

                    if(wifiInfo != null && wifiInfo.isConnected() && (mobileInfo == null || !mobileInfo.isConnected())) {
                        NetUtils.logger.debug("WIFI\u5DF2\u8FDE\u63A5,\u79FB\u52A8\u6570\u636E\u5DF2\u65AD\u5F00");
                        return true;
                    }

                    if((wifiInfo == null || !wifiInfo.isConnected()) &&
                            (mobileInfo == null || !mobileInfo.isConnected())) {
                        NetUtils.logger.debug("WIFI\u5DF2\u65AD\u5F00,\u79FB\u52A8\u6570\u636E\u5DF2\u65AD\u5F00");
                        return false;
                    }

                    NetUtils.logger.debug("WIFI\u5DF2\u65AD\u5F00,\u79FB\u52A8\u6570\u636E\u5DF2\u8FDE\u63A5");
                    return true;
                }

                // A null manager is treated as having a network.
                return true;
            }
            catch (Exception e) {
                NetUtils.logger.error(Log.getStackTraceString(e));
                // Any failure also answers true, so callers will still try to send.
                return true;
            }
        }

        NetUtils.logger.debug("API level \u5927\u4E8E21");
        try {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = null;
            if(manager != null) {
                networks = manager.getAllNetworks();
            }

            if(manager != null && networks != null) {
                int count = networks.length;
                int index = 0;
                // Mobile disconnected adds 1, mobile connected adds 2, wifi adds 4
                int state = 0;
                // Each network adds its weight, so several networks sum: one connected mobile plus
                // wifi gives 6.
                while(index < count) {
                    NetworkInfo info = manager.getNetworkInfo(networks[index]);
                    if(info != null) {
                        if(info.getType() == ConnectivityManager.TYPE_MOBILE && !info.isConnected()) {
                            ++state;
                        }

                        if(info.getType() == ConnectivityManager.TYPE_MOBILE && (info.isConnected())) {
                            state += 2;
                        }

                        // Wifi adds 4 whether or not it reports connected.
                        if(info.getType() == ConnectivityManager.TYPE_WIFI) {
                            state += 4;
                        }
                    }

                    ++index;
                }

                // Only 0 and 1 mean no usable network; 6 and any other total matching no case fall
                // through to true.
                switch(state) {
                    case 0:
                    case 1: {
                        NetUtils.logger.debug("WIFI\u5DF2\u65AD\u5F00,\u79FB\u52A8\u6570\u636E\u5DF2\u65AD\u5F00");
                        return false;
                    }
                    case 2: {
                        NetUtils.logger.debug("WIFI\u5DF2\u65AD\u5F00,\u79FB\u52A8\u6570\u636E\u5DF2\u8FDE\u63A5");
                        return true;
                    }
                    case 4: {
                        NetUtils.logger.debug("WIFI\u5DF2\u8FDE\u63A5,\u79FB\u52A8\u6570\u636E\u5DF2\u65AD\u5F00");
                        return true;
                    }
                    case 5: {
                        NetUtils.logger.debug("WIFI\u5DF2\u8FDE\u63A5,\u79FB\u52A8\u6570\u636E\u5DF2\u8FDE\u63A5");
                        return true;
                    }
                }

                return true;
            }

            // Unlike the pre-21 branch, a null manager or null network array here means no
            // network.
            return false;
        }
        catch (Exception e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
        }

        // An exception while querying networks answers true.
        return true;
    }
}
