/*
 * Another singleton () -> Unit callback; calling it performs no work.
 */
package com.alsarel.fkkdle.vbfnui.calsow

object EmptyAction2 : () -> Unit {
    override fun invoke() {
    }
}
