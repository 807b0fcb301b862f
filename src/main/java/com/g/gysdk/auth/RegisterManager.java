/*
 * Registers the device with the server and sends the verification, token and log requests that
 * depend on that registration, using RuntimeInfo as shared state and HttpClient for transport.
 * Many entry points go through ensureRegistered, which runs the caller's success path at once when
 * a gyuid is stored and otherwise first posts a full register request. While listeners are
 * registered, readings from up to five motion sensors collect in sensorEvents. Those readings are
 * thinned and attached to the full register body. checkRegisterInterval picks one of three paths:
 * re-register, a cid-only mini register, or a 25-second retry timer. Verify entry points check the
 * elogin flag and a 32-character pn, rate-limit by stored timestamps, then post.
 */
package com.g.gysdk.auth;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.g.gysdk.CaptchaDialogManager;
import com.g.gysdk.CheckBuilder;
import com.g.gysdk.CheckCallBack;
import com.g.gysdk.CloudVerifyCallBack;
import com.g.gysdk.CloudVerifyHolder;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.GyCallBackDelegate;
import com.g.gysdk.PicCallBack;
import com.g.gysdk.PicCallBackDelegate;
import com.g.gysdk.app.cache.DeviceInfo;
import com.g.gysdk.app.collect.StatsManager;
import com.g.gysdk.h.callback.CheckCallback;
import com.g.gysdk.h.callback.JsonCallback;
import com.g.gysdk.h.callback.LogUploadCallBack;
import com.g.gysdk.h.callback.RegisterCallback;
import com.g.gysdk.h.callback.SmsVerifyCallback;
import com.g.gysdk.h.callback.TokenCallback;
import com.g.gysdk.h.callback.NonsenseCallback;
import com.g.gysdk.h.callback.TokenUploadCallBack;
import com.g.gysdk.h.callback.VerifyCodeCallback;
import com.g.gysdk.auth.request.BaseRequest;
import com.g.gysdk.auth.request.CheckRequest;
import com.g.gysdk.auth.request.CtTokenUploadRequest;
import com.g.gysdk.auth.request.LogUploadRequest;
import com.g.gysdk.auth.request.MenuKeyRequest;
import com.g.gysdk.auth.request.NonSenseCheckRequest;
import com.g.gysdk.auth.request.RegisterRequest;
import com.g.gysdk.auth.request.SmsVerifyRequest;
import com.g.gysdk.auth.request.TokenValidateRequest;
import com.g.gysdk.auth.request.VerifyRequest;
import com.g.gysdk.h.response.ResponseParser;
import com.g.gysdk.core.EventBusBridge;
import com.g.gysdk.core.Feedback;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.telecomauth.LogUploadManager;
import com.g.gysdk.database.ConfigManager;
import com.g.gysdk.did.DidCache;
import com.g.gysdk.did.request.RequestInfo;
import com.g.gysdk.http.ResponseCallBack;
import com.g.gysdk.net.HttpClient;
import com.g.gysdk.net.task.TaskExecutor;
import com.g.gysdk.oaid.DataEncoder;
import com.g.gysdk.oaid.DateUtils;
import com.g.gysdk.oaid.Logger;
import com.g.gysdk.token.TokenCache;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.g.gysdk.oaid.Logger.error;
import static com.g.gysdk.oaid.Logger.info;
import static com.g.gysdk.oaid.Logger.warn;

/**
 * Lazily created singleton. Its sensor buffer, retry timer and retry counter are instance state
 * shared by every caller of getInstance.
 */
public class RegisterManager {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile RegisterManager instance = null;
    /**
     * Taken from RuntimeInfo when the first instance is built, and replaceable through setContext.
     * Only requestTokenUpload and postVerify read it; other methods ask RuntimeInfo for the
     * context directly.
     */
    private static Context appContext;

