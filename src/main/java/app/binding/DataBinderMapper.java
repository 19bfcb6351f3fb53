/*
 * Subclasses map a View to a binding object; the dependency list is empty unless overridden.
 */
package app.binding;

import android.view.View;

import androidx.databinding.c_2;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
   public abstract c_2 createBinding(View view);

   public List getBindingDependencies() {
      return Collections.EMPTY_LIST;
   }
}
