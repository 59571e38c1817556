package app.car.main.listener

/** Hooks a screen calls at each of its lifecycle steps; the "pre" ones run before the super call. */
interface FragmentLifecycleListener {
    /**
     * The other hooks are named after the Fragment callbacks they accompany.
     */
    fun onPreCreate()
    fun onPreViewCreated()
    fun onDestroy()
    fun onDestroyView()
    fun onDetach()
    fun onPause()
    fun onResume()
    fun onStart()
    fun onStop()
}
