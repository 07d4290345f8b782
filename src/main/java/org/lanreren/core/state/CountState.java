/*
 * Holds an unbounded counter starting at zero and notifies listeners with a CountChangedEvent
 * carrying the new value after every increment or decrement.
 */
package org.lanreren.core.state;

import org.lanreren.core.event.CountChangedEvent;
import org.lanreren.core.event.EventDispatcher;

public class CountState extends EventDispatcher {
	private int count;

	public void increment() {
		++count;
		notifyCountChanged();

	}

	private void notifyCountChanged() {
		notifyListeners(new CountChangedEvent(count));

	}

	public void decrement() {
		--count;
		notifyCountChanged();
	}

}
