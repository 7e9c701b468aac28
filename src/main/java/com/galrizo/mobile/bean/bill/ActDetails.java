/*
 * Declares a bill bean class with no fields or methods, so its instances carry no data.
 */
package com.galrizo.mobile.bean.bill;

public class ActDetails {
}
