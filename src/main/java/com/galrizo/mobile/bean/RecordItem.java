/*
 * Keeps one counted product of a stocktake as a row in the local greenDAO database. It belongs to
 * a RecordTask only through a matching submitId string. Its flags, uploadTimes, modifyTime and
 * syncErrorMsg record local deletion and upload progress item by item. The no-args constructor
 * with setters builds new items.
 */
package com.galrizo.mobile.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 清点记录的一个商品
 */
@Entity
public class RecordItem {

    /**
     * Null until the row is inserted; with autoincrement, greenDAO then assigns the key and writes
     * it back to this field, so a null id marks an item not yet inserted.
     */
    @Id(autoincrement = true)
    private Long id;
    /*所属清点任务的 submitId*/
    private String submitId;
    private String name;
    /*规格描述*/
    private String desc;
    /*清点数量*/
    private int stock;
    private String barcode;
    private String goodsId;
    private String outerId;
    private String outerIdt;
    /*售价(分)*/
    private long sellPrice;
    private String mnemonicCode;
    private String propertiesName;
    private String unit;
    /*sku id*/
    private String sysSkuId;
    /*是否已删除*/
    private boolean isDelete;
    /*是否已上传*/
    private boolean isUploaded;
    /**
     * Starts at 0; this class never changes it and only stores what callers set.
     */
    private int uploadTimes;
    /*最后修改时间*/
    private long modifyTime;
    /**
     * Null on a new item. It is not cleared when isUploaded changes, because every setter here
     * works independently.
     */
    private String syncErrorMsg;

    /**
     * Leaves id null, numbers and times at 0 and both flags false, so a fresh item is neither
     * deleted nor uploaded until those are set.
     */
    public RecordItem() {
    }

    /**
     * Takes every field in declaration order, as greenDAO-generated DAOs use when reading rows. A
     * new field needs a parameter at the matching position, or calls built on this order will
     * assign values to the wrong fields.
     */
    public RecordItem(Long id, String submitId, String name, String desc, int stock, String barcode, String goodsId, String outerId, String outerIdt, long sellPrice, String mnemonicCode, String propertiesName, String unit, String sysSkuId, boolean isDelete, boolean isUploaded, int uploadTimes, long modifyTime, String syncErrorMsg) {
        this.id = id;
        this.submitId = submitId;
        this.name = name;
        this.desc = desc;
        this.stock = stock;
        this.barcode = barcode;
        this.goodsId = goodsId;
        this.outerId = outerId;
        this.outerIdt = outerIdt;
        this.sellPrice = sellPrice;
        this.mnemonicCode = mnemonicCode;
        this.propertiesName = propertiesName;
        this.unit = unit;
        this.sysSkuId = sysSkuId;
        this.isDelete = isDelete;
        this.isUploaded = isUploaded;
        this.uploadTimes = uploadTimes;
        this.modifyTime = modifyTime;
        this.syncErrorMsg = syncErrorMsg;
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getSubmitId() {
        return this.submitId;
    }
    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDesc() {
        return this.desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public int getStock() {
        return this.stock;
    }
    public void setStock(int stock) {
        this.stock = stock;
    }
    public String getBarcode() {
        return this.barcode;
    }
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
    public String getGoodsId() {
        return this.goodsId;
    }
    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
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
    public long getSellPrice() {
        return this.sellPrice;
    }
    public void setSellPrice(long sellPrice) {
        this.sellPrice = sellPrice;
    }
    public String getMnemonicCode() {
        return this.mnemonicCode;
    }
    public void setMnemonicCode(String mnemonicCode) {
        this.mnemonicCode = mnemonicCode;
    }
    public String getPropertiesName() {
        return this.propertiesName;
    }
    public void setPropertiesName(String propertiesName) {
        this.propertiesName = propertiesName;
    }
    public String getUnit() {
        return this.unit;
    }
    public void setUnit(String unit) {
        this.unit = unit;
    }
    public String getSysSkuId() {
        return this.sysSkuId;
    }
    public void setSysSkuId(String sysSkuId) {
        this.sysSkuId = sysSkuId;
    }
    public boolean getIsDelete() {
        return this.isDelete;
    }
    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
    public boolean getIsUploaded() {
        return this.isUploaded;
    }
    public void setIsUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }
    public int getUploadTimes() {
        return this.uploadTimes;
    }
    public void setUploadTimes(int uploadTimes) {
        this.uploadTimes = uploadTimes;
    }
    public long getModifyTime() {
        return this.modifyTime;
    }
    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
    public String getSyncErrorMsg() {
        return this.syncErrorMsg;
    }
    public void setSyncErrorMsg(String syncErrorMsg) {
        this.syncErrorMsg = syncErrorMsg;
    }
}
