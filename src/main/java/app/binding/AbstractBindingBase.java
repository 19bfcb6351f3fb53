/*
 * Constructors pass 7 by default, or a given int, to CloseUtils.
 */
package app.binding;

import app.base.CloseUtils;

public abstract class AbstractBindingBase extends CloseUtils {
   public AbstractBindingBase() {
      super(7);
   }

   public AbstractBindingBase(int i) {
      super(i);
   }
}
