/*
 * Keeps the chosen pay type in one mutable global, 0 by default.
 */
package com.galravex.pay.utils

object PayWayConstants {
    /**
     * The chosen pay type; PayRequest sends types 22 and 24 to the union-pay host.
     */
    var PAY_TYPE = 0
}
