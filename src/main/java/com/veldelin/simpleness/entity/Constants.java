package com.veldelin.simpleness.entity;

/**
 * 直播界面共用的常量
 */
public interface Constants {
}
