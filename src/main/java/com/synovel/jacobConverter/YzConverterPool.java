/*
 * Keeps one lazily created pool of up to five Convert instances, guarded by the pool's monitor.
 * getConvertor reuses an idle entry, or creates one while fewer than maxSize exist, or waits until
 * returnConvertor marks one available and calls notify. availSize counts idle entries and moves in
 * step with each entry's available flag.
 */
package com.synovel.jacobConverter;

import application.dcs.Convert;

import com.synovel.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class YzConverterPool {
	private YzConverterPool() {
	}

	private static YzConverterPool instance = null;

	private ArrayList<YzConvertorObject> pool = new ArrayList<YzConvertorObject>();
	private final static int maxSize = 5;
	private int availSize = 0;
	private int current = 0;

	/*
	 * 获取连接池实例，若不存在则新建
	 */
	public static YzConverterPool getInstance() {
		if (instance == null)
			instance = new YzConverterPool();
		return instance;
	}

	/*
	 * 从池中获取连接对象，若池中的连接对象不足则新建一个连接对象，无可用连接对象则等待。
	 */
	public synchronized YzConvertorObject getConvertor() {
		if (availSize > 0)
			return getIdleConvertor();
		else if (pool.size() < maxSize)
			return createNewConvertor();
		else {
			try {
				// Blocks until returnConvertor calls notify, then reruns the whole selection; an
				// interrupt is printed and the retry runs anyway.
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return getConvertor();
		}
	}

	/*
	 * 将用完的连接对象返回给连接池
	 */
	public synchronized void returnConvertor(YzConvertorObject convertor) {
		// Matches by identity, so an object this pool did not create is ignored and availSize
		// stays unchanged.
		for (YzConvertorObject co : pool) {
			if (co == convertor) {
				co.available = true;
				availSize++;
				notify();
				break;
			}
		}
	}

	/*
	 * 获取空闲的连接对象
	 */
	private synchronized YzConvertorObject getIdleConvertor() {
		for (YzConvertorObject co : pool) {
			if (co.available == true) {
				co.available = false;
				availSize--;
				return co;
			}
		}
		return null;
	}

	/*
	 * 新建一个连接对象
	 */
	private synchronized YzConvertorObject createNewConvertor() {
		YzConvertorObject co = new YzConvertorObject(++current);
		co.convertor = new Convert(FileUtils.getJarPath() + File.separator + "Config");
		co.available = false;
		pool.add(co);
		return co;
	}

}
