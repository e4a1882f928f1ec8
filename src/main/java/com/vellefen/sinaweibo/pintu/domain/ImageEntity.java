/*
 * Serializable record of one picture on the phone: its media-store id and its file path, both set
 * through setters after construction.
 */
package com.vellefen.sinaweibo.pintu.domain;

import java.io.Serializable;

/**
 * 手机中的一张图片：媒体库id和文件路径
 */
public class ImageEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String path;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
