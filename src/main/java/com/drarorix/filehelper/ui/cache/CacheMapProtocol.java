package com.drarorix.filehelper.ui.cache;

/**
 * Objects are keyed by a string id. create builds a new object, while load and get read through
 * the cache.
 */
public interface CacheMapProtocol<T> {

	/**
	 * 创建一个原始对象
	 * 
	 * @param id
	 *            对象id
	 * @return 创建成功后的对象
	 */
	public T create(String id);
	
	/**
	 * 从缓存中加载一个对象
	 * @param id 对象id
	 * @return 对象本身
	 */
	public T load(String id);
	
	/**
	 * 从缓存中获取一个资源
	 * @param id 对象id
	 * @return 得到的对象
	 */
	public T get(String id);
	
	/**
	 * 判断key是否存在与缓存中
	 * @param id 对象id
	 * @return 返回true表示存在，否则不存在
	 */
	public boolean containsKey(String id);
	
	/**
	 * 向缓存中添加一个对象
	 * @param id    对象id
	 * @param obj   需要添加的对象
	 * @return 返回true表示添加成功，否则添加失败
	 */
	public boolean put(String id, T obj);
	
	/**
	 * 从缓存中删除一个元素
	 * @param id 删除的对象id
	 */
	public void remove(String id);
	
	/**
	 * 获取现在缓存容量的大小
	 * @return 缓存的容量大小
	 */
	public int size();
	
	/**
	 * 清除缓存中的所有数据
	 */
	public void clear();
}
