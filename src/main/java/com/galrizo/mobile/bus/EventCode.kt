/*
 * Defines the Int codes used as a bus event's type, running from EXIT_APP at -1 through 21 with no
 * value repeated. A new code should take the next unused number. If two codes shared a value,
 * events built with them could not be told apart by type.
 */
package com.galrizo.mobile.bus

/**
 * As const vals in an object, these are compile-time constants, so they can be used directly as
 * when branch conditions and as annotation arguments.
 */
object EventCode {

    /**
     * 退出App事件
     */
    const val EXIT_APP = -1

    /** 扫码事件 */
    const val SCAN_BARCODE = 0

    /** 刷新打印机列表 */
    const val REFRESH_PRINTER_LIST = 1

    /** 扫描商品条码 */
    const val SCAN_PRODUCT_BARCODE = 2

    /** 选择日期 */
    const val DATE_PICK = 3

    /** 查询商品 */
    const val QUERY_PRD = 4

    /** 盘点完成 */
    const val FINISH_INVENTORY = 5

    /** 开始同步盘点单 */
    const val START_SYNC_INVENTORY = 6
    /** 停止同步盘点单 */
    const val STOP_SYNC_INVENTORY = 7

    /** 立即同步盘点单子项 */
    const val SYNC_INVENTORY_ITEM_NOW = 8
    /** 盘点单同步结果 */
    const val SYNC_INVENTORY_RESULT = 9

    /** 扫码服务返回的二维码数据 */
    const val SCAN_BARCODE_FROM_SERVICE = 10

    /** 扫码开启 */
    const val SCANNER_START = 11
    /** 扫码关闭 */
    const val SCANNER_STOP = 12

    /** 开始订阅MQTT消息 */
    const val START_SUBSCRIBE_MQTT = 13

    /** 停止订阅MQTT消息 */
    const val STOP_SUBSCRIBE_MQTT = 14

    /** 升级App */
    const val UPDATE_APP = 15

    /** 微信原生登录成功 */
    const val WX_NATIVE_LOGIN_SUCCESS = 16

    /** 微信原生登录消息 */
    const val WX_NATIVE_LOGIN_MSG = 17

    /** MDFS订单上传任务完成 */
    const val UPLOAD_MDFS_RECORD_TASK_SUCCESS = 18

    /** MDFS订单上传任务失败 */
    const val UPLOAD_MDFS_RECORD_TASK_FAIL = 19

    /** MDFS用户手动停止上传任务 */
    const val UPLOAD_MDFS_RECORD_TASK_CANCEL_BY_USER = 20

    /** 刷新订单列表 */
    const val EVENT_REFRESH_ORDER_LIST = 21

}
