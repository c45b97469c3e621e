/*
 * Collects field-to-direction pairs for ORDER BY; the LinkedHashMap keeps insertion order, and
 * adding a field again replaces its direction but keeps its place.
 */
package pw.cyvinia.project.framework.jdbc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 排序
 */
public class OrderList {

	public static final String ASC = "ASC";
	public static final String DESC = "DESC";

	private Map<String, String> orderMap;

	public OrderList(String fieldName, String order) {
		orderMap = new LinkedHashMap<>();
		orderMap.put(fieldName, order);
	}

	public OrderList add(String fieldName, String order) {
		orderMap.put(fieldName, order);
		return this;
	}

	public Map<String, String> getOrderMap() {
		return orderMap;
	}

}
