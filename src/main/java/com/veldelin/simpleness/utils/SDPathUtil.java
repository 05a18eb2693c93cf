/*
 * Finds storage volume paths through reflection on StorageManager.getVolumePaths and caches them.
 * It splits them into internal, external and USB-disk paths, then builds SDPath entries with
 * capacities. getAllInfo runs the lookup once and passes the list through removeUdiskPath, which
 * calls getAllStoragePath; the public getters call getAllInfo first. getSDPaths chooses its
 * approach by SDK level and returns one or two entries, or none.
 */
package com.veldelin.simpleness.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.veldelin.simpleness.entity.SDPath;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SDPathUtil {
	/**
	 * Singleton; the context from the first getInstance call is kept for the life of the process.
	 */
	private static SDPathUtil sdUtil;
	private String inter_storage = null;
	private String exter_storage = null;
	private String uDiskPath = null;
	
	private List<String> list = null;
	private String[] invokes = null;
	private final Context context;
	
	
	private SDPathUtil(Context context){
		this.context = context;
	}
	
	public static SDPathUtil getInstance(Context context){
		if (sdUtil == null) {
			sdUtil = new SDPathUtil(context);
		}
		return sdUtil;
	}
	/**
	 * 获取所有存储卡或者存储设备的路经,有可能是sd存储卡和手机内置存储这两个,也可能只有sd存储卡,也可能有其他情况
	 */
	@SuppressLint("NewApi")
	private void getAllInfo() {
		// invokes acts as the cache guard. If reflection throws, it stays null, the path fields
		// stay null, and the next getter call tries again.
		if (invokes == null) {
			StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			try {
				// getVolumePaths is not public API, so it is looked up and invoked by name.
				Method method_getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
				method_getVolumePaths.setAccessible(true);
				invokes = (String[]) method_getVolumePaths.invoke(storageManager);
				list = arrToList(invokes);
				removeUdiskPath(list);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	


	public <T> List<T> arrToList(T[] arr) {  
        List<T> list = new ArrayList<T>();  
        for (int i = 0; i < arr.length; i++) {  
            list.add(arr[i]);  
        }  
        return list;  
    }

	/**
	 * A path containing neither "sdcard" nor "storage" is taken as the U-disk, and the last such
	 * path wins. i is decremented because remove shifts later items left. Example:
	 * ["/storage/emulated/0", "/mnt/usb0"] leaves uDiskPath "/mnt/usb0" and the list
	 * ["/storage/emulated/0"].
	 */
	private void removeUdiskPath(List<String> list) {
		for(int i = 0 ; i < list.size() ; i++){
			String pathStr = list.get(i);
			if (!pathStr.contains("sdcard") && !pathStr.contains("storage")) {
				uDiskPath  = pathStr;
				list.remove(i);
				i --;
			}
		}
		getAllStoragePath();
	}
	
	/**
	 * 获取手机内置存储和内置sd存储路径
	 */
	private void getAllStoragePath(){
		// The first two remaining entries become internal and external in order. With one entry
		// both point to the same path, which getSDPaths uses to detect a single volume.
		if (list.size() >= 2) {
			inter_storage = list.get(0);
			exter_storage = list.get(1);
		}else {//有的手机没有外置存储设备,只有内置存储
			exter_storage = list.get(0);
			inter_storage = exter_storage;
		}
	}
	
	/**
	 * Each constant carries a display name. setName changes it for every user of that constant,
	 * because enum constants are shared.
	 */
	public enum flag{
		FLAG_INTERNAL_STORAGE("内置"),FLAG_EXTERNAL_STORAGE("外置"),FLAG_UDISK_STORAGE("U盘");
		private String name;
		private flag(String name){
			this.name = name;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		@Override
		public String toString() {
			return "name=" + name;
		}
	}
	
	public String getUdiskStorage(){
		getAllInfo();
		return uDiskPath;
	}
	/**
	 * Returns available blocks × block size / 1024, so 1000 free blocks of 4096 bytes give 4000.
	 * It throws only when the parent is missing and the path is not a directory.
	 */
	public long getStorageSizeInMB(String path) throws Exception{
		File f = new File(path);
		String msg="";
		if (!f.getParentFile().exists() && !f.isDirectory()) {
			msg = "this is not a valid path:"+path;
			throw new Exception(msg);
		}
		StatFs fs = new StatFs(path);
		return fs.getAvailableBlocks() * (long)fs.getBlockSize() / 1024;
	}
	public String getInterStorage(){
		getAllInfo();
		return inter_storage;
	}
	
	public String getExterStorage(){
		getAllInfo();
		return exter_storage;
	}
	/**
	 * 大于4.4版本直接获取文件夹路径,小于4.4判断外置存在不为空时候返回外置地址.
	 * @return
	 * @throws Exception 
	 */
	public LinkedList<SDPath> getSDPaths() throws Exception
	{
		LinkedList<SDPath> sdPaths = new LinkedList<SDPath>();
		// On API 13 and below, only /mnt/sdcard is listed, and only if it is mounted.
		if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			if (isMountedSdCard()) {
				StatFs interSD1 = new StatFs("/mnt/sdcard");
				SDPath sdPath1 = new SDPath();
				sdPath1.setPath("/mnt/sdcard");
				sdPath1.setPathType("手机存储");
				sdPath1.setAvailableCapacity(getAvailableCapacity());
				sdPath1.setVolume(((long) interSD1.getBlockSize() * interSD1.getBlockCount()) / 1024);
				sdPaths.add(sdPath1);
			}
		}
		else
		{
			String interStoragePath = getInterStorage();
			String exterStoragePath = getExterStorage();
			
			StatFs interSD = new StatFs(interStoragePath);
			SDPath sdPath = new SDPath();
			
			// From KitKat on, the entry's path is the app's Downloads directory on the first
			// external-files volume, created if needed. If that entry is null the path stays
			// unset. Capacity is still measured on interStoragePath.
			if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT) {
				File[] tempFile=context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
				if (tempFile[0]!=null) {
					if (!tempFile[0].exists()) {
						tempFile[0].mkdirs();
					}
					sdPath.setPath(tempFile[0].getPath());
				}
			}else {
				sdPath.setPath(interStoragePath);
			}
			sdPath.setPathType("手机存储");
			sdPath.setAvailableCapacity(getStorageSizeInMB(interStoragePath));
			sdPath.setVolume(((long) interSD.getBlockSize() * interSD.getBlockCount()) / 1024);
			sdPaths.add(sdPath);
			
			// 判断外部存储和内部存储是不是一样的
			if (!interStoragePath.equalsIgnoreCase(exterStoragePath)) {
				// 获取外部存储的容量信息
				StatFs exterSD = null;
				// A second volume is considered unless its path contains "usb" without "otg".
				if (!exterStoragePath.contains("usb") || exterStoragePath.contains("otg")) {
					try {
						exterSD = new StatFs(exterStoragePath);
					} catch (Exception e) {
						// If StatFs cannot read the external path, only the internal entry is
						// returned.
						return sdPaths;
					}
					// Zero total size means nothing usable is mounted there, so no entry is added.
					if ((long) exterSD.getBlockSize() * exterSD.getBlockCount() > 0) {
						SDPath sdPath2 = new SDPath();
						sdPath2.setPathType("SD卡");
						sdPath2.setAvailableCapacity(getStorageSizeInMB(exterStoragePath));
						sdPath2.setVolume(((long) exterSD.getBlockSize() * exterSD.getBlockCount()) / 1024);
						if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
							String tempPath = exterStoragePath+ "/Android/data/" + context.getPackageName()+"/files/Download";
							File tempFile=new File(tempPath);
							if (!tempFile.exists()) {
								tempFile.mkdirs();
							}
							sdPath2.setPath(tempPath);
						}else {
							sdPath2.setPath(exterStoragePath);
						}
						sdPaths.add(sdPath2);
					}
				}
				
			}else
			{
				// With a single volume, the lone entry is removed when external storage is not
				// mounted. Otherwise it is relabelled.
				if (!isMountedSdCard()) {
					sdPaths.remove(0);
				}else {
					sdPaths.get(0).setPathType("默认存储位置");
				}
				
				
			}
		}
		return sdPaths;
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	public boolean isMountedSdCard()
	{
		return "mounted".equals(Environment.getExternalStorageState());
	}
	
	//获取可用空间大小
	public long getAvailableCapacity() {
		// Same free-space formula as getStorageSizeInMB, fixed to /mnt/sdcard, in units of 1024
		// bytes.
		StatFs sf = new StatFs("/mnt/sdcard");
		long blocSize = sf.getBlockSize();
		long availaBlock = sf.getAvailableBlocks();
		long availROMSize = availaBlock * blocSize / 1024;
		return availROMSize;
	}
}
