/*
 * Describes one storage location by its path, a type string and two long sizes, available capacity
 * and volume. No unit is given and nothing checks that the capacity stays within the volume.
 */
package com.veldelin.simpleness.entity;

/**
 * 存储位置
 */
public class SDPath {
	private String path;
	private String pathType;
	private long availableCapacity;
	private long volume;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathType() {
		return pathType;
	}

	public void setPathType(String pathType) {
		this.pathType = pathType;
	}

	public long getAvailableCapacity() {
		return availableCapacity;
	}

	public void setAvailableCapacity(long availableCapacity) {
		this.availableCapacity = availableCapacity;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}
}
