/*
 * Builds SQL statements by filling @-placeholders in fixed templates and runs them through
 * Spring's NamedParameterJdbcTemplate on a DataSource taken from DBConnectPool. The table name
 * comes from the caller, else the model class's TableAnnotation, else the class's simple name;
 * jointSql resolves it for updates and queries. Writes turn a model into a column map with
 * DBUtil.getMapObj and bind its non-null values by name, while reads copy each row back onto a new
 * model's fields by reflection in RowToModle. CreateModel, updateModel and GetModel catch any
 * exception and return 0 or null instead.
 */
package cn.gartevo.starnet.common.dbutil;

import cn.gartevo.starnet.common.model.Page;
import cn.gartevo.starnet.framework.db.DBConnectPool;
import cn.gartevo.starnet.framework.db.DBUtil;

import java.lang.reflect.Field;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class BaseStore {
	protected static Logger logger = LoggerFactory.getLogger(BaseStore.class);
	private DataSource dataSource;
	/**
	 * Both templates are built on the same DataSource in the constructor and serve every
	 * statement.
	 */
	private NamedParameterJdbcTemplate namedParmjdbcTemplate;
	private JdbcTemplate jdbcTemplate;

	private static final String INSERT = "insert into @tablename (@sqlkey) values(@sqlvalue)";
	private static final String SELECTALL = "select * from @tablename  @wheresql @orderby";
	private static final String UPDATAWHERE = "update @tablename set @param  @wheresql";
	private static final String DELETE = "delete from @tablename @wheresql";
	private static final String COUNT = "select COUNT(*) from @tablename  @wheresql @orderby";

	public BaseStore() {
		DBConnectPool pool=DBConnectPool.create();
		dataSource=pool.getDataSource();
		this.namedParmjdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	   }
	
	
	

	

	/**
	 * Only the field read by getDataSource changes; the two templates keep the DataSource they
	 * were built with.
	 */
	public void setDataSource(DataSource ds) {
		dataSource = ds;
	}

	
	

	/**
	 * 获取数据源
	 */
	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Inserts the model's non-null fields and returns the new id taken from a database sequence,
	 * or 0 if any step throws.
	 */
	public <T> int CreateModel(T model, String tableName) {
		logger.info("企业信息:" + model.toString());
		try {

			String insertSql = INSERT;
			if (tableName != "" && tableName != null) {
				insertSql = insertSql.replace("@tablename", tableName);
			} else {
				String tablename = "";
				try {
					TableAnnotation t = model.getClass().getAnnotation(
							TableAnnotation.class);
					if (t != null) {
						tablename = t.tableName();
					} else {
						String className = model.getClass().getSimpleName();
						tablename = className;
						insertSql = insertSql
								.replace("@tablename", className);
					}
					insertSql = insertSql.replace("@tablename", tablename);
				} catch (Exception e) {
				}
				tableName = tablename;
			}
			// The sequence name is SEQ_ plus the upper-cased table name, so table company uses
			// SEQ_COMPANY.
			int id = DBUtil.getSequence(jdbcTemplate,
					"SEQ_" + tableName.toUpperCase());
			Map<String, Object> parameters = DBUtil.getMapObj(model);
			// Any id carried by the model is discarded, so the row always gets the sequence value.
			if (parameters.containsKey("id")) {
				parameters.remove("id");
			}
			parameters.put("id", id);

			String sqlkey = "";
			String sqlValue = "";
			Map<String, Object> paramNonull = new HashMap<String, Object>();

			// Null fields are left out of both lists; columns and placeholders are appended in the
			// same pass so they line up, e.g. name=A, id=7 gives " name, id," and " :name, :id,".
			for (Entry<String, Object> entry : parameters.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				paramNonull.put(entry.getKey(), entry.getValue());
				sqlkey += " " + entry.getKey() + ",";
				sqlValue += " :" + entry.getKey() + ",";

			}
			// Drops the leading space and trailing comma, giving name, id and :name, :id.
			sqlkey = sqlkey.substring(1, sqlkey.length() - 1);
			sqlValue = sqlValue.substring(1, sqlValue.length() - 1);
			insertSql = insertSql.replace("@sqlkey", sqlkey);
			insertSql = insertSql.replace("@sqlvalue", sqlValue);

			namedParmjdbcTemplate.update(insertSql, paramNonull);
			return id;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 根据sql更新
	 * 
	 * @param sql
	 *            sql语句
	 */
	public int updateModelBySql(String sql) {
		// An empty parameter map is passed, so the statement runs with no bound values; the
		// affected row count is returned.
		Map<String, Object> parameNotNull = new HashMap<String, Object>();

		return namedParmjdbcTemplate.update(sql, parameNotNull);
	}

	/**
	 * 更新model
	 * 
	 * @param setsql
	 *            要更新的字段
	 */
	public <T> int updateModel(T model, String[] setsql, String wheresql,
			String tableName) {
		// Values for the set columns and for any :name in wheresql come from the model's non-null
		// fields; any exception yields 0.
		try {
			String setvaluesql = "";
			String sqlContext = this.UPDATAWHERE;

			Map<String, Object> parameNotNull = new HashMap<String, Object>();
			Map<String, Object> parameters = DBUtil.getMapObj(model);

			// Each column becomes col=:col, so name and phone give name=:name, phone=:phone once
			// the last comma is cut.
			for (int i = 0; i < setsql.length; i++) {
				setvaluesql += " " + setsql[i] + "=:" + setsql[i] + ",";
			}
			setvaluesql = setvaluesql.substring(0, setvaluesql.length() - 1);
			sqlContext = this.jointSql(sqlContext, wheresql, "", tableName, model.getClass());
			sqlContext = sqlContext.replace("@param", setvaluesql);

			// A set column whose field is null has no entry here; Spring then fails on the missing
			// parameter and the method returns 0.
			for (Entry<String, Object> entry : parameters.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				parameNotNull.put(entry.getKey(), entry.getValue());
			}
			return namedParmjdbcTemplate.update(sqlContext, parameNotNull);

		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 
	 * @param cls
	 *            返回类型
	 * @param wheresql
	 *            where语句
	 * @param orderBy
	 *            order by语句
	 */
	public <T> List<T> GetModel(final Class<T> cls, String wheresql,
			String orderBy, String tableName) {
		// wheresql and orderBy are inserted as text and no parameters are bound; any failure
		// returns null instead of a list.
		try {
			String sqlstr = this.SELECTALL;
			List<T> result;
			sqlstr = this.jointSql(sqlstr, wheresql, orderBy, tableName, cls);
			Map<String, Object> params = new LinkedHashMap<String, Object>();

			// A row that cannot be mapped becomes a null element rather than stopping the query.
			RowMapper<T> rowMapper = new RowMapper<T>() {
				@Override
				public T mapRow(ResultSet rs, int rowNum) throws SQLException {
					try {
						return RowToModle(cls, rs, rowNum);
					} catch (Exception e) {
						return null;
					}
				}
			};
			result = namedParmjdbcTemplate.query(sqlstr, params, rowMapper);
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 
	 * @param cls
	 * @param wheresql
	 *            sql的where子句
	 * @param orderby
	 *            order by 字句
	 * @param currentpage
	 *            当前页码
	 * @param pageSize
	 *            页面大小
	 */
	public <T> Page<T> GetModelPage(final Class<T> cls, String wheresql,
			String orderby, String tableName, int currentpage, int pageSize) {
		String sqlstr = this.SELECTALL;
		sqlstr = this.jointSql(sqlstr, wheresql, orderby, tableName, cls);

		Page<T> result = new Page<T>();

		Map<String, Object> params = new LinkedHashMap<String, Object>();

		// /////////////////////////////////////计算总页数///////////////////////////
		String countsqlstr = this.COUNT;
		// The count uses the same where clause as the data query, so it counts the rows the pages
		// are drawn from.
		countsqlstr = this.jointSql(countsqlstr, wheresql, orderby, tableName, cls);
		result.count = namedParmjdbcTemplate.queryForInt(countsqlstr, new HashMap<String, Object>());
		// Pages round up: 45 rows at 10 per page give 4.5, so pagecount is 5.
		double count = result.count / (double) pageSize;
		try {
			result.pagecount = (int) Math.ceil(count);
		} catch (Exception e) {
			result.pagecount = 0;
		}

		RowMapper<T> rowMapper = new RowMapper<T>() {
			@Override
			public T mapRow(ResultSet rs, int rowNum) throws SQLException {
				try {
					return RowToModle(cls, rs, rowNum);
				} catch (Exception e) {
					return null;
				}
			}
		};
		Map<String, Object> pageparm = new HashMap<String, Object>();
		// currentpage is 1-based and 0 or below means the first page; page 3 of size 10 starts at
		// row offset 20.
		int StarPage = 0;
		if (currentpage > 0) {
			StarPage = currentpage - 1;
		}
		pageparm.put("start_rownum", StarPage * pageSize);
		pageparm.put("per_page_size", pageSize);
		// DBUtil.getPagingSql wraps the query, and its limits are bound from start_rownum and
		// per_page_size.
		result.data = namedParmjdbcTemplate.query(DBUtil.getPagingSql(sqlstr),
				pageparm, rowMapper);

		return result;
	}

	/**
	 * 删除model
	 * 
	 * @param setsql
	 *            删除条件的字段
	 */
	@SuppressWarnings("unchecked")
	public <T> int DeleteModel(Map<String, String> setsql, String tableName) {
		// Each entry becomes key=:key joined by and, its value bound under the same name; a null
		// map adds no where clause, so the whole table is deleted.
		String deletesql = "";
		if (setsql != null) {
			deletesql += "where ";
			for (Entry<String, String> entry : setsql.entrySet()) {
				deletesql += " " + entry.getKey() + "=:" + entry.getKey()
						+ " and";
			}
			// Cuts the final and, so keys a and b give where  a=:a and b=:b.
			deletesql = deletesql.substring(0, deletesql.length() - 3);
		}
		String Sql = this.DELETE;
		Sql = Sql.replace("@wheresql", deletesql);

		if (tableName != "" && tableName != null) {
			Sql = Sql.replace("@tablename", tableName);
		} else {
			Class<T> classType = null;
			Sql = Sql.replace("@tablename", classType.getSimpleName());
		}
		return namedParmjdbcTemplate.update(Sql, setsql);
	}

	/**
	 * 连接sql语句
	 * 
	 * @param sqlstr
	 *            sql语句
	 * @param wheresql
	 * @param orderBy
	 * @param tableName
	 * @param classType
	 *            未给表名时, 取其TableAnnotation或类名为表名
	 */
	private <T> String jointSql(String sqlstr, String wheresql, String orderBy,
			String tableName, Class<T> classType) {

		// Null or empty text removes its placeholder; otherwise the where or order by keyword is
		// put in front.
		if (wheresql != null && wheresql != "") {
			sqlstr = sqlstr.replace("@wheresql", "where " + wheresql);
		} else {
			sqlstr = sqlstr.replace("@wheresql", "");
		}
		if (orderBy != null && orderBy != "") {
			sqlstr = sqlstr.replace("@orderby", "order by " + orderBy);
		} else {
			sqlstr = sqlstr.replace("@orderby", "");
		}
		// A class annotated TableAnnotation(tableName=t_company) maps to t_company; without the
		// annotation a class Company maps to table Company.
		if (tableName != "" && tableName != null) {
			sqlstr = sqlstr.replace("@tablename", tableName);
		} else {
			TableAnnotation t = classType.getAnnotation(TableAnnotation.class);
			sqlstr = sqlstr.replace("@tablename",
					t != null ? t.tableName() : classType.getSimpleName());
		}
		return sqlstr;

	}

	/**
	 * 获取Modle
	 * 
	 * @param cls
	 *            Modle类型
	 * @param rs
	 *            数据库结果集
	 * @param rowNum
	 *            行号
	 * @throws InstantiationException
	 * @throws SQLException
	 * @throws IllegalAccessException
	 */
	protected <T> T RowToModle(final Class<T> cls, ResultSet rs, int rowNum)
			throws InstantiationException, SQLException,
			IllegalAccessException {
		// Builds the model through its no-argument constructor and copies each declared field from
		// the column of the same name.
		T modelsingle = createInstance(cls);
		Class userCla = modelsingle.getClass();
		/* 得到类中的所有属性集合 */
		Field[] fs = userCla.getDeclaredFields();
		for (int i = 0; i < fs.length; i++) {
			Field f = fs[i];
			f.setAccessible(true); // 设置些属性是可以访问的

			// Types are matched by upper-cased simple name, so only String, int or Integer, float,
			// any class named Date and boolean are filled; other fields keep their defaults.
			try {
				// 得到此属性的类型
				String type = f.getType().getSimpleName().toUpperCase();
				if (type.equals(String.class.getSimpleName().toUpperCase()))
				{
					f.set(modelsingle, rs.getString(f.getName())); // 给属性设值
				} else if ((type.equals(int.class.getSimpleName().toUpperCase())
						|| type.equals(Integer.class.getSimpleName()
								.toUpperCase()))) {
					// getInt gives 0 for SQL NULL, so a null column reads as 0 even for Integer
					// fields.
					f.set(modelsingle, rs.getInt(f.getName()));
				} else if (type.equals(float.class.getSimpleName().toUpperCase())) {
					f.set(modelsingle, rs.getFloat(f.getName()));
				} else if (type.equals(Date.class.getSimpleName().toUpperCase())) {
					// A null timestamp or a missing column throws, the catch below skips it, and
					// the field stays unset.
					Timestamp timestamp = rs.getTimestamp(f.getName());
					f.set(modelsingle, new java.util.Date(timestamp.getTime()));
				} else if (type.equals(boolean.class.getSimpleName()
						.toUpperCase())) {
					f.set(modelsingle, rs.getBoolean(f.getName()));
				}
			} catch (Exception e) {

			}

		}
		return modelsingle;
	}

	/**
	 * Returns null instead of throwing when the class cannot be instantiated.
	 */
	private static <T> T createInstance(Class<T> cls) {
		T obj = null;
		try {
			obj = cls.newInstance();
		} catch (Exception e) {
			obj = null;
		}
		return obj;
	}

}
