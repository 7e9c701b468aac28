package com.galrizo.mobile.bean.login;

/**
 * 店铺设置
 */
public class ProSetInfo {
}
