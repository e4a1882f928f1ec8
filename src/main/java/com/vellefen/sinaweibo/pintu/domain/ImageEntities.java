/*
 * Serializable holder for one picture folder: its title, its directory path and the pictures in
 * it. The list starts empty and has no setter, so callers fill it through the reference
 * getListImageEntity returns.
 */
package com.vellefen.sinaweibo.pintu.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个图片目录：目录名、目录路径和其中的图片
 */
public class ImageEntities implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String imagePathDirectory;
	private List<ImageEntity> listImageEntity = new ArrayList<ImageEntity>();

	public List<ImageEntity> getListImageEntity() {
		return listImageEntity;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImagePathDirectory() {
		return imagePathDirectory;
	}

	public void setImagePathDirectory(String imagePathDirectory) {
		this.imagePathDirectory = imagePathDirectory;
	}
}
