/*
 * Holds the weighed-item barcode setup: a flag kept as text and a barcode length that reads 0
 * until set.
 */
package com.galrizo.mobile.bean.login;

public class WeighPrdConfig {
	/**
	 * 称重商品标识
	 */
	private String flagNum;
	
	/**
	 * 条码长度
	 */
	private int barcodeLen;

	public int getBarcodeLen() {
		return barcodeLen;
	}

	public void setBarcodeLen(int barcodeLen) {
		this.barcodeLen = barcodeLen;
	}

	public String getFlagNum() {
		return flagNum;
	}

	public void setFlagNum(String flagNum) {
		this.flagNum = flagNum;
	}
}
