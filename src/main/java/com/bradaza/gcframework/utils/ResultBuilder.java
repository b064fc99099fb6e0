/*
 * Produces the JSON text results handed back to the game, and turns a thrown error into its
 * stack-trace text for a message.
 */
package com.bradaza.gcframework.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Builds the result string handed to the game: {"code":..,"msg":"..","data":..}, data only when given.
 */
public final class ResultBuilder {

    private ResultBuilder() {
    }

    public static String build(int code, String msg) {
        return build(code, msg, null);
    }

    public static String build(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        // Null data leaves the key out entirely, so the game sees no data field at all rather than
        // data:null.
        if (data != null) {
            result.add("data", data);
        }
        return result.toString();
    }

    public static String exceptionToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // The whole trace, causes included, is written into the in-memory writer and returned as
        // one string.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
