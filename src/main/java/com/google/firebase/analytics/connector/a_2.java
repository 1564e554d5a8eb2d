package com.google.firebase.analytics.connector;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * The analytics connector: user properties and conditional user properties of one measurement
 * instance.
 */
public interface a_2 {
    Map<String, Object> a(boolean includeInternal);

    void a(a_3 property);

    void a(String userPropertyName, String clearEventName, Bundle clearEventParams);

    List<a_3> a(String origin, String propertyNamePrefix);

    int a(String origin);
}
