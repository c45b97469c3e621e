/*
 * Holds one column's name, primary-key and generated flags, plus an optional value mapper that
 * BeanPropertySqlParameterSource applies when binding.
 */
package pw.cyvinia.project.framework.jdbc;

public class ColumnMeta {

	private String name;
	private boolean primaryKey;
	private boolean generated;
	//列值映射处理
	private ColumnMapper columnMapper;

	/**
	 * Leaves the name null and both flags false for the setters to fill.
	 */
	public ColumnMeta() {
	}

	/**
	 * A plain column: neither key nor generated.
	 */
	public ColumnMeta(String name) {
		this(name, false, false);
	}

	/**
	 * A key column built this way is always marked generated, so new ColumnMeta("id", true)
	 * describes a database-generated key.
	 */
	public ColumnMeta(String name, boolean primaryKey) {
		this(name, primaryKey, true);
	}

	public ColumnMeta(String name, boolean primaryKey, boolean generated) {
		this.name = name;
		this.primaryKey = primaryKey;
		this.generated = generated;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isGenerated() {
		return generated;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

    public ColumnMapper getColumnMapper() {
        return columnMapper;
    }

    public void setColumnMapper(ColumnMapper columnMapper) {
        this.columnMapper = columnMapper;
    }

    /**
     * The mapper is left out of this text.
     */
    @Override
    public String toString() {
        return "ColumnMeta{" +
                "name='" + name + '\'' +
                ", primaryKey=" + primaryKey +
                ", generated=" + generated +
                '}';
    }
}
