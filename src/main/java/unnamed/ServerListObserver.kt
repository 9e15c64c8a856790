/*
 * Reacts to Boolean LiveData values for ServiceListActivity. Id 0 refreshes the server list
 * adapter on success or shows a toast on failure. Id 1 shows or hides a loading dialog kept in the
 * activity's loadingDialog field, so the show and hide calls share that state. Any other id
 * throws.
 */
package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import app.config.remote.dialog.LoadingDialog
import com.smart.vpn.fast.proxy.ui.ServiceListActivity

// Shared observer for ServiceListActivity; id selects the reaction.
public class ServerListObserver<T> (
  @JvmField val id: Int,
  @JvmField val target: Any
) : Observer<T> {
    public override fun onChanged(t: T) {
        when (id) {
            0 -> {
                val activity = target as ServiceListActivity
                // A null or non-Boolean value fails this cast.
                if (t as Boolean) {
                    activity.adapter.notifyDataSetChanged()
                } else {
                    Toast.makeText(activity, "load server list failed! please try again", Toast.LENGTH_SHORT).show()
                }
            }
            1 -> {
                val activity = target as ServiceListActivity
                if (t as Boolean) {
                    // A dialog already showing is kept, so one false dismisses it.
                    if (activity.loadingDialog == null) {
                        // The field is set before show, so a second true arriving during showing
                        // sees it and does nothing.
                        activity.loadingDialog = LoadingDialog()
                        activity.loadingDialog?.show(activity.supportFragmentManager, "LoadingDialog")
                    }
                } else {
                    activity.loadingDialog?.dismiss()
                    // Clearing the field lets the next true create a fresh dialog; if it kept the
                    // dismissed one, the null check would block showing again.
                    activity.loadingDialog = null
                }
            }
            else -> throw NullPointerException()
        }
    }
}
