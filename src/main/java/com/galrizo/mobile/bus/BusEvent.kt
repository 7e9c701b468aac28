/*
 * Holds an event type code with an optional message, source activity name and payload; any field a
 * constructor omits stays an empty string or a bare Any.
 */
package com.galrizo.mobile.bus

class BusEvent {
    var type: Int
    var msg = ""
    var fromActivityName = ""
    var data: Any = Any()

    constructor(type: Int) {
        this.type = type
    }

    constructor(type: Int, data: Any) {
        this.type = type
        this.data = data
    }

    constructor(type: Int, msg: String) {
        this.type = type
        this.msg = msg
    }

    constructor(type: Int, msg: String, data: Any) {
        this.type = type
        this.msg = msg
        this.data = data
    }

    /**
     * With two String arguments, Kotlin picks this overload over (type, msg, data), so the first
     * string becomes fromActivityName.
     */
    constructor(type: Int, fromActivityName: String, msg: String) {
        this.type = type
        this.fromActivityName = fromActivityName
        this.msg = msg
    }
}
