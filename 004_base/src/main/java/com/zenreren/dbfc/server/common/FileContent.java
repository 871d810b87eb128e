package com.zenreren.dbfc.server.common;

import java.io.File;
import java.nio.file.Files;

/**
 * The content of a file: bytes held in memory, or a file on disk (a path).
 */
public class FileContent {
	private byte[] bytes = null;
	private String path = null;

	/** empty, held in memory */
	public FileContent() {
	}

	/** backed by a new temporary file, deleted when the JVM exits */
	public FileContent(boolean tempFile) {
		try {
			File f = File.createTempFile("dbfc-file", ".tmp");
			f.deleteOnExit();
			path = f.getPath();
		} catch (Exception e) {
			throw new RuntimeException("FileContent::" + e.getMessage(), e);
		}
	}

	/** an existing file */
	public FileContent(String path) {
		this.path = path;
	}

	public void set(byte[] bytes) {
		this.bytes = bytes;
		this.path = null;
	}

	/** bytes held, or the file's length */
	public long size() {
		return isPath() ? new File(path).length() : (bytes == null ? 0 : bytes.length);
	}

	public boolean isPath() {
		return path != null;
	}

	public String getPath() {
		return path;
	}

	public byte[] getBytes() {
		try {
			return isPath() ? Files.readAllBytes(new File(path).toPath()) : bytes;
		} catch (Exception e) {
			throw new RuntimeException("FileContent::" + e.getMessage(), e);
		}
	}

	@Override
	public String toString() {
		return "FileContent[" + (isPath() ? "path=" + path : "bytes") + ", size=" + size() + "]";
	}
}
