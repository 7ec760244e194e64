/*
 * Gets the cached value or null, and returns the value to use.
 */
package cn.gartevo.starnet.cater.cache;

public abstract class CacheCallBack<T> {
	
	public abstract T returnResult(T t);
	
}
