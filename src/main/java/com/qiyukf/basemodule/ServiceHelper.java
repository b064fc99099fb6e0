package com.qiyukf.basemodule;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the modules find the services another module provides, by type.
 */
public final class ServiceHelper {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private ServiceHelper() {
    }

    public static synchronized <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    /** The registered service, or null when none is. */
    public static synchronized <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
