package com.garsarel.yunjingnavi.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片缓存管理
 */
public class CacheManager {

	/**
	 * Clears the image loader's memory and disk caches.
	 */
	public void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
}
