/*
 * Creates view models in three modes picked by kind. Kind 0 resolves a Hilt-style view model for
 * an AnimationHost, either from its component's class-name map or through an assisted factory.
 * Kind 1 builds an activity's retained view-model component builder. Any other kind runs the
 * matching initializer from a supplied array. The vararg constructor stores that array as payload
 * with kind 2. The expected type of payload depends on kind, and a mismatch fails with a
 * ClassCastException inside create. The suppressions permit the unchecked casts and access to
 * internal members.
 */
@file:Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.viewmodel

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.x0_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.ViewModelInitializer
import app.collections.AssistedViewModelMap
import app.computerlist.ActivityRetainedComponent
import app.computerlist.ApplicationComponent
import app.computerlist.FragmentComponent
import app.util2.CommonHelpers
import app.di.activity.ActivityEntryPoint
import app.di.activity.ActivityViewModelComponentBuilder
import animation.AnimationHost
import entrypoints.EntryPointAccessors
import java.io.Closeable

class ViewModelFactory(
    private val payload: Any,
    private val kind: Int
) : ViewModelProvider.Factory {

    /**
     * Stores the initializers as payload; kind 2 falls into the else branch of create.
     */
    constructor(vararg initializers: ViewModelInitializer<*>) : this(initializers, 2)

    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T = when (kind) {
        // Injected view models, looked up by class name in the component's bindings
        0 -> {
            // Its onCleared is tied to the view model's clearing through addCloseable at the end
            // of this branch.
            val closeable = CloseCallback()
            val host = payload as AnimationHost
            // Saved state built from extras so the fragment component, and the view models it
            // provides, see this view model's SavedStateHandle.
            val savedStateHandle = extras.createSavedStateHandle()
            val fragmentComponent = FragmentComponent(
                host.appComponent,
                host.retainedComponent,
                savedStateHandle
            )
            val viewModelComponent = EntryPointAccessors.get(
                fragmentComponent,
                ViewModelComponent::class.java
            ) as FragmentComponent
            // Keys are class names so the map can be indexed with modelClass.name; five injected
            // view models are bound here.
            val viewModelMap = mapOf(
                ViewModelFactoryKeys.VIEW_MODELS[0] to viewModelComponent.firstLazy,
                ViewModelFactoryKeys.VIEW_MODELS[1] to viewModelComponent.secondLazy,
                ViewModelFactoryKeys.VIEW_MODELS[2] to viewModelComponent.thirdLazy,
                ViewModelFactoryKeys.VIEW_MODELS[3] to viewModelComponent.fourthLazy,
                ViewModelFactoryKeys.VIEW_MODELS[4] to viewModelComponent.fifthLazy
            )
            val injectedViewModel = viewModelMap[modelClass.name]
            // Optional callback the caller puts in CreationExtras; null when none was supplied.
            val creationCallback = extras[ViewModelFactoryKeys.CREATION_CALLBACK_KEY] as ((Any) -> Any)?
            EntryPointAccessors.get(fragmentComponent, ViewModelComponent::class.java)
            val callback = AssistedViewModelMap.factories[modelClass]
            // Exactly one source must apply: without an assisted factory there must be a map entry
            // and no callback, and with one there must be a callback and no map entry; every other
            // combination throws.
            val viewModel = when (callback) {
                null -> {
                    if (creationCallback != null) {
                        val modelClassName = modelClass.name
                        throw IllegalStateException(
                            "Found creation callback but class $modelClassName does not have an " +
                                "assisted factory specified in @HiltViewModel."
                        )
                    }
                    if (injectedViewModel == null) {
                        throw IllegalStateException(
                            "Expected the @HiltViewModel-annotated class " + "${modelClass.name}" +
                                " to be available in the multi-binding of " + "@HiltViewModelMap but none was found."
                        )
                    }
                    injectedViewModel.get() as ViewModel
                }
                else -> {
                    if (injectedViewModel != null) {
                        throw AssertionError(
                            "Found the @HiltViewModel-annotated class " + "${modelClass.name}" +
                                " in both the multi-bindings of " + "@HiltViewModelMap and @HiltViewModelAssistedMap."
                        )
                    }
                    if (creationCallback == null) {
                        val modelClassName = modelClass.name
                        throw IllegalStateException(
                            "Found @HiltViewModel-annotated class $modelClassName using " +
                                "@AssistedInject but no creation " + "callback was provided in CreationExtras."
                        )
                    }
                    // The callback receives the assisted factory and returns the constructed view
                    // model.
                    creationCallback(callback) as ViewModel
                }
            }
            // Closeables run when the view model is cleared, which in turn calls
            // CloseCallback.onCleared.
            viewModel.addCloseable(Closeable { closeable.onCleared() })
            viewModel as T
        }
        // Retained component holder for an activity
        1 -> {
            val holder = x0_2(8)
            holder.s = extras
            val activity = payload as AppCompatActivity
            // Reaches the application component through the activity's Application, then takes its
            // root component to seed a new retained component.
            val appComponent = (EntryPointAccessors.get(
                with(CommonHelpers) { activity.applicationContext.getApplication() },
                ActivityEntryPoint::class.java
            ) as ApplicationComponent).rootComponent
            val retainedComponent = ActivityRetainedComponent(appComponent)
            ActivityViewModelComponentBuilder(retainedComponent, holder) as T
        }
        // View models built from the given initializers
        else -> {
            val kClass = modelClass.kotlin
            val initializers = payload as Array<ViewModelInitializer<*>>
            // Picks the first initializer whose declared KClass equals the requested one; later
            // duplicates are ignored.
            val viewModel = initializers.find { initializer ->
                initializer.clazz == kClass
            }?.initializer?.invoke(extras)
            // A missing initializer, or one that returns null, throws IllegalArgumentException
            // naming the class.
            requireNotNull(viewModel) { "No initializer set for given class ${modelClass.simpleName}" } as T
        }
    }
}
