/*
 * Base for fragments that inflate a layout id given by the subclass and, once the view exists, run
 * receiveParams and then initViews. It registers itself with the default EventBus in onCreate and
 * unregisters in onDestroy. The loading-dialog and error helpers forward to the host activity when
 * it is a BaseActivity and otherwise do nothing, and the short aliases at the end call those same
 * helpers.
 */
package cn.ixdeno.guild

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.trello.rxlifecycle2.components.support.RxFragment

import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : RxFragment() {

    protected abstract fun initViews(savedInstanceState: Bundle?)

    protected abstract fun receiveParams(savedInstanceState: Bundle?)

    protected abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {

            // Any exception is caught and dropped, so a subclass without @Subscribe methods, which
            // EventBus rejects on register, is still created normally.
            EventBus.getDefault().register(this)

        } catch (e: Exception) {
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called only after the inflated view exists, so receiveParams and then initViews may
        // touch views.
        receiveParams(savedInstanceState)
        initViews(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {

            // Unregisters in onDestroy, paired with the registration in onCreate, so a fragment
            // whose view is recreated from the back stack stays registered.
            EventBus.getDefault().unregister(this)

        } catch (e: Exception) {
        }
    }

    fun checkError(throwable: Throwable) {
        // activity is null once the fragment is detached, so the is-check also turns calls made
        // after detachment into no-ops.
        val activity = activity
        if (activity is BaseActivity) {
            activity.checkError(throwable)
        }
    }

    fun dialogDismiss() {
        val activity = activity
        if (activity is BaseActivity) {
            activity.dialogDismiss()
        }
    }

    fun dialogShow() {
        val activity = activity
        if (activity is BaseActivity) {
            activity.dialogShow()
        }
    }

    fun showLoading() = dialogShow()

    fun hideLoading() = dialogDismiss()

    fun handleError(throwable: Throwable) = checkError(throwable)
}
