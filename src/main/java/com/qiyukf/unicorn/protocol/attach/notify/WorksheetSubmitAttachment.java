/*
 * Reads a submitted worksheet from its received JSON: a label and an items array, which is handed
 * on as JSON text rather than parsed into objects.
 */
package com.qiyukf.unicorn.protocol.attach.notify;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A submitted worksheet: its label and its items (question, value and item type).
 */
public class WorksheetSubmitAttachment extends YsfAttachmentBase {

    public WorksheetSubmitAttachment(JSONObject data) {
        super(data);
    }

    public String getLabel() {
        // An empty string when the label is absent.
        return data.optString("label");
    }

    public String getItemsJson() {
        JSONArray items = data.optJSONArray("items");
        // Gives "[]" when "items" is missing or not an array, so a caller can always parse the
        // result as a JSON array.
        return items == null ? "[]" : items.toString();
    }

    public static class Item {
        private String question;
        private String value;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
