/*
 * Holds the filter fields of a goods sales statistics request as public fields; build() passes
 * this object to ReqUtils.INSTANCE.buildPrdStockSaleReq, which turns it into HttpParams.
 */
package com.galrizo.mobile.bean;

import com.galrizo.mobile.request.ReqUtils;
import com.zhouyou.http.model.HttpParams;

/**
 * 货品销售统计请求
 */
public class PrdStockSaleRequest {

    // 组织类型
    public int type;
    // 货品条形码
    public String barcode;
    // 货品ID
    public String goods_id;
    // 时间类型
    public int sort_sing;
    // 开始时间
    public long start_time;
    // 结束时间
    public long end_time;
    // 统计排序字段
    public int sort_type;

    public HttpParams build() {
        return ReqUtils.INSTANCE.buildPrdStockSaleReq( this);
    }
}
