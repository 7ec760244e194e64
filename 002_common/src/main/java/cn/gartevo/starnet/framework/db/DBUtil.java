/*
 * Static JDBC helpers: fetching a sequence value, mapping a model's fields to column names by
 * reflection, and adding a limit clause with named parameters.
 */
package cn.gartevo.starnet.framework.db;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class DBUtil {

	/**
	 * 取得序列的下一个值
	 */
	public static int getSequence(JdbcTemplate jdbcTemplate, String name) {
		return jdbcTemplate.queryForInt("select nextval(" + name + ")");
	}

	/**
	 * model的字段名与值,字段名即列名(不含static字段)
	 */
	public static Map<String, Object> getMapObj(Object model)
			throws IllegalAccessException {
		Map<String, Object> map = new HashMap<String, Object>();
		// Only fields declared on the model's own class are read, not inherited ones.
		// setAccessible lets private fields be read as well.
		for (Field f : model.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			f.setAccessible(true);
			map.put(f.getName(), f.get(model));
		}
		return map;
	}

	/**
	 * 分页sql, :start_rownum 跳过的行数, :per_page_size 每页行数
	 */
	public static String getPagingSql(String sql) {
		// For example, skipping 10 rows and taking 10 binds start_rownum 10 and per_page_size 10.
		return sql + " limit :start_rownum, :per_page_size";
	}
}
