package com.veldelin.simpleness.entity;

/**
 * 通过主域名获取的机构信息(Gson)
 */
public class OrganizationInfo {
}
