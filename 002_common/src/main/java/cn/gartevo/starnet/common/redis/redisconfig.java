/*
 * Static connection settings for the Redis server that RedisOperation reads.
 */
package cn.gartevo.starnet.common.redis;

public class redisconfig {

	public static String IP = "203.0.113.10";
	public static int PORT = 6379;
	public static String AUTH = "";
	public static String PASSWORD = "";

}
