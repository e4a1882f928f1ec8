/*
 * Serializable record of one image folder: its path, title and picture count, all kept as strings
 * behind plain getters and setters.
 */
package com.vellefen.sinaweibo.pintu.domain;

import java.io.Serializable;

public class FileDirectoryEntity implements Serializable{

	/**
	 *  Serialization version identifier
	 */
	private static final long serialVersionUID = -1514264319573789537L;
	
	
	private String itemPath;	
	private String itemTitle;
	private String pic_num;

	public String getPic_num() {
		return pic_num;
	}
	public void setPic_num(String pic_num) {
		this.pic_num = pic_num;
	}
	public String getItemPath() {
		return itemPath;
	}
	public void setItemPath(String itemPath) {
		this.itemPath = itemPath;
	}
	public String getItemTitle() {
		return itemTitle;
	}
	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}	
}
