/*
 * Parses a form command's JSON object into a form and its items, reading every field with
 * org.json's opt methods, so missing or mistyped fields become 0, false or empty text instead of
 * errors. fromJson accepts null, and the items keep the JSON array's order.
 */
package com.qiyukf.unicorn.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An inquiry form the service asks the user to fill: its items in order.
 */
public class InquiryForm {

    private final long id;
    private final String title;
    private final String tip;
    private final List<Item> items = new ArrayList<>();

    private InquiryForm(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title");
        tip = json.optString("tip");
        JSONArray array = json.optJSONArray("items");
        // A missing items array gives no items; the null check sits in the loop condition, so it
        // is tested before any index is read.
        for (int i = 0; array != null && i < array.length(); i++) {
            // optJSONObject returns null for an element that is not an object, and the Item
            // constructor then throws NullPointerException.
            items.add(new Item(array.optJSONObject(i)));
        }
    }

    public static InquiryForm fromJson(JSONObject json) {
        return new InquiryForm(json == null ? new JSONObject() : json);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTip() {
        return tip;
    }

    public List<Item> getItems() {
        // The live list is returned, so a caller that changes it changes the form.
        return items;
    }

    /**
     * An item. Types: 0, 1, 7, 8 text; 2 multiline text; 3 number; 4 and 5 a choice of the options;
     * 6 a date and time; 9 a phone number; 10 an e-mail address.
     */
    public static class Item {
        private final long id;
        private final String label;
        private final boolean required;
        private final int type;
        private final List<String> options = new ArrayList<>();

        Item(JSONObject json) {
            id = json.optLong("id");
            label = json.optString("label");
            required = json.optBoolean("required");
            // A missing type reads as 0, which the item types count as text.
            type = json.optInt("type");
            JSONArray array = json.optJSONArray("options");
            for (int i = 0; array != null && i < array.length(); i++) {
                // Options that are not strings are turned into their text, so 3 becomes "3".
                options.add(array.optString(i));
            }
        }

        public long getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public boolean isRequired() {
            return required;
        }

        public int getType() {
            return type;
        }

        public List<String> getOptions() {
            return options;
        }
    }
}
