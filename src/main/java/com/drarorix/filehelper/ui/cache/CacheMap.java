/*
 * A synchronized, reference-counted map from string ids to objects, kept as two HashMaps that hold
 * the same keys. load reuses a cached object or builds one with create and stores it. Each get
 * that finds an object and each put adds one reference, remove drops one, and the object is
 * disposed when its last reference goes.
 */
package com.drarorix.filehelper.ui.cache;

import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;

/**
 * 带引用计数的缓存：load/get/put 各记一次引用，remove 减一次，减到0才释放对象；clear 释放全部。
 * get 会在 ImageWorker 的工作线程中调用，所以方法都加锁。
 */
public abstract class CacheMap<T> implements CacheMapProtocol<T> {
	private HashMap<String, T> cache = new HashMap<String, T>();
	private HashMap<String, Integer> counts = new HashMap<String, Integer>();

	@Override
	public synchronized T load(String id) {
		T obj = get(id);
		if (obj != null) {
			return obj;
		}
		obj = create(id);
		// A null from create is not cached, so the next load tries again.
		if (obj == null) {
			return null;
		}
		put(id, obj);
		return obj;
	}

	@Override
	public synchronized T get(String id) {
		T obj = cache.get(id);
		if (obj != null) {
			counts.put(id, counts.get(id) + 1);
		}
		return obj;
	}

	@Override
	public synchronized boolean containsKey(String id) {
		return cache.containsKey(id);
	}

	@Override
	public synchronized boolean put(String id, T obj) {
		if (id == null || obj == null) {
			return false;
		}
		Integer count = counts.get(id);
		cache.put(id, obj);
		counts.put(id, count == null ? 1 : count + 1);
		return true;
	}

	@Override
	public synchronized void remove(String id) {
		Integer count = counts.get(id);
		if (count == null) {
			return;
		}
		if (count > 1) {
			counts.put(id, count - 1);
			return;
		}
		counts.remove(id);
		// Example: load then get of one id leaves count 2; the first remove lowers it to 1, and
		// the second removes the entry and disposes the object.
		dispose(cache.remove(id));
	}

	@Override
	public synchronized int size() {
		return cache.size();
	}

	@Override
	public synchronized void clear() {
		for (T obj : cache.values()) {
			dispose(obj);
		}
		cache.clear();
		counts.clear();
	}

	private void dispose(T obj) {
		// Objects that are not Disposable are simply dropped from the map.
		if (obj instanceof Disposable) {
			((Disposable) obj).dispose();
		}
	}
}
