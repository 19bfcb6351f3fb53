/*
 * Walks a snapshot of a registry's ListenerRef list and returns each ref's referent. The referent
 * is null for refs invalidated since the snapshot, and remove always throws.
 */
package app.computerlist;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerIterator implements Iterator
{
  public Iterator delegate = null;
  public final ListenerRegistry owner;
  
  public ListenerIterator(ListenerRegistry paramListenerRegistry, CopyOnWriteArrayList paramCopyOnWriteArrayList)
  {
    owner = paramListenerRegistry;
    // The copy-on-write iterator is fixed here, so later registrations don't appear in this walk.
    delegate = paramCopyOnWriteArrayList.iterator();
  }
  
  public final boolean hasNext()
  {
    return delegate.hasNext();
  }
  
  public final Object next()
  {
    if (hasNext()) {
      return ((ListenerRef)delegate.next()).get();
    }
    throw new NoSuchElementException();
  }
  
  public final void remove()
  {
    throw new UnsupportedOperationException();
  }
}
