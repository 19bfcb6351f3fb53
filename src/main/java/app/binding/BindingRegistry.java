/*
 * Holds one shared DataBinderMapperImpl instance, created once when the class loads.
 */
package app.binding;

import androidx.databinding.DataBinderMapperImpl;

public abstract class BindingRegistry {
   public static final DataBinderMapperImpl mapper = new DataBinderMapperImpl();
}
