/*
 * Stand-in for the channel game SDK's event receiver (see UCGameSdk): subclasses declare
 * @Subscribe methods.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
