/*
 * Declares one method that injects members into a given MainActivity.
 */
package com.torritec.assistant.presentation;

/**
 * 主 Activity 注入接口
 */
public interface MainActivity_GeneratedInjector {
    void injectMainActivity(MainActivity mainActivity);
}
