/*
 * Declares one method that injects members into a given AlarmRingActivity.
 */
package com.torritec.assistant.presentation;

/**
 * 闹钟响铃 Activity 注入接口
 */
public interface AlarmRingActivity_GeneratedInjector {
    void injectAlarmRingActivity(AlarmRingActivity alarmRingActivity);
}
