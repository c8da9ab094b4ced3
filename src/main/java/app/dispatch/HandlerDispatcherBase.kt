/*
 * Sealed type joining MainDispatcher and DispatcherCapability; every subclass must share this
 * package and module.
 */
package app.dispatch

import app.core.DispatcherCapability
import app.core.MainDispatcher

sealed class HandlerDispatcherBase : MainDispatcher(), DispatcherCapability
