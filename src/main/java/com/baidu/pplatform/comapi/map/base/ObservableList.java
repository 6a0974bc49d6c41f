/*
 * An ArrayList that reports additions and removals to an optional ChangeListener. Notifications
 * come before the list changes, except for remove(int), which reports the removed element
 * afterwards and skips null. addAll and removeAll report every element of their argument, clear
 * reports every current element, and retainAll reports each element it does not keep.
 * remove(Object) reports the object even when it is not in the list, and add and remove(Object)
 * reject null by returning false without notifying.
 */
package com.baidu.pplatform.comapi.map.base;

import java.util.ArrayList;
import java.util.Collection;

public class ObservableList<E> extends ArrayList<E> {

	/**
	 * While this is null, changes happen silently.
	 */
	private ChangeListener changeListener = null;

	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
	}

	public interface ChangeListener {
		public void onAdded(Object item);

		public void onRemoved(Object item);

	}

	@Override
	public boolean add(E object) {
		if (object == null) {
			return false;
		}
		if (changeListener != null) {
			changeListener.onAdded(object);
		}
		return super.add(object);
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		for (Object object : collection) {
			if (changeListener != null) {
				changeListener.onAdded(object);
			}
		}

		return super.addAll(collection);
	}

	@Override
	public boolean remove(Object object) {
		if (object == null) {
			return false;
		}
		if (changeListener != null) {
			changeListener.onRemoved(object);
		}
		return super.remove(object);
	}

	@Override
	public E remove(int index) {
		E object = super.remove(index);
		if (changeListener != null && object != null) {
			changeListener.onRemoved(object);
		}
		return object;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		for (Object obj : collection) {
			if (changeListener != null) {
				changeListener.onRemoved(obj);
			}
		}
		return super.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		for (Object object : this) {
			if (changeListener != null && !collection.contains(object)) {
				changeListener.onRemoved(object);
			}
		}
		return super.retainAll(collection);
	}

	@Override
	public void clear() {
		for (Object object : this) {
			if (changeListener != null) {
				changeListener.onRemoved(object);
			}
		}
		super.clear();
	}
}
