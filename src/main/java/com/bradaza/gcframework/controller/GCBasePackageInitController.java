/*
 * Runs SDK startup, refusing a second call once the global init flag is set. It makes sure the SDK
 * directory exists, stores the caller's JSON, creates a fresh session id, then sends the common
 * params plus package name and game version to the init endpoint. On a reply, the sdk config
 * section becomes the global config bean, is cached in shared preferences, may switch on file
 * logging, and an activation report is sent. A failed request and a successful one both set the
 * init flag and call the caller's onSuccess on the UI thread; only the message key differs.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.api.InitApi;
import com.bradaza.gcframework.bean.GCSdkConfigBean;
import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ConfigConstants;
import com.bradaza.gcframework.config.ConfigKey;
import com.bradaza.gcframework.config.ConfigManager;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.helper.ErrorReporter;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.helper.IdHelper;
import com.bradaza.gcframework.utils.AppUtil;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.HashUtil;
import com.bradaza.gcframework.utils.ResultBuilder;
import com.bradaza.gcframework.utils.SpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;

/**
 * 初始化。
 */
public class GCBasePackageInitController extends GCBaseController {
    /**
     * Caller's init parameters, kept so executeBaseInit can read them. They must include a string
     * "gameVersion", or building the request throws.
     */
    private JsonObject initJsonObject = null;
    private boolean isShowSplash = false;

