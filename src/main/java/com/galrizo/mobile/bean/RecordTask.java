/*
 * Stores one stocktake task as a row in the local greenDAO database, holding its local submitId,
 * staff, title and remark, two timestamps, totals and status flags. Its RecordItem rows point back
 * to it only through the same submitId string. The no-args constructor serves new tasks, and the
 * all-args one takes every field in declaration order.
 */
package com.galrizo.mobile.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 清点任务
 */
@Entity
public class RecordTask {

    /**
     * Null before insert; greenDAO assigns the autoincrement key on insert and sets it here.
     */
    @Id(autoincrement = true)
    private Long id;
    /*本地任务编号, 提交时作为 rec_outer_oid*/
    private String submitId;
    private String staffId;
    private String title;
    private String remark;
    /*提交后服务器返回的单号*/
    private String no;
    /**
     * Both times are plain longs left at 0 until set; this class assigns no clock value and fixes
     * no unit.
     */
    private long createTime;
    private long submitTime;
    /*款数*/
    private int count;
    /*件数*/
    private int sum;
    /*是否已提交*/
    private boolean isSubmitted;
    /*是否已作废*/
    private boolean isDelete;

    public RecordTask() {
    }

    public RecordTask(Long id, String submitId, String staffId, String title, String remark, String no, long createTime, long submitTime, int count, int sum, boolean isSubmitted, boolean isDelete) {
        this.id = id;
        this.submitId = submitId;
        this.staffId = staffId;
        this.title = title;
        this.remark = remark;
        this.no = no;
        this.createTime = createTime;
        this.submitTime = submitTime;
        this.count = count;
        this.sum = sum;
        this.isSubmitted = isSubmitted;
        this.isDelete = isDelete;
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
    public String getStaffId() {
        return this.staffId;
    }
    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }
    public String getTitle() {
        return this.title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getRemark() {
        return this.remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getNo() {
        return this.no;
    }
    public void setNo(String no) {
        this.no = no;
    }
    public long getCreateTime() {
        return this.createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public long getSubmitTime() {
        return this.submitTime;
    }
    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }
    public int getCount() {
        return this.count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public int getSum() {
        return this.sum;
    }
    public void setSum(int sum) {
        this.sum = sum;
    }
    public boolean getIsSubmitted() {
        return this.isSubmitted;
    }
    public void setIsSubmitted(boolean isSubmitted) {
        this.isSubmitted = isSubmitted;
    }
    public boolean getIsDelete() {
        return this.isDelete;
    }
    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
