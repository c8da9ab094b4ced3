/*
 * Builds Android Handlers for a Looper and, when the object is first used, wraps an asynchronous
 * main-looper Handler in HandlerContext to hold as the shared main dispatcher. Asynchronous
 * handlers come from Handler.createAsync on API 28 and up, or from a reflective constructor on
 * older releases.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandlerFactory {
    /**
     * Any Throwable while building, including a failing reflective call, leaves this null, so
     * callers must cope with no main dispatcher.
     */
    val mainDispatcher: HandlerDispatcherBase? = try {
        HandlerContext(
            createHandler(Looper.getMainLooper(), true)
        )
    } catch (unused: Throwable) {
        null
    }
    @Volatile
    private var choreographer: Choreographer? = null
    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            // Handler.createAsync is static, hence the null receiver passed to invoke.
            if (Build.VERSION.SDK_INT >= 28) {
                val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                return method.invoke(null, looper) as Handler
            }
            // Below API 28 the constructor that takes a Looper, a Callback and an async flag is
            // looked up reflectively.
            val declaredConstructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (unused: NoSuchMethodException) {
                // When that constructor is absent, a plain synchronous Handler is returned instead
                // of an asynchronous one.
                return Handler(looper)
            }
            // Null callback and true for the async flag.
            declaredConstructor!!.newInstance(looper, null, true)
        } else {
            Handler(looper)
        }
    }
}
