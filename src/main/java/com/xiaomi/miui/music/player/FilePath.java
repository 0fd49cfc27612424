/*
 * Keeps a path together with its last "/"-separated segment.
 */
package com.xiaomi.miui.music.player;

public class FilePath {
	String path;
	String fileName;
	
	public FilePath(String path) {
		this.path = path;
		String[] splittedPath = path.split("/");
		// Example: "/music/a.mp3" gives "a.mp3". A path without "/" is kept whole as its own file
		// name.
		fileName = splittedPath[splittedPath.length - 1];
	}
}
