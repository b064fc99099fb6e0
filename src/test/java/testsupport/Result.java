/*
 * Records a game callback's outcome. Each of the three callbacks stores its kind and parses the
 * string as a JSON object, so a later callback overwrites an earlier one. arrived turns true once
 * any callback has run, and code, msg and data then read fields of the kept object.
 */
package testsupport;

import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** A game callback that keeps the last result it was given. */
public class Result implements GCInterfaceCallback {

    public String kind;
    public JsonObject json;

    @Override
    public void onSuccess(String result) {
        keep("success", result);
    }

    @Override
    public void onFailed(String result) {
        keep("failed", result);
    }

    @Override
    public void onCancel(String result) {
        keep("cancel", result);
    }

    private void keep(String kind, String result) {
        this.kind = kind;
        // A string that is not a JSON object throws here, inside the caller's callback, and leaves
        // kind already set.
        this.json = JsonParser.parseString(result).getAsJsonObject();
    }

    public boolean arrived() {
        return kind != null;
    }

    /**
     * Valid only after arrived; before any callback json is null.
     */
    public int code() {
        return json.get("code").getAsInt();
    }

    public String msg() {
        return json.get("msg").getAsString();
    }

    public JsonObject data() {
        return json.getAsJsonObject("data");
    }
}
