/*
 * Holds one registered listener with a validity flag. get and invalidate are synchronized, and
 * once invalidated the ref yields null.
 */
package app.computerlist;

public final class ListenerRef
{
  public boolean valid = true;
  public Object referent;
  
  public ListenerRef(Object paramObject)
  {
    referent = paramObject;
  }
  
  public final boolean equals(Object paramObject)
  {
    if (paramObject == null) {
      return false;
    }
    if (!(paramObject instanceof ListenerRef)) {
      return false;
    }
    if (paramObject == this) {
      return true;
    }
    // Two refs are equal when their live referents are the same object, so two invalidated refs
    // are equal.
    return get() == ((ListenerRef)paramObject).get();
  }
  
  public synchronized Object get()
  {
    return valid ? referent : null;
  }
  
  public final int hashCode()
  {
    Object localReferent = referent;
    return localReferent == null ? -1 : localReferent.hashCode();
  }
  
  public synchronized void invalidate()
  {
    valid = false;
    referent = null;
  }
}
