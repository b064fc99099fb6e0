/*
 * Stand-in for the channel game SDK's exception (see UCGameSdk): the SDK is not initialised.
 */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {

    public AliNotInitException() {
        super("the SDK is not initialised");
    }
}
