package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import vn.galnodex.longan.R
import vn.galnodex.longan.activity.BaseActivity
import vn.galnodex.longan.activity.user.UserLoginActivity
import vn.galnodex.longan.app.MyApplication
import vn.galnodex.longan.model.ItemHomeCategory
import vn.galnodex.longan.util.ApiHelper

/**
 * Full-screen list of the logged-in user's articles awaiting review (NewsListFragment2, TYPE_SCREEN 5).
 * A guest is logged in again from the stored token, or asked to log in.
 */
class PendingDialogFragment : DialogFragment() {

    private var notifyText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A full app theme with no title gives the full-screen window this screen relies on.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_pending_dialog, container, false)
        notifyText = view.findViewById(R.id.textNotify)
        // Allowing state loss lets the close button work after the activity has saved its state.
        view.findViewById<View>(R.id.buttonClose).setOnClickListener { dismissAllowingStateLoss() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (MyApplication.getInstance().session.user != null) {
            showList()
            return
        }
        // The auto-login result is moved to the UI thread. It is dropped if the dialog is no
        // longer added by then.
        ApiHelper.autoLogin(requireContext()) { loggedIn ->
            activity?.runOnUiThread {
                if (!isAdded) return@runOnUiThread
                if (loggedIn) showList() else showLoginRequired()
            }
        }
    }

    private fun showList() {
        val fragment = NewsListFragment2()
        fragment.arguments = Bundle().apply {
            // TYPE_SCREEN 5 with a "news" category of id 0 selects the pending list in
            // NewsListFragment2.
            putInt("TYPE_SCREEN", 5)
            putParcelable("result", ItemHomeCategory(0, 1, "", getString(R.string.pending_news), "", "news",
                    "", "", "", "", "", "", false))
        }
        // The replace runs later on the main thread. The posted call below is queued after it, so
        // the child's view exists when initWhenViewReady runs.
        childFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commitAllowingStateLoss()
        view?.post { if (isAdded) fragment.initWhenViewReady() }
    }

    private fun showLoginRequired() {
        notifyText?.apply {
            setText(R.string.msg_require_login)
            visibility = View.VISIBLE
            setOnClickListener {
                (activity as? BaseActivity)?.launchActivityForResult(UserLoginActivity::class.java, 401)
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        fun newInstance(): PendingDialogFragment = PendingDialogFragment()
    }
}
