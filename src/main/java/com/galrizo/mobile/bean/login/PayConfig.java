package com.galrizo.mobile.bean.login;

/**
 * 支付方式的映射
 */
public class PayConfig {
}
