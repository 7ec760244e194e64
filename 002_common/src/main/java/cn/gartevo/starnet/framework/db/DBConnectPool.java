/*
 * Lazily builds one process-wide BasicDataSource from the driver, url, user and password entries
 * of db.properties on the classpath. create hands out that single pool.
 */
package cn.gartevo.starnet.framework.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * 数据库连接池,全局唯一,配置读取classpath下的db.properties
 */
public class DBConnectPool {

	private static final String path = "/db.properties";//连接配置文件名称
	private static DBConnectPool pool;
	private BasicDataSource dataSource;

	private DBConnectPool() {
		Properties props = new Properties();
		try (InputStream in = DBConnectPool.class.getResourceAsStream(path)) {
			props.load(in);
		} catch (IOException e) {
			// A read failure becomes unchecked, so create throws instead of storing a pool with no
			// settings.
			throw new IllegalStateException("无法读取" + path, e);
		}
		dataSource = new BasicDataSource();
		dataSource.setDriverClassName(props.getProperty("driver"));
		dataSource.setUrl(props.getProperty("url"));
		dataSource.setUsername(props.getProperty("user"));
		dataSource.setPassword(props.getProperty("password"));
	}

	/**
	 * Synchronized so that concurrent first callers build only one pool; every later call returns
	 * the stored instance.
	 */
	public static synchronized DBConnectPool create() {
		if (pool == null) {
			pool = new DBConnectPool();
		}
		return pool;
	}

	/**
	 * 获取数据源
	 */
	public DataSource getDataSource() {
		return dataSource;
	}
}
