package com.um.youpai.tv.data;

import java.io.Serializable;

/**
 * A storage volume: its root path, its shown title and its type (0 = SD card, 1 = USB).
 */
public class Storage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;
	private String title;
	private int type;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
