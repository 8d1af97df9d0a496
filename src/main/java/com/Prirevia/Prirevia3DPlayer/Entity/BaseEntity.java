/*
 * Base for request objects sent to a device over HTTP, where each subclass gets its own endpoint
 * because the constructor appends the simple class name to the given base URL. doCodeKey builds a
 * JSON body with toJsonStr, POSTs it with sendPost, reads the whole reply with readInStream, and
 * parses it with toObj into a new instance of the same runtime class. Failures are recorded in the
 * ErrorEntity instead of being thrown, and some exchanges are appended to a log file through
 * FileHelper. All instances share one device id, which is created as a random UUID when no id is
 * set yet.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;
import android.os.Environment;

import com.Prirevia.Prirevia3DPlayer.ToolCommon.FileHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.annotations.Expose;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseEntity implements Serializable {
    /**
     * Shared by every instance; each constructor copies it into BindDeviceId and replaces it with
     * a random UUID when it is null or empty. Because it is public, it can be assigned before the
     * first construction so that a chosen id is used instead.
     */
    public static String Static_BindDeviceId = "";
    @Expose(serialize = false)
    private String CodeKey;
    @Expose(serialize = false)
    private String Url;
    @Expose(serialize = false)
    private int StateCode;
    @Expose(serialize = false)
    private String ReturnMessage;
    /**
     * The only base field written into the request body.
     */
    @Expose
    private String BindDeviceId;
    /**
     * transient makes Gson skip it when writing and when parsing, and toObj copies it onto the
     * parsed object so that the caller keeps one error record.
     */
    private transient ErrorEntity mError;

    private void initSomeData() {

    }

    public int getStateCode() {
        return StateCode;
    }

    public void setStateCode(int stateCode) {
        StateCode = stateCode;
    }

    public String getBindDeviceId() {
        return BindDeviceId;
    }

    public void setBindDeviceId(String bindDeviceId) {
        BindDeviceId = bindDeviceId;
    }

    public BaseEntity(String url) {
        SetCodeKey(this.getClass().getSimpleName());
        mError = new ErrorEntity();
        initURL(url);
        initSomeData();
        if (Static_BindDeviceId == null || Static_BindDeviceId.isEmpty()) {
            Static_BindDeviceId = UUID.randomUUID().toString();
        }
        BindDeviceId = Static_BindDeviceId;
    }

    /**
     * Same steps as the other constructor, but the ErrorEntity gets the context, which must be a
     * BaseActivity, and every error it records is then shown as a message too.
     */
    public BaseEntity(String url, Context context) {
        SetCodeKey(this.getClass().getSimpleName());
        this.Url = url;
        mError = new ErrorEntity(context);

        initURL(url);
        initSomeData();
        if (Static_BindDeviceId == null || Static_BindDeviceId.isEmpty()) {
            Static_BindDeviceId = UUID.randomUUID().toString();
        }
        BindDeviceId = Static_BindDeviceId;
    }

    protected void initURL(String _url) {
        if (_url.endsWith("/"))
            Url = _url + GetCodeKey() + "/";
        else
            Url = _url + "/" + GetCodeKey() + "/";
    }

    /**
     * Sets the complete endpoint as given, without the class-name path that initURL appends.
     */
    public void setUrl(String url) {
        this.Url = url;
    }

    public String GetCodeKey() {
        return CodeKey;
    }

    public void SetCodeKey(String codeKey) {
        CodeKey = codeKey;
    }

    public String getReturnMessage() {
        return ReturnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        ReturnMessage = returnMessage;
    }

    public ErrorEntity getmError() {
        return mError;
    }

    public String toJsonStr() {
        String jsonStr = "";
        Gson gson;
        try {
            GsonBuilder builder = new GsonBuilder();
            gson = builder.excludeFieldsWithoutExposeAnnotation()
                    .create();
            jsonStr = gson.toJson(this);
        } catch (JsonIOException e) {
            e.toString();
        }
        return jsonStr;
    }

    public <T> T toObj(String jsonStr) {
        // Plain Gson ignores @Expose, so StateCode, ReturnMessage and every other non-transient
        // field come from the reply. The result is a new object that shares this one's error entity.
        Gson gson = new Gson();
        // Unchecked cast: the caller's T must match the runtime class, or the caller gets a
        // ClassCastException where it assigns the result.
        T fromJson = (T) gson.fromJson(jsonStr, this.getClass());
        if (fromJson != null) ((BaseEntity) fromJson).mError = mError;
        return fromJson;
    }

    /**
     * 取手机内部SD卡路径
     * 不带最后一个"/"
     */
    public String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }


    /**
     * Stamps log entries with the current local time. It returns an empty string if formatting
     * throws.
     */
    public String getTimeTick() {
        String tmp = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
            tmp = df.format(new Date());// new Date()为获取当前系统时间
        } catch (Exception e) {

        }
        return tmp;
    }

    /**
     * The \s* branch matches every whitespace run, so all spaces, tabs and line breaks are
     * removed; for example, "a b\n c" becomes "abc". A null input gives an empty string.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * With no response or an empty reply, returns this object unchanged, with the cause in mError
     * (no response is also logged). Otherwise it returns a new object parsed from the reply.
     */
    public <T> T doCodeKey() {
        // Every failure path returns the request object itself, with the cause in mError.
        T instance = (T) this;
        String jsonStr = toJsonStr();
        // A null stream means that all attempts failed, or that the attempt timed out.
        InputStream in = sendPost(Url, jsonStr, mError);
        if (in == null) {
            //保存目前的
            try {
                String msgStr =
                        "\n" +
                                "++++++++++++++++++++++++++++" +
                                "\n";
                msgStr += "Time:" + getTimeTick();
                msgStr +=
                        "\n" +
                                "Url:" + Url +
                                "\n";
                msgStr += "code:" + jsonStr;
                msgStr += "\n";
                msgStr += "返回:" + "空";
                msgStr +=
                        "\n" +
                                "++++++++++++++++++++++++++++" +
                                "\n";
                // Any exception while building or writing the entry is printed and swallowed, so a
                // failed write does not change the result.
                FileHelper.WriteFileData("prireviaNetWork.log", msgStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return instance;
        }
        String returnjsonStr = readInStream(in);
        // An empty reply makes Gson return null; this object then comes back with the error, as
        // with no response.
        T tmp = toObj(returnjsonStr);
        if (tmp == null) {
            mError.setErrorMessage("设备返回为空");
            return instance;
        }
        try {
            //保存目前的
            if (((BaseEntity) tmp).getStateCode() == 0) {
                // Whitespace is stripped before the Electricity check, and the stripped text is
                // what gets logged.
                String tmpJson = replaceBlank(returnjsonStr);
                if (tmpJson.indexOf("Electricity") < 0) {
                    String msgStr =
                            "\n" +
                                    "++++++++++++++++++++++++++++" +
                                    "\n";
                    msgStr += "Time:" + getTimeTick();
                    msgStr +=
                            "\n" +
                                    "Url:" + Url +
                                    "\n";
                    msgStr += "code:" + jsonStr;
                    msgStr += "\n";
                    msgStr += "statecode:" + ((BaseEntity) tmp).getStateCode();
                    msgStr += "\n";
                    msgStr += "返回:" + tmpJson;
                    msgStr +=
                            "\n" +
                                    "++++++++++++++++++++++++++++" +
                                    "\n";
                    FileHelper.WriteFileData("prireviaNetWork.log", msgStr);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The parsed object replaces the request as the result, so callers must use the return
        // value to see the reply's fields.
        instance = tmp;
        return instance;
    }

    private String readInStream(InputStream in) {
        if (in == null)
            return "";
        // \A matches only at the start of input, so the single token is the whole stream; an empty
        // stream gives "".
        Scanner scanner = new Scanner(in).useDelimiter("\\A");
        String jsonStr = scanner.hasNext() ? scanner.next() : "";
        // Closing the scanner closes the reply stream, which frees the connection.
        scanner.close();
        return jsonStr;
    }

    private static Object objectLocker = new Object();

    // Up to 5 attempts; connection refusals and other failures retry, a timeout gives up at once
    private InputStream sendPost(String url, String params, ErrorEntity error) {
        // Each attempt opens a new connection, writes params as the raw body and returns the
        // response stream. After five failed attempts it returns null, with the last exception
        // stored in error.
        InputStream in = null;
        int getCount = 5;
        while (getCount-- > 0) {
            try {
                try {
                    URL realurl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) realurl.openConnection();

                    conn.setDoOutput(true);
                    // Only the connect timeout is set here; reading uses the connection's default.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("POST");

                    PrintWriter pw = new PrintWriter(conn.getOutputStream());
                    pw.print(params);
                    pw.flush();
                    pw.close();
                    in = conn.getInputStream();
                } catch (final ConnectException e) {
                    error.setError(e);
                    error.setErrorMessage("无法连接设备");
                    error.setIsOK(false);
                    // Waits one second before the next attempt. An InterruptedException from this
                    // sleep reaches the outer catch, which records it and returns null.
                    Thread.sleep(1000);
                    continue;
                } catch (final SocketTimeoutException e) {
                    error.setError(e);
                    error.setErrorMessage("无法连接设备");
                    error.setIsOK(false);
                } catch (final Exception e) {
                    error.setError(e);
                    // Any other failure retries at once, including an error HTTP status, for which
                    // getInputStream throws.
                    continue;
                }
            } catch (final Exception e) {
                error.setError(e);
                error.setErrorMessage(e.toString());
                error.setIsOK(false);
            }
            // Reached after a success, a timeout or an interrupted wait; after a timeout, in is
            // still null.
            return in;
        }
        return in;
    }
}
