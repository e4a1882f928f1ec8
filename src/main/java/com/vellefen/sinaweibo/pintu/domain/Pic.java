/*
 * Plain holder for one folder entry: image path, image count as a string and a title, exposed
 * through unchecked getters and setters.
 */
package com.vellefen.sinaweibo.pintu.domain;

/**  
 * 图片实体
 */

public class Pic {
	private String path; // 图片路径
	private String picNum; // 图片数量
	private String fileTitle; // 图片标题

	public String getFileTitle() {
		return fileTitle;
	}
	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}
	public String getPicNum() {
		return picNum;
	}
	public void setPicNum(String picNum) {
		this.picNum = picNum;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
