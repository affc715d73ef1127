package net.jallanor.anysupport.filetransfer;

public class FileList extends ExplorerType {

	private long fileSize;
	private long fileDate;

	public FileList(String filePath, int permission) {
		super(filePath, permission);
	}

	public long getSize() {
		return fileSize;
	}

	public void setSize(long size) {
		this.fileSize = size;
	}

	public long getDate() {
		return fileDate;
	}

	public void setDate(long date) {
		this.fileDate = date;
	}
}
