/*
 * Immutable list entry holding a name, an image id and an attached object, all fixed in the
 * constructor.
 */
package com.cytavel.app.bean;

/**
 * 名称加图片的简单条目（网格菜单项）
 */
public class SimpleBean {

	private String name;

	private int imageId;

	/**
	 * 附带的数据
	 */
	private Object tag;

	public SimpleBean(String name, int imageId, Object tag) {
		this.name = name;
		this.imageId = imageId;
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public int getImageId() {
		return imageId;
	}
}
