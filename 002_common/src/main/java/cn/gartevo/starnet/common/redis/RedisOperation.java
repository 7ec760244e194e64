/*
 * Gives simple Redis commands through two static pools built from redisconfig: a plain JedisPool
 * and a ShardedJedisPool holding one shard, both created by the first instance and shared by later
 * ones. Each operation borrows a connection, runs one command and hands the connection back.
 * String and expiry operations go through the sharded pool, while HasKey and the hash methods use
 * the plain pool.
 */
package cn.gartevo.starnet.common.redis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

public class RedisOperation {

	private static Jedis jedis = null; // 非切片额客户端连接
	private static JedisPool jedisPool = null; // 非切片连接池
	private static ShardedJedis shardedJedis = null; // 切片额客户端连接
	private static ShardedJedisPool shardedJedisPool = null; // 切片连接池

	// 构造函数
	public RedisOperation(redisconfig config) {

		// Each pool is created only while its static field is null, so a config passed to later
		// instances is not used.
		initialPool(config);
		initialShardedPool(config);

		if (shardedJedis == null) {
			shardedJedis = shardedJedisPool.getResource();
		}

		if (jedis == null) {
			jedis = jedisPool.getResource();
		}
	}

	// 初始化非切片池
	private void initialPool(redisconfig rconfig) {
		// 池基本配置
		JedisPoolConfig config = new JedisPoolConfig();
		// At most 20 active and 5 idle connections, a 1000 ms wait for a free one, and no check on
		// borrow.
		config.setMaxActive(20);
		config.setMaxIdle(5);
		config.setMaxWait(1000l);
		config.setTestOnBorrow(false);

		if (jedisPool == null) {
			jedisPool = new JedisPool(config, rconfig.IP.toString(),
					rconfig.PORT);
		}

	}

	// 初始化切片池
	private void initialShardedPool(redisconfig rconfig) {
		// 池基本配置
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxActive(20);
		config.setMaxIdle(5);
		config.setMaxWait(1000l);
		config.setTestOnBorrow(false);

		List<JedisShardInfo> shards = new ArrayList<JedisShardInfo>();
		// One shard named master on the configured host and port, so every key lands on the same
		// server.
		shards.add(new JedisShardInfo(rconfig.IP.toString(), rconfig.PORT,
				"master"));

		if (shardedJedisPool == null) {
			shardedJedisPool = new ShardedJedisPool(config, shards);
		}

	}

	// /////使用切片线程池操作String

	/**
	 * 设置String类型key-value keyValue
	 */
	public void SetKeyValue(String key, String Value) {
		// Delete and set are two separate commands, so another client can briefly see the key
		// missing.
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		try {
			shardedJedis.del(key);
			shardedJedis.set(key, Value);
		} finally {
			// Returning in finally puts the connection back even when the command throws; each
			// operation method follows this pattern.
			shardedJedisPool.returnResource(shardedJedis);
		}
	}

	/**
	 * 取得String类型的key的数据
	 */
	public String GetValueByKey(String key) {
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		try {
			return shardedJedis.get(key);
		} finally {
			shardedJedisPool.returnResource(shardedJedis);
		}
	}

	/**
	 * 判断是否存在此key
	 */
	public boolean Exists(String key) {
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		try {
			return shardedJedis.exists(key);
		} finally {
			shardedJedisPool.returnResource(shardedJedis);
		}
	}

	/**
	 * 移除key
	 */
	public void RemoveKey(String key) {
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		try {
			shardedJedis.del(key);
		} finally {
			shardedJedisPool.returnResource(shardedJedis);
		}
	}

	/**
	 * 为一个Key设置过期时间 秒
	 */
	public void SetExpire(String key, int m) {
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		try {
			shardedJedis.expire(key, m);
		} finally {
			shardedJedisPool.returnResource(shardedJedis);
		}
	}

	/**
	 * 返回key过期时间 秒
	 */
	public Long GetExpire(String key) {
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		try {
			// A negative result means the key has no expiry or does not exist.
			return shardedJedis.ttl(key);
		} finally {
			shardedJedisPool.returnResource(shardedJedis);
		}
	}

	/**
	 * 清除key对应对象
	 */
	public void RmoveValueByKey(String key) {
		ShardedJedis shardedJedis = shardedJedisPool.getResource();
		try {
			shardedJedis.del(key);
		} finally {
			shardedJedisPool.returnResource(shardedJedis);
		}
	}

	/**
	 * 判断是否存在这样的key
	 */
	public Boolean HasKey(String key) {
		// Uses the plain pool, which points at the same server as the sharded one.
		Jedis jedis = jedisPool.getResource();
		try {
			return jedis.exists(key);
		} finally {
			jedisPool.returnResource(jedis);
		}
	}

	/**
	 * 设置一个key为集合
	 */
	public void SetKeyMap(String key, Map<String, String> map) {
		// A null map returns at once without borrowing a connection.
		if (map == null) {
			return;
		}
		Jedis jedis = jedisPool.getResource();
		try {
			jedis.hmset(key, map);
		} finally {
			jedisPool.returnResource(jedis);
		}
	}

	/**
	 * 取得key对应的集合
	 */
	public List<String> GetMapByKey(String key) {
		Jedis jedis = jedisPool.getResource();
		try {
			// Only the hash values are returned; field names are dropped.
			return jedis.hvals(key);
		} finally {
			jedisPool.returnResource(jedis);
		}
	}

}