    /**
     * 快速接入 - 游戏初始化
     *
     * @param extJsonObject       初始化参数
     * @param gcInterfaceCallback 回调
     */
    public void init(JsonObject extJsonObject, GCInterfaceCallback gcInterfaceCallback) {

        //判断是否初始化了
        if (GCGlobalConfig.getInstance().getIsInitStatus()) {
            // The failure text joins two config messages; returning here leaves the session id and
            // stored config untouched.
            gcInterfaceCallback.onFailed(ResultBuilder.build(ResultCode.INIT_REPEAT_ERROR, ConfigManager.getInstance().getValue(ConfigKey.INIT_REPEAT) + ConfigManager.getInstance().getValue(ConfigKey.INIT_REPEAT_HINT)));
            return;
        }
        // The directory is made before any request so it exists from the start; mkdirs also
        // creates missing parent directories.
        File cacheDir = new File(ConfigConstants.SDK_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // Must be set before executeChannelInit, because executeBaseInit reads gameVersion from
        // this field.
        initJsonObject = extJsonObject;

        executeChannelInit(gcInterfaceCallback);
    }


    private void executeChannelInit(final GCInterfaceCallback gcInterfaceCallback) {
        // Hashes the device unique id, an underscore and the current milliseconds, so every init
        // yields a new session id even on the same device. For example, unique id "abc" at time
        // 1234 hashes "abc_1234". The hash is lowercased so the stored form does not depend on the
        // case HashUtil emits.
        String md5 = HashUtil.hash(IdHelper.getUniqueId() + "_" + System.currentTimeMillis());
        md5 = md5.toLowerCase();
        // Kept both in memory and in shared preferences under KEY_SESSION_ID, so other code can
        // read it without this object.
        GCGlobalConfig.getInstance().setGcSessionId(md5);
        SpUtil.getInstance(ConfigConstants.SP_SESSION).put(ConfigConstants.KEY_SESSION_ID, md5);
        executeBaseInit(gcInterfaceCallback);
    }

    /**
     * 快速接入 - 执行初始化
     *
     * @param gcInterfaceCallback 回调
     */

    private void executeBaseInit(final GCInterfaceCallback gcInterfaceCallback) {

        // Common params come from GCBaseController; the extra field is always sent as an empty
        // string.
        JsonObject paramJsonObject = super.makePublicParams();
        paramJsonObject.addProperty("packageName", AppUtil.getPackageName());
        // If "gameVersion" is absent, get returns null and this line throws before any request is
        // sent.
        paramJsonObject.addProperty("gameVersion", initJsonObject.get("gameVersion").getAsString());
        paramJsonObject.addProperty("extra", "");
        GCGlobalGame.getInstance().setGameVersion(initJsonObject.get("gameVersion").getAsString());

        InitApi.getInstance().request(paramJsonObject, new GCDataCallbackInterface() {
            @Override
            public void onFailed(String errorString) {

                //初始化接口请求失败时仍按初始化成功回调
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set only when this runnable runs, so until then the repeat
                        // check in init does not block another call.
                        GCGlobalConfig.getInstance().setIsInitStatus(true);
                        JsonObject successJsonObject = new JsonObject();

                        // isOfficial is always 1, on both the failure and the success path.
                        successJsonObject.addProperty("isOfficial", 1);

                        successJsonObject.addProperty("distinctId", "testaaaaaaaaaaaaaaaaaaaaaaaatest");

                        //string类型cpExtra, cp自定义字段
                        successJsonObject.addProperty("cpExtra", GCGlobalConfig.getInstance().getGCSdkConfigBean().getCpExtra());
                        gcInterfaceCallback.onSuccess(ResultBuilder.build(ResultCode.SUCCESS, ConfigManager.getInstance().getValue(ConfigKey.INIT_OFFLINE_SUCCESS), successJsonObject));
                    }
                });

            }

            @Override
            public void onSuccess(String dataJsonString) {

                // The whole reply is parsed; the sdk config sits in its KEY_SDK_CONFIG member.
                JsonObject dataJsonObject = GsonHelper.getGson().fromJson(dataJsonString, JsonObject.class);
                GCLogUtil.debug(ResultBuilder.build(ResultCode.SUCCESS, ConfigManager.getInstance().getValue(ConfigKey.INIT_SUCCESS)));

                // The section is deserialized into the bean and also stored as raw JSON text under
                // KEY_SDK_CONFIG_CACHE; getAsJsonObject throws if that member is not a JSON
                // object.
                GCSdkConfigBean gcSdkConfigBean = new Gson().fromJson(dataJsonObject.get(ConfigConstants.KEY_SDK_CONFIG), GCSdkConfigBean.class);
                GCGlobalConfig.getInstance().setGCSdkConfigBean(gcSdkConfigBean);
                SpUtil.getInstance(ConfigConstants.SP_SDK_CONFIG).put(ConfigConstants.KEY_SDK_CONFIG_CACHE, dataJsonObject.get(ConfigConstants.KEY_SDK_CONFIG).getAsJsonObject().toString());


                // Comparing with the constant first means a null log flag simply leaves file
                // logging off.
                if (ConfigConstants.ENABLED.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnableLocalLog())) {
                    GCLogUtil.getConfig().setLogDir(ConfigConstants.LOCAL_LOG_DIR);
                }

                // The bean is set before this runnable is posted, so getCpExtra inside it reads
                // the config from this reply.
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GCGlobalConfig.getInstance().setIsInitStatus(true);
                        JsonObject successJsonObject = new JsonObject();

                        successJsonObject.addProperty("isOfficial", 1);

                        successJsonObject.addProperty("distinctId", "testaaaaaaaaaaaaaaaaaaaaaaaatest");

                        //string类型cpExtra, cp自定义字段
                        successJsonObject.addProperty("cpExtra", GCGlobalConfig.getInstance().getGCSdkConfigBean().getCpExtra());
                        gcInterfaceCallback.onSuccess(ResultBuilder.build(ResultCode.SUCCESS, ConfigManager.getInstance().getValue(ConfigKey.INIT_SUCCESS), successJsonObject));
                    }
                });

                //数据上报_激活
                try {
                    // Runs on the callback's thread after the success runnable has been posted.
                    // Any exception is logged and sent to ErrorReporter but never reaches the
                    // caller, so init still reports success.
                    new GCDataReportController().dataActivation();
                } catch (Exception e) {
                    GCLogUtil.e(ConfigConstants.LOG_TAG, e);
                    ErrorReporter.report(ResultBuilder.exceptionToString(e));
                }
            }
        });
    }
}
