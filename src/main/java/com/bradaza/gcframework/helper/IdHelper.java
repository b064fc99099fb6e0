/*
 * Returns a random UUID string that is stored in the gc_device preferences on the first call and
 * read back on later calls. The id therefore lasts until that preference is removed.
 */
package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.utils.SpUtil;

import java.util.UUID;

public final class IdHelper {

    private static final String SP_DEVICE = "gc_device";
    private static final String KEY_UNIQUE_ID = "unique_id";

    private IdHelper() {
    }

    /** An id made once per installation and kept in the preferences. */
    public static synchronized String getUniqueId() {
        SpUtil sp = SpUtil.getInstance(SP_DEVICE);
        String id = sp.get(KEY_UNIQUE_ID);
        // synchronized, so two first calls cannot each generate and store a different id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.put(KEY_UNIQUE_ID, id);
        }
        return id;
    }
}
