/*
 * Bridges a Cocos2d-x Lua game and the InKe SDK host API through static fields and JSON strings.
 * init must run first, because every screen helper and postMsgToLua casts or dereferences the
 * stored activity. registerInke installs inkeCallback, and loginInke caches the user and starts
 * the SDK. SDK callbacks, the pay screens and the HTTP helpers all report back through
 * postMsgToLua, which hands a JSON object keyed by callfuncType to the registered Lua function. A
 * pay request caches its prepay id and context, shows the loading screen and asks Lua for an
 * exchange; paySuccess later sends that cached id back to the SDK.
 */
package com.sybelix.xsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavatro.ingkee.sdkplugin.IInkeHostCallback;
import com.quavatro.ingkee.sdkplugin.InKeSdkHostAPI;
import com.quavatro.ingkee.sdkplugin.entity.InkeHostConfig;
import com.quavatro.ingkee.sdkplugin.entity.InkeUserInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class InkeInterface {

    
    private static final String TAG = "inkelog.InkeInterface";

    /**
     * Set by init. openPayApp, openPaySelectView and both loading helpers dereference it, so
     * calling any of them before init throws a NullPointerException.
     */
    static private Activity mActivity = null;
    /**
     * Holds the same object as mActivity. postMsgToLua casts it to AppActivity, so init must be
     * given an AppActivity.
     */
    static private Context myContext = null;
    /**
     * Handle of the registered Lua function. -1 means none is registered, and postMsgToLua drops
     * messages while it is -1.
     */
    static private int gCallFuncHandler = -1;

    /**
     * Set by each payTrigger and read by paySuccess, so a second payTrigger before paySuccess
     * replaces the first id.
     */
    static private String prepayId = "";
    
    /**
     * loginInke caches these user fields and loginTrigger resends them whenever the SDK triggers a
     * login.
     */
    static private String openId = "";
    static private String accessToken = "";
    static private String nickName = "";
    static private int userSex = 1;
    static private String userPortrait = "";

    /**
     * Set by payTrigger. The pay and loading screens build their intents from it.
     */
    static private Context inkeContext = null;
    
    /**
     * Non-null while the loading screen counts as open. showLoadingLayer checks it, and
     * closeLoadingLayer clears it.
     */
    static Intent loadingIntent = null;

    private static final String EVENT_PAY_COMP = "PAY_COMPLETE";
    private static final String EVENT_EXIT = "INKE_CLOSE";
    private static final String EVENT_EXCHANGE = "EXCHANGE";


    /**
     * The SDK invokes these callbacks after registerInke. Login is answered straight to the SDK,
     * while pay and exit are forwarded to Lua as JSON events.
     */
    static IInkeHostCallback inkeCallback = new IInkeHostCallback() {

        @Override
        public void loginTrigger(Context context) {
            // The user is rebuilt from the cached fields, so before loginInke it carries the
            // initial values, including sex 1.
            InkeUserInfo usersInfo = new InkeUserInfo();
            usersInfo.openid = openId;
            usersInfo.token = accessToken;
            usersInfo.nickname = nickName;
            usersInfo.sex = userSex;
            usersInfo.portrait = userPortrait;
            InKeSdkHostAPI.dealLogin(usersInfo);
        }

        @Override
        public void payTrigger(Context context, String prepayid) {
            // Both values are cached because the exchange finishes later: paySuccess needs the id,
            // and the screen helpers need the context.
            prepayId = prepayid;
            inkeContext = context;

            Log.d(TAG, "dealPay");

            JSONObject jAppData=new JSONObject();
            try {
                // For a prepay id abc, Lua receives {"callfuncType":"EXCHANGE","prepayId":"abc"}.
                jAppData.put("callfuncType", EVENT_EXCHANGE);
                jAppData.put("prepayId",prepayId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // showLoadingLayer queues on the UI thread and postMsgToLua queues on the GL thread,
            // so Lua may handle the event before the loading screen appears.
            InkeInterface.showLoadingLayer();
            InkeInterface.postMsgToLua(jAppData.toString());

        }

        @Override
        public void exitTrigger() {
            JSONObject jAppData=new JSONObject();
            try {
                // The exit event carries no other data; Lua gets only
                // {"callfuncType":"INKE_CLOSE"}.
                jAppData.put("callfuncType", EVENT_EXIT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            InkeInterface.postMsgToLua(jAppData.toString());
        }
    };


    /**
     * The activity stays referenced from static fields until the next init replaces it.
     */
    public static void init( Activity act ) {
        mActivity = act;
        myContext = act;
    }
    

    public static void registerInke(final String groupId, final String appName, final String appVersion ) {
        InkeHostConfig hostConfig = new InkeHostConfig(groupId, appName, appVersion);
        // The three strings go into InkeHostConfig unchanged, and inkeCallback is the callback set
        // the SDK will call.
        InKeSdkHostAPI.register(InkeInterface.inkeCallback, hostConfig);
    }


    /**
     * Caches the user so loginTrigger can resend the same values, then starts the SDK with
     * myContext.
     */
    public static void loginInke(final String oid, final String tok, final String nick, final String sex, final String portr) {
        openId = oid;
        accessToken = tok;
        nickName = nick;//昵称
        // sex must be a decimal integer string: "2" gives 2, while "" throws
        // NumberFormatException. The three fields above are already overwritten by then, and the
        // SDK is not started.
        userSex = Integer.parseInt(sex);
        userPortrait = portr; //头像地址

        InkeUserInfo usersInfo = new InkeUserInfo();
        usersInfo.openid = openId;
        usersInfo.token = accessToken;
        usersInfo.nickname = nickName;
        usersInfo.sex = userSex;
        usersInfo.portrait = userPortrait;
        InKeSdkHostAPI.start(myContext, usersInfo);
    }


    /**
     * Starts PayWaitView with the URL as its loadUrl extra. The intent is built from inkeContext,
     * but it is started from mActivity on the UI thread.
     */
    public static void openPayApp( final String payUrl ) {
        ((AppActivity)mActivity).runOnUiThread(   new Runnable() {
            @Override
            public void run() {
                Intent payIntent = new Intent(inkeContext, PayWaitView.class);
                payIntent.putExtra("loadUrl", payUrl);
                //用户开始支付，web支付界面
                mActivity.startActivity(payIntent);
            }
        });
    }


    //如果用户支付完成,回调
    public static void paySuccess() {
        Log.d(TAG, "dealPay");
        // Always reports success and always uses the prepayId cached by the latest payTrigger.
        InKeSdkHostAPI.dealPay(prepayId, true);
    }


    public static void updateUserAssets(final int amount ) {
        Log.v(TAG, "updateUserAssets");
        // The amount goes to InKeSdkHostAPI.setGold unchanged.
        InKeSdkHostAPI.setGold(amount);
    }


    public static void registerLuaCallFunc( int luaFunc ) {
        // The old Lua function is released before a new handle replaces it, so the bridge holds
        // only one handle at a time.
        if (gCallFuncHandler != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(gCallFuncHandler);
        }
        gCallFuncHandler = luaFunc;
    }


    /**
     * Runs on the Cocos2d-x GL thread. The handle is read when the runnable runs, not when it is
     * queued, so a message queued before registration is still delivered if a handle is registered
     * in between.
     */
    public static void postMsgToLua( final String message ) {
        ((AppActivity)myContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (gCallFuncHandler != -1) {
                    Log.v(TAG, "postMsgToLua");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(gCallFuncHandler, message);
                }
            }
        });
    }


    /**
     * orderInfo is a JSON string. PaySelectView reads title, balance, prodName, prodPrice, account
     * and event from it.
     */
    public static void openPaySelectView(final String orderInfo) {
        ((AppActivity)mActivity).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent payIntent = new Intent(inkeContext, PaySelectView.class);
                payIntent.putExtra("orderInfo", orderInfo);
                mActivity.startActivity(payIntent);
            }
        });
    }


    /**
     * Once the posted runnable has set loadingIntent, further calls do nothing until
     * closeLoadingLayer clears it.
     */
    public static void showLoadingLayer() {
        if (loadingIntent == null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingIntent = new Intent(inkeContext, LoadingActivity.class);
                    mActivity.startActivity(loadingIntent);
                }
            });
        }
    }


    /**
     * Clearing the flag lets the next showLoadingLayer open a new screen. Runs on the UI thread,
     * after a showLoadingLayer queued before it.
     */
    public static void closeLoadingLayer() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no loading screen was recorded, LoadingActivity.close is not called and
                // nothing changes.
                if (loadingIntent != null) {
                    LoadingActivity.close();
                    loadingIntent = null;
                }
            }
        });
    }

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that initializes this
     * class. The HTTP worker threads send their results here, and it forwards them to Lua.
     */
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String valueGet = data.getString("response");
            String valueType = data.getString("funcType");
            String valueResult = data.getString("result");

            Log.v(TAG, "请求结果:" + valueGet);

            JSONObject jAppData=new JSONObject();
            try {
                // For funcType LOGIN and a 200 reply with body ok, Lua receives
                // {"callfuncType":"LOGIN","result":"success","response":"ok"}.
                jAppData.put("callfuncType", valueType);
                jAppData.put("result",valueResult);
                jAppData.put("response",valueGet);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            InkeInterface.postMsgToLua(jAppData.toString());

        }
    };

    /**
     * The GET runs on a new thread and reports through handler. A malformed URL or an IOException
     * only prints a stack trace, and Lua gets no message for that funcType.
     */
    public static void sendHttpRequestGet(final String reqUrl, final String jsonHeader, final String funcType) {
        new Thread(new Runnable() {
            //创建线程
            @Override
            //重写run()方法
            public void run() {
                try {
                    URL url = new URL(reqUrl);

                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                    httpURLConnection.setRequestMethod("GET");
                    //使用GET方法
                    httpURLConnection.setConnectTimeout(5 * 1000);
                    //设置连接超时时间
                    httpURLConnection.setReadTimeout(5 * 1000);
                    //设置从主机读取数据超时
                    httpURLConnection.setUseCaches(false);
                    // These defaults are sent even on a GET. A jsonHeader entry with the same name
                    // replaces the default, because setRequestProperty overwrites earlier values.
                    httpURLConnection.setRequestProperty("Content-type", "application/json");
                    httpURLConnection.setRequestProperty("Charset", "UTF-8"); //设置头
                    // An empty jsonHeader skips parsing. Invalid JSON is logged and the request
                    // goes on, keeping any headers set before the error. getString turns
                    // non-string values into text, so {"X-Id":5} sends X-Id: 5.
                    if (!"".equals(jsonHeader)) {
                        try {
                            JSONObject headerObj = new JSONObject(jsonHeader);
                            Iterator<String> allkeys = headerObj.keys();
                            while (allkeys.hasNext()) {
                                String tmpKey = allkeys.next();
                                httpURLConnection.setRequestProperty(tmpKey, headerObj.getString(tmpKey));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    // This call sends the request and waits for the status, bounded by the 5 s
                    // connect timeout and then 5 s per read.
                    int responseCode = httpURLConnection.getResponseCode();
                    BufferedInputStream bin  = null;
                    String resType = "success";
                    // Only 200 counts as success; any other code reads the error stream (empty when
                    // the reply has no body) and reports "fail".
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        //连接成功
                        //当正确响应时处理数据
                        bin = new BufferedInputStream(httpURLConnection.getInputStream());
                    } else {
                        //连接失败
                        resType = "fail";
                        InputStream err = httpURLConnection.getErrorStream();
                        bin = new BufferedInputStream(err != null ? err : new ByteArrayInputStream(new byte[0]));
                    }

                    // Copies the body 1024 bytes at a time until end of stream. bos.toString
                    // decodes it with the platform default charset, which on Android is UTF-8.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte buff[] = new byte[1024];
                    for (int n = -1; (n = bin.read(buff)) != -1; ) {
                        bos.write(buff, 0, n);
                        bos.flush();
                    }
                    bos.close();
                    bin.close();
                    httpURLConnection.disconnect();

                    // The result goes through handler instead of calling postMsgToLua directly. A
                    // 404 with body x arrives as result "fail" and response x.
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("funcType", funcType);
                    data.putString("result", resType);
                    data.putString("response", bos.toString());
                    msg.setData(data);
                    InkeInterface.handler.sendMessage(msg);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Follows the same steps as sendHttpRequestGet, except that sendData is written as the request
     * body before the response code is read.
     */
    public static void sendHttpRequestPost(final String reqUrl, final String sendData, final String jsonHeader, final String funcType) {
        new Thread(new Runnable() {
            //创建线程
            @Override
            //重写run()方法
            public void run() {
                try {

                    URL url = new URL(reqUrl);

                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    //使用POST方法
                    httpURLConnection.setConnectTimeout(5 * 1000);
                    //设置连接超时时间
                    httpURLConnection.setReadTimeout(5 * 1000);
                    //设置从主机读取数据超时
                    httpURLConnection.setDoOutput(true);
                    //设置此方法,允许向服务器输出内容
                    httpURLConnection.setDoInput(true);

                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-type", "application/json");
                    httpURLConnection.setRequestProperty("Charset", "UTF-8"); //设置头
                    if (!"".equals(jsonHeader)) {
                        try {
                            JSONObject headerObj = new JSONObject(jsonHeader);
                            Iterator<String> allkeys = headerObj.keys();
                            while (allkeys.hasNext()) {
                                String tmpKey = allkeys.next();
                                httpURLConnection.setRequestProperty(tmpKey, headerObj.getString(tmpKey));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Opening the output stream connects, so every header must be set before this
                    // point; setRequestProperty after connecting throws IllegalStateException.
                    // sendData.getBytes uses the default charset.
                    DataOutputStream out = new DataOutputStream(httpURLConnection.getOutputStream());
                    //调用此方法就不必再使用httpURLConnection.connect()方法
                    out.write(sendData.getBytes());
                    out.flush();
                    out.close();
                    //写入请求的字符串


                    int responseCode = httpURLConnection.getResponseCode();
                    BufferedInputStream bin  = null;
                    String resType = "success";
                    // Like the GET branch, only 200 counts as success; other codes read the error
                    // stream, or an empty stream when there is none.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        //连接成功
                        //当正确响应时处理数据
                        bin = new BufferedInputStream(httpURLConnection.getInputStream());
                    } else {
                        //连接失败
                        resType = "fail";
                        InputStream err = httpURLConnection.getErrorStream();
                        bin = new BufferedInputStream(err != null ? err : new ByteArrayInputStream(new byte[0]));
                    }

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte buff[] = new byte[1024];
                    for (int n = -1; (n = bin.read(buff)) != -1; ) {
                        bos.write(buff, 0, n);
                        bos.flush();
                    }
                    bos.close();
                    bin.close();
                    httpURLConnection.disconnect();


                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("funcType", funcType);
                    data.putString("result", resType);
                    data.putString("response", bos.toString());
                    msg.setData(data);
                    InkeInterface.handler.sendMessage(msg);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

}
