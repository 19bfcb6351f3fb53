/*
 * Keeps listeners as ListenerRef wrappers in a copy-on-write list, so they can be walked while
 * other code registers or unregisters. Register, unregister and clear are synchronized. Iteration
 * is not synchronized and sees a snapshot. Removed entries are invalidated, so a walk already in
 * progress gets null for them.
 */
package app.computerlist;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry
  implements Iterable
{
  public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
  
  public ListenerRegistry()
  {
    ListenerRegistry.class.getName().substring(ListenerRegistry.class.getName().lastIndexOf(".") + 1);
  }
  
  public final synchronized void clear()
  {
    // Invalidating before clearing makes open iterations see null rather than the removed
    // listeners.
    Iterator localIterator = listeners.iterator();
    while (localIterator.hasNext()) {
      ((ListenerRef)localIterator.next()).invalidate();
    }
    listeners.clear();
  }
  
  public final boolean equals(Object paramObject)
  {
    if (paramObject == null) {
      return false;
    }
    if (!(paramObject instanceof ListenerRegistry)) {
      return false;
    }
    if (paramObject == this) {
      return true;
    }
    paramObject = (ListenerRegistry)paramObject;
    Iterator localIterator1 = iterator();
    Iterator localIterator2 = ((ListenerRegistry)paramObject).iterator();
    if (localIterator1.hasNext() != localIterator2.hasNext()) {
      return false;
    }
    // Compares referents in order with their own equals, and the lengths must match.
    while ((localIterator1.hasNext()) && (localIterator2.hasNext()))
    {
      if (!localIterator1.next().equals(localIterator2.next())) {
        return false;
      }
      if (localIterator1.hasNext() != localIterator2.hasNext()) {
        return false;
      }
    }
    return true;
  }
  
  public final void finalize()
    throws Throwable
  {
    super.finalize();
  }
  
  public final Iterator iterator()
  {
    return new ListenerIterator(this, listeners);
  }
  
  public final synchronized boolean registerListener(Object paramObject)
  {
    ListenerRef localListenerRef = new ListenerRef(paramObject);
    // Duplicates are judged by referent identity, so registering the same object a second time
    // returns false.
    return !listeners.contains(localListenerRef) && (listeners.add(localListenerRef));
  }
  
  public final synchronized boolean unregisterListener(Object paramObject)
  {
    int i = listeners.indexOf(new ListenerRef(paramObject));
    if (i > -1)
    {
      ((ListenerRef)listeners.get(i)).invalidate();
      listeners.remove(i);
      return true;
    }
    return false;
  }
}
