package com.drarorix.filehelper.ui;

/**
 * Callbacks for paged loading. onFetchEnd receives true on success and false on error.
 */
public interface FetchDataListener {
	/**
	 * 是否为最后一页
	 * @param lastPage
	 */
	void isLastPage(boolean lastPage);
	
	/**
	 * 加载开始时调用
	 */
	void onFetchStart();
	/**
	 * 加载完成后调用 true = ok ,false = err
	 */
	void onFetchEnd(boolean isOk);

}
