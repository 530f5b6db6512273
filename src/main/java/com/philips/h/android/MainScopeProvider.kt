/*
 * Each invocation returns a freshly created MainScope coroutine scope.
 */
package com.philips.h.android

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

object MainScopeProvider : () -> CoroutineScope {
    override fun invoke() = MainScope()
}
