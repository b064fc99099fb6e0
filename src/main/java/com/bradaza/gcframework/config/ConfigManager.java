/*
 * Maps each text key to a fixed string, filled once when the single instance is built at class
 * load. Callers read the strings through getInstance().getValue(key). The map is written only by
 * the private constructor, so after class initialisation nothing here changes it.
 */
package com.bradaza.gcframework.config;

import java.util.EnumMap;
import java.util.Map;

/**
 * Hands out the user-visible and result texts by key.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    /**
     * An EnumMap keyed by ConfigKey. A key that has no put below gives null from getValue rather
     * than an exception.
     */
    private final Map<ConfigKey, String> texts = new EnumMap<>(ConfigKey.class);

    private ConfigManager() {
        texts.put(ConfigKey.LOGIN_DISABLED_TITLE, "登录已关闭");
        texts.put(ConfigKey.NO_CHANNEL, "未找到可用的渠道");
        texts.put(ConfigKey.NO_CHANNEL_ACCESS, "未接入渠道");
        texts.put(ConfigKey.INIT_REPEAT, "重复初始化");
        texts.put(ConfigKey.INIT_REPEAT_HINT, "，SDK已经初始化");
        texts.put(ConfigKey.INIT_OFFLINE_SUCCESS, "初始化成功（离线）");
        texts.put(ConfigKey.INIT_SUCCESS, "初始化成功");
        texts.put(ConfigKey.TIP_TITLE, "提示");
        texts.put(ConfigKey.NOT_INIT, "SDK尚未初始化");
        texts.put(ConfigKey.REDEEM_URL_EMPTY, "兑换地址为空");
        texts.put(ConfigKey.REDEEM_CODE_EMPTY, "兑换码为空");
        texts.put(ConfigKey.RESPONSE_ERROR, "服务器返回数据异常");
        texts.put(ConfigKey.CHECK_SENSITIVE_WORD_FAILED, "敏感词检测失败");
        texts.put(ConfigKey.CHECK_SINGLE_ORDER_FAILED, "订单检测失败");
        texts.put(ConfigKey.GAME_VERSION_EMPTY, "游戏版本号为空");
        texts.put(ConfigKey.SERVER_URL_EMPTY, "服务器列表地址为空");
        texts.put(ConfigKey.SERVER_LIST_FAILED, "获取服务器列表失败");
        texts.put(ConfigKey.SERVER_LIST_SUCCESS, "获取服务器列表成功");
        texts.put(ConfigKey.SHARE_SUCCESS, "分享成功");
        texts.put(ConfigKey.SHARE_FAILED, "分享失败");
        texts.put(ConfigKey.SHARE_CANCEL, "分享取消");
        texts.put(ConfigKey.URL_EMPTY, "地址为空");
        texts.put(ConfigKey.CHANNEL_SUCCESS, "渠道操作成功");
        texts.put(ConfigKey.CHANNEL_FAILED, "渠道操作失败");
        texts.put(ConfigKey.CHANNEL_CANCEL, "渠道操作取消");
        texts.put(ConfigKey.PERMISSION_RATIONALE, "游戏需要这些权限才能正常运行，请允许");
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null for any key the constructor did not fill. EnumMap.get also returns null for a
     * null key instead of throwing.
     */
    public String getValue(ConfigKey key) {
        return texts.get(key);
    }
}
