/*
 * Pool contract: acquire hands out an instance and release takes one back, returning a boolean
 * whose meaning implementations define.
 */
package pool;

public interface ObjectPool {
   Object acquire();

   boolean release(Object instance);
}
