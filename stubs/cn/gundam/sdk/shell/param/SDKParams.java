/*
 * Stand-in for the channel game SDK's call parameters (see UCGameSdk): named values.
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
