/*
 * Walks a PaintState's cache by index, returning i(index) at each step and letting the caller
 * remove the element it last returned. position starts at -1 and holds the index last returned.
 * canRemove allows one remove per call to next.
 */
package app.device;

import androidx.collection.o0_2;
import androidx.collection.q;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.common.PaintState;
import markers.KMarkers;
import navigation.NavDestination;

public final class ValueIterator implements Iterator, KMarkers {
	public boolean canRemove;
	public final PaintState source;
	public int position;

	public ValueIterator(PaintState paintState) {
		this.source = paintState;
		this.position = -1;
	}

	@Override
	public final boolean hasNext() {
		return this.position + 1 < ((o0_2) this.source.cache).h();
	}

	@Override
	public final Object next() {
		if (!hasNext()) throw new NoSuchElementException();
		this.canRemove = true;
		PaintState paintState = this.source;
		int i = this.position + 1;
		this.position = i;
		return ((o0_2) paintState.cache).i(i);
	}

	@Override
	public final void remove() {
		if (!this.canRemove) throw new IllegalStateException("You must call next() before you can remove an element");
		o0_2 values = (o0_2) this.source.cache;
		NavDestination entry = (NavDestination) values.i(this.position);
		// The removed NavDestination has its parent cleared before its slot is marked.
		entry.parent = null;
		int positionIndex = this.position;
		Object[] slots = values.A;
		Object occupant = slots[positionIndex];
		Object sentinel = q.b;
		// Marks the slot as deleted instead of compacting right away
		if (occupant != sentinel) {
			slots[positionIndex] = sentinel;
			values.f = true;
		}
		// Stepping position back makes the next call to next land on the index just removed.
		// Clearing canRemove makes a second remove without next throw.
		int previous = this.position - 1;
		this.position = previous;
		this.canRemove = false;
	}
}
