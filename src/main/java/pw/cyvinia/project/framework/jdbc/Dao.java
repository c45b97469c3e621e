/*
 * Runs entity CRUD over Spring's named-parameter JDBC. SQL text comes from one SqlGenerator,
 * entity values are bound through BeanPropertySqlParameterSource, and map parameters through
 * MapSqlParameterSource. Reads funnel into a single-row get or a list query: int and long result
 * types use a plain scalar query, and any other class uses an entity row mapper. Each executing
 * method times itself and logs the SQL, parameters, result and elapsed milliseconds at debug
 * level.
 */
package pw.cyvinia.project.framework.jdbc;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

import pw.cyvinia.project.framework.core.BeanWraper;
import pw.cyvinia.project.framework.core.StopWatch;
import pw.cyvinia.project.framework.utils.StringUtils;

public class Dao {

	private static final Logger logger = LoggerFactory.getLogger(Dao.class);

	/**
	 * Visible to subclasses, which can issue their own statements on the same operations object.
	 */
	protected NamedParameterJdbcOperations jdbcOperations;
	/**
	 * One generator per Dao, used by every call.
	 */
	private SqlGenerator sqlGenerator = new SqlGenerator();

	public Dao(NamedParameterJdbcOperations jdbcOperations) {
		this.jdbcOperations = jdbcOperations;
	}

	/**
	 * A key holder is used only when the table metadata yields a primary key field, so the
	 * database-generated key can be copied back into the entity; returns the affected row count.
	 */
	public <T> int create(T t) {
		StopWatch sw = new StopWatch();
		Objects.requireNonNull(t, "无法插入null");
		Field primaryKeyField = TableMeta.get(t.getClass()).getPrimaryKeyField();
		String sql = sqlGenerator.insertSql(t);
		int affected;
		if (primaryKeyField != null) {
			KeyHolder keyHolder = new GeneratedKeyHolder();
			affected = jdbcOperations.update(sql, new BeanPropertySqlParameterSource(t), keyHolder);
			// Must follow the update, because the key holder is only filled once the statement has
			// run.
			setPrimaryKeyValue(t, primaryKeyField, keyHolder);
		} else {
			affected = jdbcOperations.update(sql, new BeanPropertySqlParameterSource(t));
		}
		logger.debug("sql:{}, t:{} affected:{} elapsed:{} ms", sql, t, affected, sw.elapsed());
		return affected;
	}

	public <T> int update(T t) {
		return update(t, false);
	}

	/**
	 * The flag only changes how the generator builds the statement text; values are still bound
	 * from the whole bean.
	 */
	public <T> int update(T t, boolean ignoreDefaultValue) {
		StopWatch sw = new StopWatch();
		Objects.requireNonNull(t, "无法更新null");
		String sql = sqlGenerator.updateSql(t, ignoreDefaultValue);
		int affected = jdbcOperations.update(sql, new BeanPropertySqlParameterSource(t));
		logger.debug("sql:{}, t:{} affected:{} elapsed:{} ms", sql, t, affected, sw.elapsed());
		return affected;
	}

	/**
	 * Runs caller-written SQL, whose :name placeholders are matched against the map keys; a null
	 * map becomes an empty one.
	 */
	public int update(String sql, Map<String, Object> paramMap) {
		StopWatch sw = new StopWatch();
		if (paramMap == null) {
			paramMap = new ParamMap<>();
		}
		int affected = jdbcOperations.update(sql, new MapSqlParameterSource(paramMap));
		logger.debug("sql:{}, t:{} affected:{} elapsed:{} ms", sql, paramMap, affected, sw.elapsed());
		return affected;
	}

	public <T> int delete(T t) {
		return delete(t, false);
	}

	/**
	 * The flag is forwarded to the generator only; binding still reads every field of the bean.
	 */
	public <T> int delete(T t, boolean ignoreDefaultValue) {
		StopWatch sw = new StopWatch();
		Objects.requireNonNull(t, "无法删除null");
		String sql = sqlGenerator.deleteSql(t, ignoreDefaultValue);
		int affected = jdbcOperations.update(sql, new BeanPropertySqlParameterSource(t));
		logger.debug("sql:{}, t:{} affected:{} elapsed:{} ms", sql, t, affected, sw.elapsed());
		return affected;
	}

