package net.jallanor.anysupport.filetransfer;

/**
 * An entry of the explorer listing: its path and the access the app has to it.
 */
public class ExplorerType {

	public static final int PERMISSION_READ = 1;
	public static final int PERMISSION_WRITE = 2;

	private String filePath;
	private int permission;

	public ExplorerType(String filePath, int permission) {
		this.filePath = filePath;
		this.permission = permission;
	}

	/**
	 * The last part of the path, e.g. "/sdcard/a.txt" gives "a.txt" and ".." stays "..".
	 */
	public String getName() {
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}
}
