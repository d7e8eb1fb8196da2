/*
 * Completion listener for a Play services location task. It hands a successful, non-null result to
 * the activity's locationListener when one is set, and otherwise to the callback given at
 * construction.
 */
package app.driver.callbacks

import android.location.Location
import com.app.pickapp.driver.BaseActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class LastLocationTaskListener<TResult>(
    private val activity: BaseActivity,
    private val callback: (Location) -> Unit
) : OnCompleteListener<TResult> {

    override fun onComplete(task: Task<TResult>) {
        // Failed tasks and tasks with a null result reach neither receiver.
        if (task.isSuccessful && task.getResult() != null) {
            try {
                val locationListener = activity.locationListener
                if (locationListener != null) {
                    locationListener.invoke(task.getResult() as Location)
                } else
                    callback.invoke(task.getResult() as Location)
            } catch (e: Exception) {
                // A cast failure on a non-Location result is caught here, as is any exception
                // thrown by either receiver.
                e.printStackTrace()
            }
        }
    }

}
