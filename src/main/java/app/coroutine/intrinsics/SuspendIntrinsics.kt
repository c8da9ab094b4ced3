@file:JvmName("SuspendIntrinsics")
@file:JvmMultifileClass
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine.intrinsics

import kotlin.coroutines.intrinsics.CoroutineSingletons

// Marker value returned by a suspending call that has suspended.
val COROUTINE_SUSPENDED: Any get() = CoroutineSingletons.COROUTINE_SUSPENDED
