/*
 * Routes callbacks from several Android and library interfaces to shared static handlers, using
 * the constructor's target and payload as that callback's inputs. Each role casts target and
 * payload to the types it needs, so one instance is only usable for the role it was built for. A
 * mismatched cast fails with ClassCastException at callback time, not at construction. The kind
 * field is read only by execute, which picks between two Uploader store updates; all other roles
 * ignore it.
 */
package app.request

import android.util.Log
import android.view.MenuItem
import android.view.View
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import concurrent.CancelFlagRunnable
import concurrent.CompleterRunnable
import concurrent.DirectExecutor
import dev.jahir.blueprint.data.models.RequestApp
import dev.jahir.blueprint.ui.viewholders.RequestViewHolder
import dev.jahir.frames.data.models.Wallpaper
import dev.jahir.frames.ui.activities.ViewerActivity
import futures.FutureCompleter
import futures.FutureResolver
import insets.InsetsListener
import insets.WindowInsetsState
import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import support.FragmentCallbacks

/**
 * One class serves several listener roles; target and payload are cast per role, so each
 * instance must be built with the types the callback it is used as expects.
 */
class DispatchListener(val kind: Int, val target: Any, val payload: Any) :
    OnCompleteListener<ReviewInfo>, SynchronizationGuard.CriticalSection<Any?>, MaterialCardView.OnCheckedChangeListener,
    InsetsListener, BottomNavigationView.OnNavigationItemSelectedListener,
    FutureResolver {

    // Request card checked state
    @Suppress("UNCHECKED_CAST")
    override fun onCheckedChanged(view: MaterialCardView?, isChecked: Boolean) {
        // Both casts are unchecked generics: a wrong lambda shape compiles and runs here, failing
        // only when the handler invokes it.
        RequestViewHolder.reportCheckedChange(target as (RequestApp, Boolean) -> Unit, payload as RequestApp, view, isChecked)
    }

    // Viewer screen
    override fun onApplyInsets(view: View?, insets: WindowInsetsState?) = ViewerActivity.applyWindowInsets(target as AppBarLayout, payload as ViewerActivity, view, insets)
    /**
     * The navigation result is whatever the handler returns, which tells the navigation view
     * whether to treat the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean = ViewerActivity.handleNavigationItemSelected(target as ViewerActivity, payload as Wallpaper, item)

    // Result of requesting the in-app review flow
    override fun onComplete(task: Task<ReviewInfo>) {
        val activity = target as ReviewPromptActivity
        val reviewManager = payload as ReviewManager
        // A successful result on a finishing or destroyed activity is dropped silently: no flow,
        // no log, no failure callback.
        if (task.isSuccessful && !activity.isFinishing && !activity.isDestroyed) {
            reviewManager.launchReviewFlow(activity, task.result)
        } else if (!task.isSuccessful) {
            // The failure branch runs whatever the activity's state, so the failure callback can
            // reach an activity that is already finishing.
            Log.d("ReviewPrompter", "requestReviewFlow failed: ${task.exception?.message}")
            FragmentCallbacks.onReviewFlowFailed(activity)
        }
    }

    // Runs the computation on the executor; the cancellation future raises the flag
    override fun attach(completer: FutureCompleter): Any {
        val executor = target as Executor
        val computation = payload as () -> Any?
        val cancelled = AtomicBoolean(false)
        val cancelListener = CancelFlagRunnable(cancelled, 1)
        val cancellationFuture = completer.cancellationFuture
        if (cancellationFuture != null) {
            // The listener runs on the thread that completes the cancellation future. Registering
            // it before submitting the computation means the flag can already be set when the
            // runnable starts.
            cancellationFuture.addListener(cancelListener, DirectExecutor.INSTANCE)
        }
        executor.execute(CompleterRunnable(cancelled, completer, computation, 1))
        // The returned value carries no information; results reach callers only through the
        // completer.
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    override fun execute(): Any? {
        // Kind 1 marks a batch of persisted events as successfully sent; every other kind records
        // dropped-event counts.
        when (kind) {
            1 -> {
                val uploader = target as Uploader
                val events = payload as Iterable<PersistedEvent>
                uploader.eventStore.recordSuccess(events)
                return null
            }
            else -> {
                val uploader = target as Uploader
                // Keys must be Strings and values Ints, or the cast throws partway through, after
                // earlier entries were already recorded. An empty map records nothing. For
                // example, {"a"=3} records 3 drops for "a".
                for ((key, value) in payload as HashMap<*, *>) {
                    val metricsStore = uploader.clientHealthMetricsStore
                    metricsStore.recordLogEventDropped(
                        (value as Int).toLong(),
                        LogEventDropped.Reason.INVALID_PAYLOD,
                        key as String
                    )
                }
                return null
            }
        }
    }
}
