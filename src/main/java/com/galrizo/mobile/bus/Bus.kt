/*
 * Routes registration, unregistration and posting through the single default EventBus instance.
 */
package com.galrizo.mobile.bus

import org.greenrobot.eventbus.EventBus

object Bus {
    private val bus: EventBus = EventBus.getDefault();
    fun reg(any: Any) {
        bus.register(any)
    }

    fun unReg(any: Any) {
        bus.unregister(any)
    }

    fun post(any: Any) {
        bus.post(any)
    }
}
