/*
 * Lazily creates two separate cached thread pools, one general and one for PDF loading. Stopping
 * PDF work sets DownFile.needStop, but only when the PDF pool exists and is not shut down. The
 * pool itself is left running.
 */
package com.veldelin.simpleness.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
	private static ExecutorService instance = null;
	private static ExecutorService loadPdfExecutorService = null;

	private ThreadPoolUtil() {
	}

	public static ExecutorService getInstance() {
		if (instance == null) {
			instance = Executors.newCachedThreadPool();
		}
		return instance;
	}

	//加载pdf的线程池
	public static ExecutorService getLoadPdfExecutorService() {
		if (loadPdfExecutorService == null){
			loadPdfExecutorService = Executors.newCachedThreadPool();
		}
		return loadPdfExecutorService;
	}

	//通知正在加载的pdf任务停止
	public static void shunDownPdfThread() {
		if (loadPdfExecutorService != null && !loadPdfExecutorService.isShutdown()){
			DownFile.needStop = true;
		}
	}
}
