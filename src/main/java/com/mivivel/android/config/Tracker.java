/*
 * Routes app lifecycle and custom events to BelviniaAnalytics, but only when the build is a
 * release and the Belvinia flag is on. The MobclickAgent branches are gated by isUmengEnable,
 * which returns false. init applies logging, channel and auto-send settings and records a one-time
 * first-startup event, and destroy turns auto-send off.
 */
package com.mivivel.android.config;

import android.app.Activity;

import com.mivivel.android.db.PreferenceSetting;
import com.belvinia.android.BelviniaAnalytics;
import com.umeng.analytics.MobclickAgent;

/**
 * 日志分析
 *
 */
public class Tracker  {

    public static final String FIRST_START = "first_start";
    public static final String FirstStartUp = "first_startUp";
    private static final boolean Belvinia_Enable = true;
    
    private static boolean isBelviniaEnable() {
        return Belvinia_Enable && ENV.isRelease;
    }

    private static boolean isUmengEnable() {
        return false;
    }

    public static void init() {
        if (isBelviniaEnable()) {
            BelviniaAnalytics.setIsLog(ENV.isLog);
            BelviniaAnalytics.setJsonMinLength(1000);
            BelviniaAnalytics.setChannelNo(ENV.CHANNEL_NO);
            // 6 × 60 × 60 × 1000 = 21,600,000, which is six hours expressed in milliseconds.
            BelviniaAnalytics.setAutoSendTime(6 * 60 * 60 * 1000);
            // A stored 0 means the event has not been sent yet. Saving 1 afterwards keeps later
            // launches from sending it again.
            if (PreferenceSetting.getIntData(FirstStartUp) == 0) {
                BelviniaAnalytics.onEventAtOnce(EzheApp.applicationContext, FirstStartUp);
                PreferenceSetting.saveIntData(FirstStartUp, 1);
            }
        }
    }
    
    public static void destroy() {
        if(isBelviniaEnable()) {
            BelviniaAnalytics.setAutoSend(EzheApp.applicationContext, false);
        }
    }

    public static void onResume(Activity context) {
        if (isBelviniaEnable()) {
            BelviniaAnalytics.onResume(context);
        }
        if (isUmengEnable()) {
            MobclickAgent.onResume(context);
        }
    }

    public static void onPause(Activity context) {
        if (isBelviniaEnable()) {
            BelviniaAnalytics.onPause(context);
        }
        if (isUmengEnable()) {
            MobclickAgent.onPause(context);
        }
    }

    public static void onCreate(Activity activity) {
        if (isBelviniaEnable()) {
            BelviniaAnalytics.onError(activity);
        }
    }

    public static void onStart(Activity context) {
    }
    
    public static void onStop(Activity context) {
    }

    public static void onEvent(String eventLabel, String eventAction, String eventValue) {
        onEvent(eventLabel, eventAction, eventValue, 1);
    }
    
    /**
     * Builds the label from action and value: ("cart", "add", "42") gives "add_42", a null or
     * empty action gives just "42", and an empty value gives the action alone, which may itself be
     * null. The three-argument overload passes a count of 1.
     */
    public static void onEvent(String eventLabel, String eventAction, String eventValue, int count) {
        if (isBelviniaEnable()) {
            String label = null;
            if (eventValue != null && !"".equals(eventValue)) {
                if (eventAction != null && !"".equals(eventAction)) {
                    label = eventAction + "_" + eventValue;
                } else {
                    label = eventValue;
                }
            } else {
                label = eventAction;
            }

            BelviniaAnalytics.onEvent(EzheApp.applicationContext, eventLabel, label, null, count, false);
        }
    }
}
