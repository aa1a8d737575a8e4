/*
 * Posts marker events to the default EventBus, whose subscribers receive them by event class.
 * RefreshEvent carries an int type, and notifyUserInfoChanged posts it with type 2.
 */
package cn.ixdeno.guild.util

import org.greenrobot.eventbus.EventBus

/**
 * EventBus事件及发送.
 */
object EventBusUtils {

    /** 地区选择完成 */
    fun postRegionChanged() = post(ChangeRegionEvent())

    fun post(event: Any) = EventBus.getDefault().post(event)

    /** 充值成功 */
    fun rechargeSuccess() = post(RechargeSuccessEvent())

    object EventPoster {
        /** 支付宝已绑定 */
        fun notifyUserInfoChanged() = post(RefreshEvent(2))
    }

    class ChangeRegionEvent

    class RechargeSuccessEvent

    class RefreshEvent(val type: Int)
}
