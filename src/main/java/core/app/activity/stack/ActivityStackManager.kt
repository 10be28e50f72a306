package core.app.activity.stack

import android.app.Activity

/**
 * The activities that are alive, in the order they were created.
 */
class ActivityStackManager private constructor() {

    private val activities = mutableListOf<Activity>()

    companion object {
        private val instance = ActivityStackManager()

        @JvmStatic
        fun getInstance(): ActivityStackManager = instance
    }

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun getActivity(cls: Class<*>): Activity? = activities.lastOrNull { it.javaClass == cls }

    // Finishes every activity, which leaves the app
    fun exit() {
        activities.toList().forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }
}