    /**
     * The second null check inside the lock keeps two threads that both saw null from building two
     * instances.
     */
    public static RegisterManager getInstance() {
        if (instance == null) {
            synchronized (RegisterManager.class) {
                if (instance == null) {
                    appContext = RuntimeInfo.getAppContext();
                    instance = new RegisterManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by the Sensor type constant. Each array holds event objects with timestamp, accuracy
     * and values, capped at 20 by the listener. Nothing in this class removes entries, so once a
     * type holds 20 readings, later sensor sessions add none for it.
     */
    Map<Integer, JSONArray> sensorEvents = new ConcurrentHashMap<>();

    /**
     * A single listener instance serves every sensor type, so one unregisterListener call with it
     * stops all of them at once.
     */
    SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                int type = event.sensor.getType();
                // The first reading of a type creates its array. This must happen before the
                // length check below dereferences it.
                if (sensorEvents.get(type) == null) {
                    sensorEvents.put(type, new JSONArray());
                }
                // Drops readings past the twentieth for this type, so a register body carries at
                // most 20 per sensor before sampling.
                if (sensorEvents.get(type).length() >= 20) {
                    return;
                }
                JSONObject event_json = new JSONObject();
                event_json.put("timestamp", event.timestamp);
                event_json.put("accuracy", event.accuracy);
                JSONArray values_array = new JSONArray();
                // Copies every axis value the event carries, so the array length depends on the
                // sensor type.
                for (float f : event.values) {
                    values_array.put(f);
                }
                event_json.put("values", values_array);
                sensorEvents.get(type).put(event_json);
            } catch (Exception e) {
                warn(e);
            }
        }
    };

    /**
     * Thins a reading array to about five evenly spaced entries, except for accelerometer
     * readings, which are kept whole. For example, len 20 gives interval 4 and keeps indices 0, 4,
     * 8, 12 and 16. Len 11 gives interval 2 and keeps 6 entries. Any failure returns the input
     * unchanged.
     */
    private JSONArray sampleArray(JSONArray array, int type) {
        try {
            int len = array.length();
            JSONArray ret = null;
            if (len > 5 && type != Sensor.TYPE_ACCELEROMETER) {
                int interval = len / 5;
                // For lengths 6 to 9 the interval is 1, which would keep everything, so ret stays
                // null and the original array is returned.
                if (interval > 1) {
                    ret = new JSONArray();
                    for (int i = 0; i < len; i = i + interval) {
                        ret.put(array.get(i));
                    }
                }
            }
            if (ret != null) {
                return ret;
            }
        } catch (Exception e) {
            warn(e);
        }
        return array;
    }

    /**
     * Counts register attempts made by the retry timer. Nothing in this class resets it, so the
     * five-try limit spans every startRegisterTask call in the process.
     */
    private int retryCount = 0;
    /**
     * Non-null only while a retry task may be scheduled. stopRegisterTask cancels it and sets it
     * back to null.
     */
    private Timer registerTimer;

    /**
     * Runs on the HttpClient executor and does not go through ensureRegistered, so it sends
     * whatever gyuid is stored, even an empty one. Any throwable while building or posting is
     * reported as 10006 to the wrapped callback.
     */
    public void requestTokenUpload(final int operator, final JSONObject data, GyCallBack gyCallBack) {
        final GyCallBackDelegate callBack = new GyCallBackDelegate(gyCallBack);
        HttpClient.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseRequest baseRequest = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getRequestInfo(), RuntimeInfo.getSecret());
                    CtTokenUploadRequest ctTokenUploadRequest = CtTokenUploadRequest.create(RuntimeInfo.getGyUid(),
                            baseRequest, operator, data, DeviceInfo.getSimConfigForOperator(appContext));
                    HttpClient.getInstance().post("", "/v1/gy/ct_login/token_upload", ctTokenUploadRequest.toJson(), new TokenUploadCallBack(callBack));
                } catch (Throwable e) {
                    error(e);
                    if (callBack != null) {
                        callBack.notifyFailed(10006, "");
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless one of the two RuntimeInfo sensor flags is set. Sensors the device lacks
     * are skipped because getDefaultSensor returns null for them. Every sensor gets the same rate
     * argument.
     */
    private void registerSensors(SensorManager sm, int rate) {
        try {
            if (RuntimeInfo.isSensorEnabled() || RuntimeInfo.isSensorAllowed()) {
                info("", "registerSensor");
                if (sm.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null) {
                    sm.registerListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                            rate);
                }
                if (sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
                    sm.registerListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                            rate);
                }
                if (sm.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
                    sm.registerListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_GRAVITY),
                            rate);
                }
                if (sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null) {
                    sm.registerListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                            rate);
                }
                if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
                    sm.registerListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            rate);
                }
            }
        } catch (Exception e) {
            warn(e);
        }

    }

    /**
     * Posts from whatever thread calls it. The CheckCallback wrapper is what delivers the server
     * result to the caller's callback.
     */
    private void postCheckRequest(final String url, CheckRequest body, final GyCallBack callback) {
        HttpClient.getInstance().post("", url, body.toJson(), new CheckCallback(callback));
    }


    /**
     * Sends the feedback code before leaving the calling thread. An exception while building the
     * request becomes 10006. The activity is handed to NonsenseCallback together with the
     * delegate.
     */
    private void postNonSenseVerify(final String pn, final String type, final String cid, final Activity activity, final PicCallBackDelegate callBack) {
        Feedback.sendFeedback("10200");
        HttpClient.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseRequest baseRequest = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getRequestInfo(), RuntimeInfo.getSecret());
                    NonSenseCheckRequest verifyRequest = NonSenseCheckRequest.create(pn, type, cid, "", "", RuntimeInfo.getGyUid(), baseRequest);
                    info("", "start create postNonsenseVerify body");
                    HttpClient.getInstance().post("", "/v2/gy/non_sense_captcha/check", verifyRequest.toJson(), new NonsenseCallback(activity, callBack));
                } catch (Exception e) {
                    info("", e.toString());
                    callBack.notifyFailed(10006, "");
                }
            }
        });

    }

    /**
     * The loading dialog is shown before registration, so it stays visible while a register
     * request may still be running.
     */
    private void createNonVerify(final String pn, final String type, final String cid, final Activity activity, boolean show_dialog, final PicCallBackDelegate callBack) {
        info("", "create non verify");
        if (show_dialog) {
            callBack.getDialogManager().showLoadingDialog(activity);
        }
        // The adapter sends registration failure to the same delegate; only success continues to
        // the check request.
        ensureRegistered(new CallBackAdapter(callBack) {
            @Override
            public void onSuccess(GYResponse response) {
                postNonSenseVerify(pn, type, cid, activity, callBack);
            }
        });
    }

    /**
     * Same shape as createSmsVerify: register if needed, then startVerify on success.
     */
    private void createVerify(final String pn, final String type, final String cid, final CloudVerifyHolder callBack) {
        info("", "create verify");
        ensureRegistered(new CallBackAdapter(callBack) {
            @Override
            public void onSuccess(GYResponse response) {
                startVerify(pn, type, cid, callBack);
            }
        });
    }

    private void createSmsVerify(final String pn, final String type, final String smsCode, final GyCallBackDelegate callBack) {
        info("", "create sms verify");
        ensureRegistered(new CallBackAdapter(callBack) {
            @Override
            public void onSuccess(GYResponse response) {
                postSmsVerify(pn, type, smsCode, callBack);
            }
        });
    }


    /**
     * Checks run in order: elogin flag first (10002), then pn must be non-empty and exactly 32
     * characters (10003). An 11-digit number fails with 10003. A null delegate still gets false
     * back, but no notification.
     */
    private boolean checkPrecondition(String pn, GyCallBackDelegate delegate) {
        if (!RuntimeInfo.isElogInFlagSet()) {
            if (delegate != null) {
                delegate.notifyFailed(10002, "");
            }
            return false;
        }

        if (TextUtils.isEmpty(pn) || pn.length() != 32) {
            if (delegate != null) {
                delegate.notifyFailed(10003, "");
            }
            return false;
        }
        return true;
    }


    /**
     * Registers the sensor listeners first, then schedules their removal `after` milliseconds
     * later on a new Timer thread. If neither sensor flag is set, no listener is added and the
     * unregister call has nothing to remove.
     */
    public void stopSensorsDelayed(int after) {
        try {
            final SensorManager sm = (SensorManager) RuntimeInfo.getAppContext().getSystemService(Context.SENSOR_SERVICE);
            registerSensors(sm, 3);

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (sm != null) {
                        sm.unregisterListener(sensorListener);
                    }
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, after);
        } catch (Exception e) {
            info("", e.toString());
        }
    }

    /**
     * With a gyuid already stored, onSuccess(null) runs synchronously on the caller's thread.
     * Otherwise a full register runs on TaskExecutor, and the callback travels inside
     * RegisterCallback. The success path can therefore run on either thread and must accept a null
     * response.
     */
    private void ensureRegistered(final GyCallBack callback) {
        if (TextUtils.isEmpty(RuntimeInfo.getGyUid())) {
            info("", "current gyuid is empty,need register ");
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    requestRegister(new RegisterCallback(callback));
                }
            });
        } else {
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * Without a gyuid, this sends the lite register first and, on success, schedules the full
     * register two seconds later. With a gyuid, it goes straight to the delayed full register. The
     * lite path passes cb only the response; the scheduled full register gets a null callback.
     */
    private void register(final ResponseCallBack cb) {
        try {
            info("", "create register");
            SensorManager sm = (SensorManager) RuntimeInfo.getAppContext().getSystemService(Context.SENSOR_SERVICE);
            if (TextUtils.isEmpty(RuntimeInfo.getGyUid())) {
                registerSensors(sm, 2);
                requestLiteRegister(new ResponseCallBack() {
                    @Override
                    public void onFailure(int code) {
                        if (cb != null) {
                            cb.onFailure(code);
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        if (cb != null) {
                            cb.onException(e);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        ResponseParser parser = ResponseParser.parse(response);
                        // These three result codes count as success. Any other result is only
                        // logged and cb is not told. Code 40004 also posts an event and stops the
                        // retry timer so no further attempts run.
                        if (parser.getResult() == 29001 || parser.getResult() == 29002 || parser.getResult() == 10000) {
                            if (cb != null) {
                                cb.onResponse(response);
                            }
                            // The full register starts its own sensor session; the listener
                            // removed below is registered again there.
                            registerDelayed(null);
                            refreshEloginKey();
                        } else {
                            warn("register failed");
                            if (parser.getResult() == 40004) {
                                EventBusBridge.getInstance().postEvent(40004, "应用无效，应用不存在");
                                stopRegisterTask();
                            }
                        }
                    }

                });

                // Runs as soon as requestLiteRegister returns, ending the sensor session that
                // started above.
                if (sm != null) {
                    sm.unregisterListener(sensorListener);
                }

            } else {
                registerDelayed(cb);
            }
        } catch (Exception e) {
            error(e);
        }

    }

    /**
     * Arguments are passed on positionally, so cid lands in postVerify's smsCode parameter and "0"
     * becomes the subType. Any throwable is turned into 10006.
     */
    private void startVerify(final String pn, final String type, final String cid, final CloudVerifyHolder callBack) {
        HttpClient.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    postVerify(pn, type, cid, "0", callBack);
                } catch (Throwable e) {
                    error(e);
                    if (callBack != null) {
                        callBack.notifyFailed(10006, "");
                    }
                }
            }
        });
    }


    /**
     * The cached token is cleared before the new request is built, so a stale token cannot outlive
     * a fresh SMS verification. retryVerifyWithCache reaches this with a null callBack.
     */
    private void postSmsVerify(final String pn, final String type,
                               final String smsCode, final GyCallBackDelegate callBack) {
        HttpClient.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TokenCache.clear();
                BaseRequest baseRequest = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getRequestInfo(), RuntimeInfo.getSecret());
                SmsVerifyRequest smsVerifyRequest = SmsVerifyRequest.create(type,
                        smsCode, RuntimeInfo.getGyUid(), pn, baseRequest);

                HttpClient.getInstance().post("", "/v2/gy/sms_verify",
                        smsVerifyRequest.toJson(), new SmsVerifyCallback(type, callBack));
            }
        });
    }

    /**
     * The client id is stored before anything else. The captcha is posted to the UI thread because
     * ensureRegistered may report success from a TaskExecutor thread.
     */
    public void startPicVerify(Activity activity, String clientid, boolean showDialog, PicCallBack dataBack) {
        RuntimeInfo.setClientId(clientid);
        info("", "create pic verify");
        final CaptchaDialogManager manager = new CaptchaDialogManager();
        final PicCallBackDelegate delegate = new PicCallBackDelegate(dataBack, showDialog, manager);
        if (showDialog) {
            manager.showLoadingDialog(activity);
        }
        ensureRegistered(new CallBackAdapter(delegate) {
            @Override
            public void onSuccess(GYResponse response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        manager.showCaptcha(activity, delegate);
                    }
                });
            }
        });
    }

    /**
     * Only this class's static context changes; RuntimeInfo.getAppContext, used by most methods
     * here, is unaffected.
     */
    public void setContext(Context context) {
        try {
            RegisterManager.appContext = context;
        } catch (Throwable e) {
            error(e.toString());
        }
    }

    /**
     * Adapts the older CheckCallBack type to GyCallBack and forwards both outcomes when the
     * callback is non-null.
     */
    @Deprecated
    public void checkLoginLegacy(CheckBuilder builder, final CheckCallBack callback) {
        checkLogin(builder, new GyCallBack() {

            @Override
            public void onSuccess(GYResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailed(GYResponse response) {
                if (callback != null) {
                    callback.onFailed(response);
                }
            }

        });
    }

    /**
     * The check body is built inside onSuccess, so it uses the gyuid that registration has just
     * stored. Exceptions thrown by the caller's onFailed are caught and printed so they do not
     * escape into the register flow.
     */
    public void checkLogin(CheckBuilder builder, final GyCallBack callback) {
        ensureRegistered(new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                final CheckRequest checkRequest = CheckRequest.create(RuntimeInfo.getGyUid(), builder);
                postCheckRequest("/v1/af/check/login", checkRequest, callback);
            }

            @Override
            public void onFailed(GYResponse response) {
                if (callback != null) {
                    try {
                        callback.onFailed(response);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Unlike most requests here, this does not register first. Without a stored gyuid it fails at
     * once with 10002 on the caller's thread. Otherwise TokenCallback handles the server reply.
     */
    public void getMenuKey(GyCallBack callBack) {
        final GyCallBackDelegate delegate = new GyCallBackDelegate(callBack);
        if (!TextUtils.isEmpty(RuntimeInfo.getGyUid())) {
            HttpClient.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseRequest baseRequest = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getRequestInfo(), RuntimeInfo.getSecret());
                        MenuKeyRequest menuKeyRequest = MenuKeyRequest.create(RuntimeInfo.getGyUid(), baseRequest);

                        HttpClient.getInstance().post("", "/v1/gy/ct_login/get_menukey",
                                menuKeyRequest.toJson(), new TokenCallback(delegate));
                    } catch (Throwable e) {
                        error(e);
                        delegate.notifyFailed(10006, "");
                    }
                }
            });
        } else {
            delegate.notifyFailed(10002, "");
        }
    }


    /**
     * Gathers sensor readings for two seconds, then removes the listener and sends the full
     * register, so that window's readings are in the body. When both sensor flags are off,
     * StatsManager is started instead. Each call creates its own Timer.
     */
    private void registerDelayed(final ResponseCallBack cb) {
        try {

            final SensorManager sm = (SensorManager) RuntimeInfo.getAppContext().getSystemService(Context.SENSOR_SERVICE);
            registerSensors(sm, 3);

            if (!RuntimeInfo.isSensorEnabled() && !RuntimeInfo.isSensorAllowed()) {
                StatsManager.getInstance().start(RuntimeInfo.getAppContext(), null);
            }

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (sm != null) {
                        sm.unregisterListener(sensorListener);
                    }
                    requestRegister(cb);
                }
            };
            Timer timer = new Timer();
            long delay = 2000;

            timer.schedule(task, delay);

        } catch (Exception e) {
            error(e);
        }

    }

    /**
     * Runs on the caller's thread. It sends a register body without sensor events, and its
     * RequestInfo reports empty extras. registerCid uses it to tell the server about a changed
     * cid.
     */
    public void requestMiniRegister(final ResponseCallBack callback) {
        try {
            info("", "request mini register");
            BaseRequest baseRequest = new BaseRequest();
            baseRequest.setAppId(RuntimeInfo.getAppId());
            baseRequest.setCid(RuntimeInfo.getCid());
            baseRequest.setSecret(RuntimeInfo.getSecret());
            RequestInfo info = new RequestInfo() {
                @Override
                public JSONObject getExtras() {
                    return new JSONObject();
                }
            };
            baseRequest.setRequestInfo(info);
            RegisterRequest registerRequest = RegisterRequest.create(RuntimeInfo.getGyUid(), baseRequest, RuntimeInfo.getOrCreateRegisterId());
            HttpClient.getInstance().post("", "/v2/gy/register", registerRequest.toJson(), callback);
        } catch (Exception e) {
            error(e);
        }
    }

    /**
     * 请求注册
     */
    private void requestRegister(final ResponseCallBack cb) {
        // Builds the full register body: the base request plus the level-1 device id and root
        // flag, the sampled sensor events and the runtime field. Any exception while building is
        // passed to cb.onException, if cb is non-null, instead of being rethrown.
        try {
            info("", "request register");
            warn("start create requestRegister info");
            Feedback.sendFeedback("10100");
            BaseRequest baseRequest = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(),
                    RuntimeInfo.getRequestInfo(), RuntimeInfo.getSecret(), DeviceInfo.getDeviceIdLevel1(RuntimeInfo.getAppContext()), DeviceInfo.isDeviceRooted(), null);
            JSONArray eventArray = new JSONArray();
            // Each sensor type becomes one object with its type constant and its array, thinned by
            // sampleArray.
            for (Integer type : sensorEvents.keySet()) {
                JSONObject event = new JSONObject();
                event.put("type", type);
                event.put("event", sampleArray(sensorEvents.get(type), type));
                eventArray.put(event);
            }
            baseRequest.setEvents(eventArray);
            RegisterRequest registerRequest = RegisterRequest.create(RuntimeInfo.getGyUid(), baseRequest, RuntimeInfo.getOrCreateRegisterId());
            registerRequest.setRuntime(RuntimeInfo.runtime);
            HttpClient.getInstance().post("", "/v2/gy/register", registerRequest.toJson(), cb);
        } catch (Exception e) {
            error(e);
            if (cb != null) {
                cb.onException(e);
            }
        }
    }

    /**
     * 请求注册
     */
    private void requestLiteRegister(final ResponseCallBack cb) {
        // Works on the object returned by clone() and clears its body, events, extras and
        // signature before attaching it, so the lite body carries less than the full one. A
        // failure is passed to cb.onException.
        try {
            info("", "request lite register");
            Feedback.sendFeedback("10100");
            BaseRequest baseRequest = new BaseRequest();
            baseRequest.setAppId(RuntimeInfo.getAppId());
            baseRequest.setCid(RuntimeInfo.getCid());
            baseRequest.setSecret(RuntimeInfo.getSecret());
            RequestInfo requestInfo = (RequestInfo) RuntimeInfo.getRequestInfo().clone();
            requestInfo.setBody(null);
            requestInfo.setEventArray(null);
            requestInfo.setEventObject(null);
            requestInfo.setExtraArray(null);
            requestInfo.setExtraObject(null);
            requestInfo.setSignature(null);
            baseRequest.setRequestInfo(requestInfo);
            RegisterRequest registerRequest = RegisterRequest.create(RuntimeInfo.getGyUid(),
                    baseRequest, RuntimeInfo.getOrCreateRegisterId());
            HttpClient.getInstance().post("", "/v2/gy/register", registerRequest.toJson(), cb);
        } catch (Exception e) {
            error(e);
            if (cb != null) {
                cb.onException(e);
            }
        }
    }


    /**
     * Does nothing unless RuntimeInfo reports the elogin key as expired. The empty callbacks
     * ignore the result; TokenCallback inside getMenuKey handles the reply.
     */
    private void refreshEloginKey() {
        info("", "last get elogin key time:" + RuntimeInfo.getElogKeyLastTime());
        info("", "isNeedRefreshEloginKey:" + RuntimeInfo.isElogKeyExpired());
        if (RuntimeInfo.isElogKeyExpired()) {
            getMenuKey(new GyCallBack() {

                @Override
                public void onSuccess(GYResponse response) {

                }

                @Override
                public void onFailed(GYResponse response) {

                }

            });
        }
    }

    /**
     * Reuses an existing timer, otherwise creates one. The task fires immediately and then every
     * 25 seconds.
     */
    private void startRegisterTask() {
        try {
            if (registerTimer == null) {
                registerTimer = new Timer();
            }

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        warn("register reconnect:" + retryCount + "    &  retry_max:5");
                        // Example: while no gyuid arrives, ticks one to five call register and
                        // raise retryCount from 0 to 5. The sixth tick stops the timer. If a gyuid
                        // has appeared, the register time is recorded before stopping.
                        if (retryCount < 5 && TextUtils.isEmpty(RuntimeInfo.getGyUid())) {
                            register(new RegisterCallback());
                            retryCount++;
                        } else {
                            if (!TextUtils.isEmpty(RuntimeInfo.getGyUid())) {
                                RuntimeInfo.setLastRegisterTime(System.currentTimeMillis());
                            }
                            stopRegisterTask();
                        }
                    } catch (Exception e) {
                        error(e.getMessage());
                    }
                }
            };

            registerTimer.schedule(task, 0, 25 * 1000);
            info("", "start register task");
        } catch (Exception e) {
            error(e);
        }
    }

    /**
     * A cancelled Timer cannot schedule new tasks, so the field is cleared and startRegisterTask
     * builds a new Timer next time.
     */
    private void stopRegisterTask() {
        if (registerTimer != null) {
            info("", "stop register task");
            registerTimer.cancel();
            registerTimer = null;
        }
    }

    /**
     * Posts synchronously on the executor thread. Success requires the reply's errcode to equal
     * "success"; a parse error or network throwable leads to onFailed(null). callback is used
     * without a null check, so it must be non-null.
     */
    public void postGyps(final String body, final GyCallBack callback) {
        HttpClient.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = HttpClient.getInstance().postSync("", "/gylogcenter/json/gyps/v1/type2", body, null, HttpClient.getInstance().getConfig());
                    if ("success".equals(new JSONObject(response).getString("errcode"))) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(null);
                    }
                } catch (Throwable t) {
                    error(t);
                    callback.onFailed(null);
                }
            }
        });
    }

    /**
     * Checks the preconditions first. An empty type then fails with 10005. Every branch shown
     * leaves smsCode empty before createSmsVerify.
     */
    public void verifySms(final String pn, final String type, GyCallBack callback) {
        info("", String.format(Locale.getDefault(), "sms verify pn = %s,type = %s", pn, type));
        GyCallBackDelegate delegate = new GyCallBackDelegate(callback);
        if (!checkPrecondition(pn, delegate)) {
            return;
        }
        String smsCode = "";
        if (TextUtils.isEmpty(type)) {
            delegate.notifyFailed(10005, "");
            return;
        } else {
            String key = RuntimeInfo.getSmsTemplateKey();
            if (!TextUtils.isEmpty(key) && key.equals(type)) {
                smsCode = "";
            }
        }
        createSmsVerify(pn, type, smsCode, delegate);
    }

    /**
     * Registers first, then posts the operator, number, pt and token on the executor. A failure
     * while building or posting becomes 10006, and JsonCallback delivers the server reply.
     */
    public void validateToken(final String token, final String pn, final String pt, final int operator, GyCallBack callback) {
        final GyCallBackDelegate delegate = new GyCallBackDelegate(callback);
        ensureRegistered(new CallBackAdapter(delegate) {
            @Override
            public void onSuccess(GYResponse response) {
                HttpClient.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BaseRequest baseRequest = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getRequestInfo(), RuntimeInfo.getSecret());

                            TokenValidateRequest verifyRequest = TokenValidateRequest.create(RuntimeInfo.getGyUid(), baseRequest, operator, pn, pt, token);
                            HttpClient.getInstance().post("", "/v1/gy/ct_login/token_validate", verifyRequest.toJson(), new JsonCallback(delegate));
                        } catch (Throwable e) {
                            error(e);
                            delegate.notifyFailed(10006, "");
                        }
                    }
                });
            }
        });
    }

    /**
     * The delegate is built before the checks so precondition failures reach the caller. The
     * client id is stored only after the checks pass.
     */
    public void verifyPic(String pn, String type, String cid, Activity activity, boolean show_dialog, PicCallBack dataBack) {
        CaptchaDialogManager camanager = new CaptchaDialogManager();
        final PicCallBackDelegate callBackDelegate = new PicCallBackDelegate(dataBack, show_dialog, camanager);
        if (!checkPrecondition(pn, callBackDelegate)) {
            return;
        }
        RuntimeInfo.setClientId(cid);
        createNonVerify(pn, type, cid, activity, show_dialog, callBackDelegate);
    }

    /**
     * Validation order: elogin flag, pn length, empty type (10004), then a missing cid for any
     * type other than CLOUD (10009). Only after that is the retry timer stopped and pn, type and
     * cid stored in RuntimeInfo.
     */
    public void verify(String pn, String type, String cid, CloudVerifyCallBack cloudCallBack) {
        info("", "verify");
        info("", String.format(Locale.getDefault(), "start verify pn = %s,type = %s", pn, type));
        final CloudVerifyHolder cloudDelegate = new CloudVerifyHolder(cloudCallBack);
        if (!checkPrecondition(pn, cloudDelegate)) {
            return;
        }

        if (TextUtils.isEmpty(type)) {
            cloudDelegate.notifyFailed(10004, "验证类型为空");
            return;
        }

        if (!type.equals(GYManager.VerifyType.CLOUD.value()) && TextUtils.isEmpty(cid)) {
            cloudDelegate.notifyFailed(10009, "短信类型为空");
            return;
        }

        stopRegisterTask();

        RuntimeInfo.setPn(pn);
        RuntimeInfo.setVerifyType(type);
        RuntimeInfo.setVerifyCid(cid);

        // A false result here, the daily request allowance, fails with 10011 before any interval
        // check.
        if (RuntimeInfo.isAllowVerifyRequest()) {
            info("", "enable verify");
            if (type.equals(GYManager.VerifyType.SMS.value())) {
                info("", "sms interval = " + (System.currentTimeMillis() - RuntimeInfo.getVerifySmsLastRequestTime()));
                // SMS and other types keep separate timestamps but share the same minimum interval
                // in seconds. With an interval of 60, a second SMS call 30 seconds later gets
                // 10010. abs() also treats a clock set backwards as elapsed time.
                if (Math.abs(System.currentTimeMillis() - RuntimeInfo.getVerifySmsLastRequestTime()) > RuntimeInfo.getVerifyBiIntervalMin() * 1000L) {
                    // The timestamp and count are updated before the request is sent, so a request
                    // that later fails still uses up the interval and one request of the
                    // allowance.
                    RuntimeInfo.setVerifySmsLastRequestTime(System.currentTimeMillis());
                    RuntimeInfo.incrementVerifyRequestCount();
                    createVerify(pn, type, cid, cloudDelegate);
                } else {
                    cloudDelegate.notifyFailed(10010, "请求过快，请稍后再试");
                }
            } else {
                info("", "bi interval = " + (System.currentTimeMillis() - RuntimeInfo.getVerifyBiLastRequestTime()));
                if (Math.abs(System.currentTimeMillis() - RuntimeInfo.getVerifyBiLastRequestTime()) > RuntimeInfo.getVerifyBiIntervalMin() * 1000L) {
                    RuntimeInfo.setVerifyBiLastRequestTime(System.currentTimeMillis());
                    RuntimeInfo.incrementVerifyRequestCount();
                    createVerify(pn, type, cid, cloudDelegate);
                } else {
                    cloudDelegate.notifyFailed(10010, "请求过快，请稍后再试");
                }
            }
        } else {
            info("", String.format(Locale.getDefault(), "start verify pn = %s,type = %s", pn, type));
            cloudDelegate.notifyFailed(10011, "今日验证次数超限");
        }
    }

    /**
     * Runs on the thread that calls it; startVerify calls it on the executor. An exception while
     * building extras is only logged, and the request is still sent with whatever fields were
     * added. For non-CLOUD types, the cached token is dropped, the holder is saved in TokenCache
     * and the phone key is cleared before posting.
     */
    public void postVerify(String pn, String type, String smsCode, String subType, CloudVerifyHolder callBack) {
        Feedback.sendFeedback("10200");

        BaseRequest baseRequest = BaseRequest.create(RuntimeInfo.getAppId(), RuntimeInfo.getCid(), RuntimeInfo.getRequestInfo(), RuntimeInfo.getSecret());
        boolean is_root = DeviceInfo.isDeviceRooted();

        JSONObject extraObject = new JSONObject();
        try {
            extraObject.put("subType", subType);
            extraObject.put("", is_root);
            extraObject.put("", DataEncoder.encode(DeviceInfo.getLocalIpAddress().replaceAll("", "")));
            extraObject.put("", DidCache.getInstance(RuntimeInfo.getAppContext()).getDeviceInfo().getDid());
        } catch (Exception e) {
            info("", e.toString());
        }
        VerifyRequest verifyRequest = VerifyRequest.create(type, pn, baseRequest, "0086", RuntimeInfo.getGyUid(), smsCode, extraObject);
        if (!type.equals(GYManager.VerifyType.CLOUD.value())) {
            TokenCache.getInstance(appContext).remove(Logger.CACHE_KEY);
            TokenCache.save(callBack);
            RuntimeInfo.setPhoneKey("");
        }

        info("", "start create postVerify body");
        // This endpoint is sent toRequestBody() rather than toJson(), unlike the other posts here.
        HttpClient.getInstance().post("", "/v2/gy/verify", verifyRequest.toRequestBody(), new VerifyCodeCallback(callBack));
    }

    /**
     * With a gyuid: if more than the configured interval in seconds has passed, the register time
     * is updated, a register runs and cached logs are uploaded; otherwise only the cid check runs.
     * The elogin key is refreshed in both cases. Example: interval 3600 and last register two
     * hours ago triggers register. Without a gyuid, the retry timer starts.
     */
    public void checkRegisterInterval() {
        try {
            info("", "register");
            long currentTime = System.currentTimeMillis();

            if (!TextUtils.isEmpty(RuntimeInfo.getGyUid())) {

                info("", "start check interval:" + (currentTime - RuntimeInfo.getLastRegisterTime()));
                info("", "default interval:" + RuntimeInfo.getRegisterInterval());

                if (Math.abs(currentTime - RuntimeInfo.getLastRegisterTime()) > RuntimeInfo.getRegisterInterval() * 1000L) {
                    RuntimeInfo.setLastRegisterTime(currentTime);
                    register(new RegisterCallback());
                    uploadCachedLogs();
                } else {
                    registerCid();
                }
                refreshEloginKey();
            } else {
                startRegisterTask();
            }
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

    /**
     * Same adapter as checkLoginLegacy, but for the register check.
     */
    @Deprecated
    public void checkRegisterLegacy(CheckBuilder builder, final CheckCallBack callback) {
        checkRegister(builder, new GyCallBack() {

            @Override
            public void onSuccess(GYResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailed(GYResponse response) {
                if (callback != null) {
                    callback.onFailed(response);
                }
            }

        });
    }

    /**
     * Same flow as checkLogin, posting to the register check endpoint.
     */
    public void checkRegister(CheckBuilder builder, final GyCallBack callback) {
        ensureRegistered(new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                final CheckRequest checkRequest = CheckRequest.create(RuntimeInfo.getGyUid(), builder);
                postCheckRequest("/v1/af/check/register", checkRequest, callback);
            }

            @Override
            public void onFailed(GYResponse response) {
                if (callback != null) {
                    try {
                        callback.onFailed(response);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends a mini register only when the current cid is non-empty and differs from the last one
     * stored. A daily counter in ConfigManager limits this to 20 per day.
     */
    public void registerCid() {
        info("", "registerCid");
        String previous = ConfigManager.getInstance().getDao().getString("sdk.gy.registerid.cid", "");
        String current = RuntimeInfo.getCid();
        warn("read getui cid:" + current + "" + previous);

        if (!TextUtils.isEmpty(current) && !previous.equals(current)) {

            String lastDate = ConfigManager.getInstance().getDao().getString("sdk.gy.registerid.today.date", "");
            String today = DateUtils.today();
            boolean sameDay = today.equals(lastDate);
            int count = 0;
            // On the same day, the stored count is read and checked against 20. On a new day, the
            // date is stored and count starts at 0, so the first request of the day writes 1.
            if (sameDay) {
                count = ConfigManager.getInstance().getDao().getInt("sdk.gy.registerid.count", 0);
                if (count >= 20) {
                    return;
                }
            } else {
                ConfigManager.getInstance().getDao().store("sdk.gy.registerid.today.date", DateUtils.today());
            }
            // The cid and count are stored right after the request is issued, without waiting for
            // the response, so a failed request still counts and its cid is not retried.
            requestMiniRegister(new RegisterCallback());
            ConfigManager.getInstance().getDao().store("sdk.gy.registerid.cid", current);
            ConfigManager.getInstance().getDao().putInt("sdk.gy.registerid.count", ++count);
        }
    }

    /**
     * Resends an SMS verify from stored state, with the template key as the type and no callback.
     * It runs only when gyuid, pn and template key are all non-empty; otherwise the values are
     * just logged.
     */
    public void retryVerifyWithCache() {
        if (!TextUtils.isEmpty(RuntimeInfo.getGyUid()) &&
                !TextUtils.isEmpty(RuntimeInfo.getPn()) && !TextUtils.isEmpty(RuntimeInfo.getSmsTemplateKey())) {
            createSmsVerify(RuntimeInfo.getPn(), RuntimeInfo.getSmsTemplateKey(), "", null);
        } else {
            warn("GYRuntimeInfo.getPn()-->" + RuntimeInfo.getPn());
            warn("GYRuntimeInfo.getSmsCodeFromBroadcast()-->" + RuntimeInfo.getSmsTemplateKey());
        }
    }

    /**
     * Moves the pending-log upload onto the HttpClient executor. The catch covers only scheduling
     * the task, not errors inside it.
     */
    public void checkLocalLogs() {
        try {
            HttpClient.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    info("", "开始检查本地日志");
                    LogUploadManager.uploadPendingLogs();
                }
            });
        } catch (Throwable e) {
            error(e);
        }
    }

    /**
     * Runs only after registration succeeds; registration failure is ignored. Every stored entry
     * must parse as a JSON object, because one bad entry throws and skips the whole upload. An
     * empty or null list sends nothing.
     */
    public void uploadCachedLogs() {
        ensureRegistered(new GyCallBack() {

            @Override
            public void onSuccess(GYResponse response) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    List<String> lists = ConfigManager.getInstance().getLogDao().queryValues();
                    if (lists != null && !lists.isEmpty()) {
                        info("", "lists:" + lists.toString());
                        for (String entry : lists) {
                            jsonArray.put(new JSONObject(entry));
                        }
                        LogUploadRequest logRequest = LogUploadRequest.create(RuntimeInfo.getGyUid(), jsonArray);
                        HttpClient.getInstance().post("", "/v2/gy/log", logRequest.toJson(), new LogUploadCallBack());
                    }
                } catch (Exception e) {
                    warn(e.toString());
                }
            }

            @Override
            public void onFailed(GYResponse response) {

            }
        });
    }

    /**
     * Builds the same sampled event array that requestRegister sends and returns it as a string,
     * or "" if building fails.
     */
    public String buildSensorJson() {
        try {
            JSONArray eventArray = new JSONArray();
            for (Integer type : sensorEvents.keySet()) {
                JSONObject event = new JSONObject();
                event.put("type", type);
                event.put("event", sampleArray(sensorEvents.get(type), type));
                eventArray.put(event);
            }
            return eventArray.toString();
        } catch (Exception e) {
            info("", e.toString());
        }
        return "";
    }

    /**
     * Subclasses supply onSuccess. Registration failure goes to the wrapped delegate, and a null
     * delegate makes failure a no-op. PicCallBackDelegate and CloudVerifyHolder are passed here
     * too, so they must be GyCallBackDelegate subtypes.
     */
    static abstract class CallBackAdapter implements GyCallBack {
        private GyCallBackDelegate delegate;

        public CallBackAdapter(GyCallBackDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onFailed(GYResponse response) {
            if (delegate != null) {
                delegate.onFailed(response);
            }
        }
    }

}
