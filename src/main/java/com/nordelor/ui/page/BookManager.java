package com.nordelor.ui.page;

import java.util.ArrayList;

/**
 * The page stack that PageManager pushes its holders on; the top holder is the page on screen.
 * A bookcase holder (type 2) is the root: pushing one starts the stack again. A page pushed over
 * one of its own type replaces it (the reader is built again after every new layout).
 */
public class BookManager {
	private static BookManager instance;

	private final ArrayList<PageHolder> stack = new ArrayList<PageHolder>();

	public static synchronized BookManager getInstance() {
		if (instance == null)
			instance = new BookManager();
		return instance;
	}

	public synchronized void push(PageHolder holder) {
		if (holder == null)
			return;
		if (holder.getType() == 2)
			stack.clear();
		else if (!stack.isEmpty() && getCurrent().getType() == holder.getType())
			stack.remove(stack.size() - 1);
		stack.add(holder);
	}

	/** The holder on top, or null when the stack is empty. */
	public synchronized PageHolder getCurrent() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/**
	 * Pops the top holder and returns the one under it. The root (the last holder) is not popped:
	 * then null is returned and the page stays.
	 */
	public synchronized PageHolder getPrevious() {
		if (stack.size() < 2)
			return null;
		stack.remove(stack.size() - 1);
		return getCurrent();
	}

	/** The topmost holder of that type anywhere in the stack, or null. */
	public synchronized PageHolder getHolder(int type) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).getType() == type)
				return stack.get(i);
		}
		return null;
	}

	/** Pops holders until one of that type is on top (nothing is popped when none is in the stack). */
	public synchronized void switchPage(int type) {
		if (getHolder(type) == null)
			return;
		while (getCurrent().getType() != type)
			stack.remove(stack.size() - 1);
	}

	/** Drops every page, so that the next message 33 builds a fresh bookcase. */
	public synchronized void refreshPages() {
		stack.clear();
	}
}
