package com.obnetor.extendedUtils;

import java.util.HashMap;

/**
 * Keeps a forward and a reverse map so a value can be looked up in both directions.
 */
public class TwoWayHashMap<K,V> {

	private HashMap<K, V> keysMap;
	private HashMap<V, K> valuesMap;

	public TwoWayHashMap(){
		keysMap = new HashMap<K, V>();
		valuesMap = new HashMap<V, K>();
	}

	public V getValue(K key) {
		return keysMap.get(key);
	}
	public K getKey(V value){
		return valuesMap.get(value);
	}
	/**
	 * Writes both maps, so if two keys share a value, getKey returns the one put last. A value the
	 * key held before no longer leads back to it.
	 */
	public void put(K key, V value) {
		V old = keysMap.put(key, value);
		if (old != null)
			valuesMap.remove(old, key);
		valuesMap.put(value, key);
	}
	public void remove(K key) {
		// For a missing key the stored value is null, so the removal is applied to the null
		// reverse entry.
		V value = keysMap.remove(key);
		valuesMap.remove(value);
	}

}