	/**
	 * Runs exactly like update(String, Map), so any statement text is accepted, not only DELETE.
	 */
	public int delete(String sql, Map<String, Object> paramMap) {
		StopWatch sw = new StopWatch();
		if (paramMap == null) {
			paramMap = new ParamMap<>();
		}
		int affected = jdbcOperations.update(sql, new MapSqlParameterSource(paramMap));
		logger.debug("sql:{}, t:{} affected:{} elapsed:{} ms", sql, paramMap, affected, sw.elapsed());
		return affected;
	}

	/**
	 * An empty list returns {0} without touching the database or logging. The INSERT text is built
	 * from the first element only, so every element must share its class; the result holds one
	 * driver-reported count per batched statement.
	 */
	public <T> int[] batchCreate(List<T> tList) {
		StopWatch sw = new StopWatch();
		Objects.requireNonNull(tList, "无法批量插入null");
		if (tList.size() == 0) {
			return new int[]{0};
		}
		SqlParameterSource[] batch = SqlParameterSourceUtils.createBatch(tList.toArray());
		String sql = sqlGenerator.insertSql(tList.get(0));
		int[] affected = jdbcOperations.batchUpdate(sql, batch);
		logger.debug("sql:{}, tList:{} affected:{} elapsed:{} ms", sql, tList, StringUtils.arrayToStr(affected), sw.elapsed());
		return affected;
	}

	public <T> int[] batchUpdate(List<T> tList) {
		return batchUpdate(tList, null, null);
	}

	/**
	 * The SQL is built once from the first element, with the chosen fields, the condition fields
	 * and a true flag, and is then run against each element's bound values.
	 */
	public <T> int[] batchUpdate(List<T> tList, String fieldsStr, String conditionFieldsStr) {
		StopWatch sw = new StopWatch();
		Objects.requireNonNull(tList, "无法批量更新null");
		if (tList.size() == 0) {
			return new int[]{0};
		}
		SqlParameterSource[] batch = SqlParameterSourceUtils.createBatch(tList.toArray());
		String sql = sqlGenerator.updateSql(tList.get(0), fieldsStr, conditionFieldsStr, true);
		int[] affected = jdbcOperations.batchUpdate(sql, batch);
		logger.debug("sql:{}, tList:{} affected:{} elapsed:{} ms", sql, tList, StringUtils.arrayToStr(affected), sw.elapsed());
		return affected;
	}

	/**
	 * A Map argument is taken as the full condition set, which allows composite keys; any other
	 * value is wrapped under the key field's name. Example: with key field id, get(X.class, 5)
	 * becomes get(X.class, {id=5}). Throws when the metadata gives no primary key field.
	 */
	public <T> T get(Class<T> tClass, Object primaryKeyValue) {
		if (primaryKeyValue instanceof Map) {
			return (T) get(tClass, (Map) primaryKeyValue);
		} else {
			Field primaryKeyField = TableMeta.get(tClass).getPrimaryKeyField();
			if (primaryKeyField == null) {
				throw new RuntimeException("无主键或者多个主键，请使用public <T> T get(Class<T> tClass, Map<String, Object> paramMap)");
			}
			return get(tClass, new ParamMap<>(primaryKeyField.getName(), primaryKeyValue));
		}
	}

	/**
	 * The same map feeds both the generator and the parameter binding.
	 */
	public <T> T get(Class<T> tClass, Map<String, Object> paramMap) {
		String sql = sqlGenerator.selectSql(tClass, paramMap, null, null);
		return get(tClass, sql, paramMap);
	}

	public <T> T get(Class<T> tClass, String sql) {
		return get(tClass, sql, new ParamMap<>());
	}

	/**
	 * int, Integer, long and Long are read as a single-column scalar list; any other class goes
	 * through the entity row mapper. Only the first row is returned, and no rows yields null.
	 */
	public <T> T get(Class<T> tClass, String sql, Map<String, Object> paramMap) {
		if (int.class.isAssignableFrom(tClass) || Integer.class.isAssignableFrom(tClass) ||
				long.class.isAssignableFrom(tClass) || Long.class.isAssignableFrom(tClass)) {
			StopWatch sw = new StopWatch();
			if (paramMap == null) {
				paramMap = new ParamMap<>();
			}
			List<T> tList = jdbcOperations.queryForList(sql, new MapSqlParameterSource(paramMap), tClass);
			T t = null;
			if (tList.size() > 0) {
				t = tList.get(0);
			}
			logger.debug("sql:{}, paramMap:{} t:{} elapsed:{} ms", sql, paramMap, t, sw.elapsed());
			return t;
		} else {
			return get(sql, paramMap, rowMapper(tClass));
		}
	}

