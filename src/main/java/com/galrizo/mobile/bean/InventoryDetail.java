package com.galrizo.mobile.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class InventoryDetail {

    /*盘点商品sku	*/
    private String name;

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    /* 盘点商品描述	*/
    private String desc;
    /*商品修改后盘点库存	*/
    private int stock;
    /*盘点商品条码	*/
    private String barcode;
    /*盘点商品id	*/
    private String goodsId;
    /*盘点商品systemid*/
    @Id(autoincrement = true)
    private Long id;
    /**
     * 盘点单编号
     */
    private String submitId;

    private String outerId;
    //是否已同步
    private boolean isSync = false;

    //是否已删除
    private boolean isDelete = false;

    private long addTime;

    private String outerIdt;

    private String mnemonicCode;

    private int syncTimes = 0;

    private String syncErrorMsg;
    @Generated(hash = 52408200)
    public InventoryDetail() {
    }
    @Generated(hash = 830069260)
    public InventoryDetail(Long id, String submitId, String name, String desc,
            int stock, String barcode, String goodsId, String outerId,
            String outerIdt, String mnemonicCode, boolean isSync, boolean isDelete,
            long addTime, int syncTimes, String syncErrorMsg) {
        this.id = id;
        this.submitId = submitId;
        this.name = name;
        this.desc = desc;
        this.stock = stock;
        this.barcode = barcode;
        this.goodsId = goodsId;
        this.outerId = outerId;
        this.outerIdt = outerIdt;
        this.mnemonicCode = mnemonicCode;
        this.isSync = isSync;
        this.isDelete = isDelete;
        this.addTime = addTime;
        this.syncTimes = syncTimes;
        this.syncErrorMsg = syncErrorMsg;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getBarcode() {
        return barcode;
    }
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
    public String getGoodsId() {
        return goodsId;
    }
    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }
    public int getStock() {
        return stock;
    }
    public void setStock(int stock) {
        this.stock = stock;
    }
    public Long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public boolean getIsSync() {
        return isSync;
    }
    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }
    public boolean getIsDelete() {
        return isDelete;
    }
    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
    public String getSubmitId() {
        return submitId;
    }
    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }
    public long getAddTime() {
        return this.addTime;
    }
    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
    public String getOuterId() {
        return this.outerId;
    }
    public void setOuterId(String outerId) {
        this.outerId = outerId;
    }
    public String getOuterIdt() {
        return this.outerIdt;
    }
    public void setOuterIdt(String outerIdt) {
        this.outerIdt = outerIdt;
    }
    public String getMnemonicCode() {
        return this.mnemonicCode;
    }
    public void setMnemonicCode(String mnemonicCode) {
        this.mnemonicCode = mnemonicCode;
    }
    public int getSyncTimes() {
        return this.syncTimes;
    }
    public void setSyncTimes(int syncTimes) {
        this.syncTimes = syncTimes;
    }
    public String getSyncErrorMsg() {
        return this.syncErrorMsg;
    }
    public void setSyncErrorMsg(String syncErrorMsg) {
        this.syncErrorMsg = syncErrorMsg;
    }
}
