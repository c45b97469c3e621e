/*
 * A HashMap with a one-pair constructor and chainable add, as in new ParamMap<>("id",
 * 1).add("name", n).
 */
package pw.cyvinia.project.framework.jdbc;

import java.util.HashMap;

/**
 * 方便添加参数
 */
public class ParamMap<K, V> extends HashMap<K, V> {

	public ParamMap() {
	}

	public ParamMap(K k, V v) {
		put(k, v);
	}

	public ParamMap<K, V> add(K k, V v) {
		put(k, v);
		return this;
	}
}