	/**
	 * All matching rows are fetched and the first is kept, so an empty result gives null instead
	 * of an exception.
	 */
	public <T> T get(String sql, Map<String, Object> paramMap, RowMapper<T> rowMapper) {
		StopWatch sw = new StopWatch();
		if (paramMap == null) {
			paramMap = new ParamMap<>();
		}
		List<T> tList = jdbcOperations.query(sql, new MapSqlParameterSource(paramMap), rowMapper);
		T t = null;
		if (tList.size() > 0) {
			t = tList.get(0);
		}
		logger.debug("sql:{}, paramMap:{} t:{} elapsed:{} ms", sql, paramMap, t, sw.elapsed());
		return t;
	}

	public <T> List<T> query(Class<T> tClass) {
		return query(tClass, new ParamMap(), null, null);
	}

	public <T> List<T> query(Class<T> tClass, Map<String, Object> paramMap) {
		return query(tClass, paramMap, null, null);
	}

	public <T> List<T> query(Class<T> tClass, Map<String, Object> paramMap, OrderList orderList) {
		return query(tClass, paramMap, orderList, null);
	}

	/**
	 * orderList and page may be null; the generator receives them together with the conditions.
	 */
	public <T> List<T> query(Class<T> tClass, Map<String, Object> paramMap, OrderList orderList, Page page) {
		String sql = sqlGenerator.selectSql(tClass, paramMap, orderList, page);
		return query(tClass, sql, paramMap);
	}

	/**
	 * Runs with an empty parameter map.
	 */
	public <T> List<T> query(Class<T> tClass, String sql) {
		return query(sql, null, rowMapper(tClass));
	}

	/**
	 * Splits scalar and entity results the same way get does, but returns every row.
	 */
	public <T> List<T> query(Class<T> tClass, String sql, Map<String, Object> paramMap) {
		if (int.class.isAssignableFrom(tClass) || Integer.class.isAssignableFrom(tClass) ||
				long.class.isAssignableFrom(tClass) || Long.class.isAssignableFrom(tClass)) {
			StopWatch sw = new StopWatch();
			List<T> tList = jdbcOperations.queryForList(sql, paramMap, tClass);
			logger.debug("sql:{}, paramMap:{} tList:{} elapsed:{} ms", sql, paramMap, tList, sw.elapsed());
			return tList;
		} else {
			return query(sql, paramMap, rowMapper(tClass));
		}
	}

	public <T> List<T> query(String sql, Map<String, Object> paramMap, RowMapper<T> rowMapper) {
		StopWatch sw = new StopWatch();
		if (paramMap == null) {
			paramMap = new ParamMap<>();
		}
		List<T> tList = jdbcOperations.query(sql, new MapSqlParameterSource(paramMap), rowMapper);
		logger.debug("sql:{}, paramMap:{} tList:{} elapsed:{} ms", sql, paramMap, tList, sw.elapsed());
		return tList;
	}

	public <T> int count(Class<T> tClass) {
		return count(tClass, null);
	}

	public <T> int count(Class<T> tClass, Map<String, Object> paramMap) {
		String sql = sqlGenerator.countSql(tClass, paramMap);
		// The count statement is read through the Integer branch of get, as a single numeric
		// column.
		return get(Integer.class, sql, paramMap);
	}

	/**
	 * 实体在@Table中指定了rowMapper时使用它，否则使用WeBeanPropertyRowMapper
	 */
	private <T> RowMapper<T> rowMapper(Class<T> tClass) {
		RowMapper<T> rowMapper = TableMeta.get(tClass).getRowMapper();
		// The default mapper is created anew on each call.
		return rowMapper != null ? rowMapper : new WeBeanPropertyRowMapper<T>(tClass);
	}

	/**
	 * 将insert后生成的主键值填充进对象
	 *
	 * @param t
	 * @param field
	 * @param keyHolder
	 * @param <T>
	 */
	private <T> void setPrimaryKeyValue(T t, Field field, KeyHolder keyHolder) {
		// Only primitive int and long fields receive the key; the Number from the key holder is
		// narrowed with intValue or longValue, and fields of other types are left as they are.
		if (int.class.isAssignableFrom(field.getType())) {
			BeanWraper.get(t.getClass()).set(t, field.getName(), keyHolder.getKey().intValue());
		} else if (long.class.isAssignableFrom(field.getType())) {
			BeanWraper.get(t.getClass()).set(t, field.getName(), keyHolder.getKey().longValue());
		}
	}
}
