/*
 * Registers a fragment lifecycle callback, covering nested child fragments too, on each
 * AppCompatActivity as it is created; all other activity events are ignored.
 */
package app.favorites

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.request.RequestTabCallback

class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Activities that are not AppCompatActivity have no support fragment manager and are
        // skipped.
        val act = activity as? AppCompatActivity ?: return
        act.supportFragmentManager.registerFragmentLifecycleCallbacks(RequestTabCallback(act, 1), true)
    }
    
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
