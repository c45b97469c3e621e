/*
 * Turns an array of beans into one parameter source per bean for batch SQL, in the same order as
 * the input.
 */
package pw.cyvinia.project.framework.jdbc;

import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * 批量操作的sql参数，每个对象一个BeanPropertySqlParameterSource，列值映射同样生效
 */
public abstract class SqlParameterSourceUtils {

    public static SqlParameterSource[] createBatch(Object[] beans) {
        SqlParameterSource[] batch = new SqlParameterSource[beans.length];
        for (int i = 0; i < beans.length; i++) {
            // Without an import, BeanPropertySqlParameterSource resolves to the class in this
            // package, not the Spring class. An empty input gives an empty array.
            batch[i] = new BeanPropertySqlParameterSource(beans[i]);
        }
        return batch;
    }
}
