/*
 * Plain holder pairing a file path with its last-modified time, read and written through getters
 * and setters.
 */
package com.victor.fonebud;

public class FileInfo {

	private long _lastModified;
	private String _path;
	
	public String getPath()
	{
		return _path;
	}
	public void setPath(String path)
	{
		_path = path;
	}
	
	public long getLastModified()
	{
		return _lastModified;
	}
	public void setLastModified(long lastModified)
	{
		_lastModified = lastModified;
	}
}
