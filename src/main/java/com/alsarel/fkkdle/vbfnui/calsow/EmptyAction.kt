/*
 * Supplies a single shared () -> Unit callback whose invocation does nothing.
 */
package com.alsarel.fkkdle.vbfnui.calsow

object EmptyAction : () -> Unit {
    override fun invoke() {

    }
}
