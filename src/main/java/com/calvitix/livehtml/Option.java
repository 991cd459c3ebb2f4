package com.calvitix.livehtml;

/**
 * One row of the file list: a file, a folder or the parent folder, with the path it stands for.
 */
public class Option {

	private String name;
	private String data;
	private String path;
	private boolean folder;

	public Option(String name, String data, String path, boolean folder) {
		this.name = name;
		this.data = data;
		this.path = path;
		this.folder = folder;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	public boolean isFolder() {
		return folder;
	}
}
