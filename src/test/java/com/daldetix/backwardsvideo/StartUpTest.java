package com.daldetix.backwardsvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daldetix.backwardsvideo.ads.FbConfigs;
import com.daldetix.backwardsvideo.ads.screen.IntroActivity;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.a.c;
import com.google.firebase.analytics.connector.a_2;
import com.google.firebase.analytics.connector.a_3;
import com.google.firebase.analytics.connector.b;
import com.google.firebase.b_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private a_2 connector;

    @Before
    public void setUp() {
        connector = b.a(b_2.d(), ctx, new c());
    }

    private static a_3 prop(String origin, String name, Object value) {
        a_3 p = new a_3();
        p.origin = origin;
        p.name = name;
        p.value = value;
        return p;
    }

    private int count(String origin) {
        return connector.a(origin, "").size();
    }

    @Test
    public void launcherStartGivesScreensTheXmlDefaults() {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Robolectric.buildActivity(IntroActivity.class, launch).setup();
        FbConfigs configs = FbConfigs.getInstance();
        assertSame(com.google.firebase.remoteconfig.a_2.a(), configs.getConfig());
        assertSame(configs.getConfig(), configs.getRemoteConfig());
        assertEquals("sub_yearly", configs.getConfig().getString("key_year"));
        assertEquals("sub_trial", configs.getConfig().getString("key_trial"));
        assertEquals("us,gb,ca,au,in", configs.getRemoteConfig().getString("countryRate"));
    }

    @Test
    public void connectorStoresListsAndClearsUserProperties() {
        assertSame(connector, b.a(b_2.d(), ctx, new c()));
        a_3 plan = prop("app", "plan", "yearly");
        plan.triggerEventName = "purchase";
        plan.timeToLive = 60;
        connector.a(plan);
        connector.a(prop("app", "country", "us"));
        connector.a(prop("other", "place", 3L));
        List<a_3> found = connector.a("app", "pl");
        assertEquals(1, found.size());
        assertEquals("plan", found.get(0).name);
        assertEquals("yearly", found.get(0).value);
        assertEquals("purchase", found.get(0).triggerEventName);
        assertEquals(60, found.get(0).timeToLive);
        assertEquals(2, count("app"));
        assertEquals("us", connector.a(false).get("country"));
        assertEquals(3L, connector.a(true).get("place"));
        assertEquals(25, connector.a("app"));
        for (String name : new String[]{"plan", "country", "place"}) {
            connector.a(name, null, null);
        }
        assertTrue(connector.a(true).isEmpty());
    }

    @Test
    public void invalidPropertiesDroppedAndClearEventChecked() {
        a_3 badTrigger = prop("app", "plan", "v");
        badTrigger.triggerEventName = "9pm";
        for (a_3 bad : new a_3[]{null, prop(null, "plan", "v"), prop("app", "firebase_plan", "v"),
                prop("app", "1plan", "v"), prop("app", "plan", null), badTrigger,
                prop("app", "abcdefghijklmnopqrstuvwxy", "v"), prop("app", "plan", String.format("%37s", "v"))}) {
            connector.a(bad);
        }
        assertEquals(0, count("app"));
        connector.a(prop("app", "plan", "v"));
        connector.a("plan", "google_renew", null);
        Bundle many = new Bundle();
        for (int i = 0; i < 26; i++) {
            many.putInt("p" + i, i);
        }
        connector.a("plan", "renew", many);
        assertEquals(1, count("app"));
        connector.a("plan", "renew", new Bundle());
        assertEquals(0, count("app"));
        connector.a(prop("app", "plan", "v"));
        connector.a("plan", null, null);
        assertEquals(0, count("app"));
    }

    @Test
    public void dataCollectionChangeReachesMeasurement() {
        AppMeasurement measurement = AppMeasurement.a(ctx, null);
        try {
            b_2.d().a(false);
            assertFalse(measurement.isMeasurementEnabled());
            b_2.d().a(true);
            assertTrue(measurement.isMeasurementEnabled());
        } finally {
            b_2.d().a(true);
        }
    }
}
