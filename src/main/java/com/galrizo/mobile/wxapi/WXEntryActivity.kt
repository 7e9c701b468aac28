/*
 * Receives WeChat SDK replies as a callback activity and turns them into bus events. onResp posts
 * a message event for a denied or cancelled request and, for a successful SendAuth reply, posts
 * the authorization code as a login success event, then finishes. The activity is registered on
 * the bus in onCreate and unregistered in onDestroy, and it hands activity results to UMShareAPI
 * as well.
 */
package com.galrizo.mobile.wxapi

import android.content.Intent
import android.os.Bundle
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.LogUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.weixin.view.WXCallbackActivity
import org.greenrobot.eventbus.Subscribe

/**
 * 微信登录返回页
 */
class WXEntryActivity:WXCallbackActivity(){
    override fun onActivityResult(requestCode:Int,resultCode:Int,data:Intent?){
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState)
        Bus.reg(this)
    }

    override fun onDestroy(){
        super.onDestroy()
        Bus.unReg(this)
    }

    @Subscribe
    fun onEvent(event:BusEvent){

    }

    /**
     * Posts the text as a bus event for another subscriber to show, instead of showing it here.
     */
    private fun toast(msg:String){
        Bus.post(BusEvent(EventCode.WX_NATIVE_LOGIN_MSG,msg))
    }

    override fun onResp(resp:BaseResp){
        LogUtils.e("onResp -> "+JsonUtil.toJson(resp))
        when(resp.errCode){
            BaseResp.ErrCode.ERR_AUTH_DENIED->{
                toast("请求被拒绝")
            }
            BaseResp.ErrCode.ERR_USER_CANCEL->{
                toast("操作取消")
            }
        }
        if(resp.type==ConstantsAPI.COMMAND_SENDAUTH && resp.errCode==BaseResp.ErrCode.ERR_OK){
            // The cast holds because the type check above confirms a SendAuth reply.
            val code=(resp as SendAuth.Resp).code
            // 将授权码交给登录流程
            Bus.post(BusEvent(EventCode.WX_NATIVE_LOGIN_SUCCESS,code))
        }
        // Every reply closes this activity, a denied or cancelled one too.
        finish()
    }
}
