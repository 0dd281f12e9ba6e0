/*
 * Serializable value object holding one uploaded file's name, size and URL, with plain accessors
 * and a toString that prints all three fields.
 */
package com.cynonex.xmeeting.json.entity;

import java.io.Serializable;

/**
 * One uploaded file as the server reports it: its name, size in kilobytes and download URL.
 */
public class UploadFileEntity implements Serializable {

	/**
	 * Fixed serialization version; if it changes, objects serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String fileName;
	private long fileSize;
	private String fileUrl;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	@Override
	public String toString() {
		return "UploadFileEntity [fileName=" + fileName + ", fileSize=" + fileSize
				+ ", fileUrl=" + fileUrl + "]";
	}
}
