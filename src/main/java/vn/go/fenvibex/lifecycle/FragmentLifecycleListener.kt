package vn.go.fenvibex.lifecycle

/** Hooks a screen calls at each of its lifecycle steps. */
interface FragmentLifecycleListener {
    /**
     * No hook has a default body; implementers must provide all nine.
     */
    fun onCreate()
    fun onViewCreated()
    fun onDetach()
    fun onDestroy()
    fun onDestroyView()
    fun onPause()
    fun onResume()
    fun onStart()
    fun onStop()
}
