/*
 * Explorer entry for a folder, with a folder date that stays 0 until setDate is called.
 */
package net.jallanor.anysupport.filetransfer;

public class FolderList extends ExplorerType {
	
	private long folderDate;

	public FolderList(String filePath, int permission) {
		super(filePath, permission);
	}

	public long getDate() {
		return folderDate;
	}

	public void setDate(long date) {
		this.folderDate = date;
	}
	
	
}
