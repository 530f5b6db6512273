// Stand-in for splitties' permissions module (not served): asks the system for one permission
// through a headless fragment and suspends until the answer comes back.
package splitties.permissions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

sealed class PermissionRequestResult {
    object Granted : PermissionRequestResult()
    /**
     * Denied is a single object in this stub, while splitties splits denial into MayAskAgain and
     * DoNotAskAgain cases.
     */
    object Denied : PermissionRequestResult()
}

suspend fun requestPermission(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    permission: String
): PermissionRequestResult {
    val host = fragmentManager.findFragmentByTag(PermissionFragment.TAG) as? PermissionFragment
        ?: PermissionFragment().also { fragmentManager.beginTransaction().add(it, PermissionFragment.TAG).commitNow() }
    if (ContextCompat.checkSelfPermission(host.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
        return PermissionRequestResult.Granted
    }
    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return PermissionRequestResult.Denied
    return suspendCoroutine { continuation ->
        host.pending = continuation
        @Suppress("DEPRECATION")
        host.requestPermissions(arrayOf(permission), 1)
    }
}

class PermissionFragment : Fragment() {
    internal var pending: Continuation<PermissionRequestResult>? = null

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        pending?.resume(if (granted) PermissionRequestResult.Granted else PermissionRequestResult.Denied)
        pending = null
    }

    companion object {
        const val TAG = "splitties.permissions"
    }
}
