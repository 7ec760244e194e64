/*
 * Keeps one lazily created Ehcache CacheManager, built from ehcache.xml resolved relative to this
 * class, behind one shared instance. getCache creates named caches on first use. A separate cache
 * holds mark values. The callback-based get trusts cached data only while the stored mark equals
 * the caller's value. Otherwise it records the new mark, clears the named cache and refills it
 * from the callback. Most read and write failures empty the affected cache instead of propagating.
 */
package cn.gartevo.starnet.cater.cache;

import java.net.URL;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * 使用单例模式创建缓存工具
 */
public class CacheUtils{
	
	private static final String path = "ehcache.xml";//缓存配置文件名称
	private static final String defaultCache = "cache_zhihuicanyin";//标志使用
	
	private URL url;
	private CacheManager manager;//管理器
	private static CacheUtils ehCache;
	
	private CacheUtils(String path){
		url = getClass().getResource(path);//获取资源文件路径
		manager = CacheManager.create(url);//创建缓存管理器对象
	}
	
	/**
	 * Rechecks under the instance lock so concurrent callers add a missing cache once; the final
	 * lookup returns it whichever thread added it.
	 */
	private Cache getCache(String cacheName){
		
		Cache cache = manager.getCache(cacheName);
		if(cache == null){
			synchronized (this) {
				cache = manager.getCache(cacheName);
				if(cache == null){
					manager.addCache(cacheName);
				}
			}
			cache = manager.getCache(cacheName);
		}
		return cache;
	}
	
	public static CacheUtils getInstance(){
		if(ehCache == null){
			synchronized(CacheUtils.class) {
				if(ehCache == null){
					ehCache = new CacheUtils(path);
				}
			}
		}
		return ehCache;
	}

	public void put(String cacheName,String key, Object value){
		
		Cache cache = getCache(cacheName);

		Element element = new Element(key, value);
		try {
			cache.put(element);
		}
		catch (Exception e) {
			removeAll(cacheName);
		}
	}
	
	public Object get(String cacheName,String key){
		
		Cache cache = getCache(cacheName);
		
		
		// An empty cache returns null without a key lookup.
		if(cache.getSize() == 0){
			return null;
		}
		
		Element element = null;
		try {
			element = cache.get(key);
		}
		catch (Exception e) {
			removeAll(cacheName);
		}
		
		return element == null?null:element.getObjectValue();
	}
	
	/*
	 * 主要用于测试确定缓存是否变脏
	 */
	public void setMark(String key,Object object){
		
		Cache cache = getCache(defaultCache);
		Element element = new Element(key, object);
		try {
			cache.put(element);
		}
		catch (Exception e) {
			removeAll(defaultCache);
		}
	}
	

	public Object getMark(String key){
		
		Cache cache = getCache(defaultCache);
		if(cache.getSize() == 0){
			return null;
		}
		
		Element element = null;
		try {
			element = cache.get(key);
		}
		catch (Exception e) {
			removeAll(defaultCache);
		}
		return element == null?null:element.getObjectValue();
	}
	

	/**
	 * Example: stored mark 3 with markValue 3 reads the cache; markValue 4 stores mark 4, and a
	 * non-null callback result replaces everything in the cache.
	 */
	public <T> T get(String cacheName, String key, String mark, Object markValue,
			CacheCallBack<T> callback) {
		
		Object markObj = getMark(mark);
		
		T t = null;
		
		if(markObj != null && markObj.equals(markValue)){
			
			Element element = null;
			Cache cache = getCache(cacheName);

			try {
				element = cache.get(key);
			}
			catch (Exception e) {
				removeAll(cacheName);
			}
			if(element == null){
				
				t = callback.returnResult(null);
				if(t!=null){
					put(cacheName, key, t);
				}
				return t;
			}
			// On a hit the callback receives the cached value, and its result is returned without
			// being stored.
			return callback.returnResult((T)element.getObjectValue());
		}
		
		setMark(mark,markValue);
		
		t = callback.returnResult(null);
		if(t != null){
			removeAll(cacheName);
			put(cacheName, key, t);
		}
		return t;
	}
	
	public Cache get(String cacheName){
		return manager.getCache(cacheName);
	}
	
	public void remove(String cacheName,String key){
		Cache cache = getCache(cacheName);
		cache.remove(key);
	}
	
	public void removeAll(String cacheName){
		Cache cache = getCache(cacheName);
		 cache.removeAll();
	}
	
	/**
	 * Unlike removeAll, this drops the cache itself; the next getCache recreates it empty.
	 */
	public void clear(String cacheName){
		manager.removeCache(cacheName);
	}	
}
