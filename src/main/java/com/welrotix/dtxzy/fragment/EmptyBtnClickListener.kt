/*
 * Singleton MainThroughPop button listener whose click does nothing.
 */
package com.welrotix.dtxzy.fragment

import com.welrotix.dtxzy.custom.pop.MainThroughPop

object EmptyBtnClickListener : MainThroughPop.OnBtnClickListener {
    override fun onBtnClick() {

    }
}
