/*
 * Lazily creates and caches a dependency component for an activity, in one of two roles chosen by
 * kind. A kind-1 holder takes its component from a RetainedComponentViewModel in the activity's
 * ViewModelStore, so the component outlives configuration changes. Any other kind creates an inner
 * kind-1 holder as its parent. It then builds its own component through an entry point looked up
 * on that parent.
 */
package app.di.activity

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.x0_2
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ViewModelFactory
import ed.ComponentHolder
import ed.ComponentProvider
import entrypoints.EntryPointAccessors
import app.computerlist.ActivityComponent
import app.computerlist.ViewModelComponent

class ActivityComponentHolder : ComponentProvider {

    @Volatile
    @JvmField
    var component: ComponentHolder? = null

    @JvmField
    val lock: Any = Any()

    @JvmField
    val activity: AppCompatActivity

    @JvmField
    val parent: Any

    @JvmField
    val kind: Int

    /**
     * Kind 1 ends the chain and uses the activity itself as parent. Every other kind nests one
     * kind-1 holder for the same activity.
     */
    constructor(activity: AppCompatActivity, kind: Int) {
        this.kind = kind
        this.activity = activity
        when(kind) {
            1 -> this.parent = activity
            else -> this.parent = ActivityComponentHolder(activity, 1)
        }
    }

    companion object {

        @JvmStatic
        fun createViewModelProvider(activity: AppCompatActivity, parent: AppCompatActivity): ViewModelProvider {
            var factory = ViewModelFactory(parent, 1)
            return ViewModelProvider(activity.viewModelStore, factory, activity.defaultViewModelCreationExtras)
        }

    }

    /**
     * Only valid when the parent is another holder, that is, when kind is not 1. On a kind-1
     * holder this cast fails.
     */
    fun createViewModel(): x0_2 {
        val parentHolder = parent as ActivityComponentHolder
        return createViewModelProvider(parentHolder.activity, parentHolder.parent as AppCompatActivity).get(RetainedComponentViewModel::class.java).lifecycle
    }

    fun createEntryPoint(): ActivityComponent {
        // The application must implement ComponentProvider. The message differs when the
        // application class is plain Application.
        if (activity.getApplication() !is ComponentProvider) {
            throw IllegalStateException("Hilt Activity must be attached to an @HiltAndroidApp Application. " +
                (if (Application::class.java == activity.getApplication().javaClass)
                    "Did you forget to specify your Application's class name in your manifest's <application />'s android:name attribute?"
                else
                    "Found: " + activity.getApplication().javaClass.toString()))
        }
        val entryPoint = EntryPointAccessors.get(parent as ActivityComponentHolder, ActivityEntryPoint::class.java) as ViewModelComponent
        return ActivityComponent(entryPoint.sessionComponent, entryPoint.self, activity)
    }

    override fun getComponent(): Any? {
        when(kind) {
            0 -> {
                if (component == null) {
                    // Double-checked locking: the outer check skips the lock once the component is
                    // set. The inner check stops a second creation when two threads pass the outer
                    // check together. @Volatile makes the stored component visible across threads.
                    synchronized(lock) {
                        if (component == null) {
                            component = createEntryPoint()
                        }
                    }
                }
                return component
            }
            else -> {
                if (component == null) {
                    synchronized(lock) {
                        if (component == null) {
                            component = createViewModelProvider(activity, parent as AppCompatActivity).get(RetainedComponentViewModel::class.java).component
                        }
                    }
                }
                return component
            }
        }
    }

}
