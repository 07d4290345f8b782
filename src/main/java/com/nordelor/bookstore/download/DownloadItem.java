package com.nordelor.bookstore.download;

/**
 * One download: source url, byte positions, state, resume flag, and the local file location.
 */
public class DownloadItem {
	private String url;
	private int type;
	private long startPos;
	private long endPos;
	private String fileUrl;
    private String fileName;
	private int sortIndex;
	private int priority;
	private String otherInfo;
	private int state;
	private boolean canResume;
	/**
	 * Get url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * Set url
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/** 
	 * Get type
	 */
	public int getType() {
		return type;
	}
	/**
	 * Set type
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Get startPos
	 */
	public long getStartPos() {
		return startPos;
	}
	/**
	 * Set startPos
	 */
	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}
	/**
	 * Get endPos
	 */
	public long getEndPos() {
		return endPos;
	}
	/**
	 * Set endPos
	 */
	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}
	/**
	 * Get fileName this can be called after setFileUrl
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * Set fileUrl and fileName. fileName will be extracted if
	 * fileUrl contains '/'. 
	 */
	public void setFileUrl(String fileUrl) {
		// fileUrl must not be null, or lastIndexOf throws NullPointerException.
		this.fileUrl = fileUrl;
		// fileName is the text after the last slash, so "/a/b/book.txt" gives "book.txt". With no
		// slash it is the whole fileUrl; a trailing slash gives an empty name.
		int pos = fileUrl.lastIndexOf("/");
		if (pos != -1) {
			fileUrl = fileUrl.substring(pos + 1);
		}
		this.fileName = fileUrl;
	}
	/**
	 * Get priority
	 */
	public int getPriority() {
		return priority;
	}
	/**
	 * Set priority
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	/**
	 * Set download state
	 */
	public void setState(int state) {
		this.state = state;
	}
	/**
	 * Get download state
	 */
	public int getState() {
		return state;
	}
	/**
	 * Get fileUrl
	 */
	public String getFileUrl() {
		return fileUrl;
	}
	/**
	 * Set index of sort
	 */
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
	/**
	 * Get index of sort
	 */
	public int getSortIndex() {
		return sortIndex;
	}
	/**
	 * Set otherInfo
	 */
	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}
	/**
	 * Get otherInfo 
	 */
	public String getOtherInfo() {
		return otherInfo;
	}
	
	public void setCanResumeByState(int state) {
	    // Only state 1 marks the item resumable. Any other value clears the flag.
	    if (state == 1)
	        canResume = true;
	    else
	        canResume = false;
	}
	
	public boolean isCanResume() {
	    return canResume;
	}
}
