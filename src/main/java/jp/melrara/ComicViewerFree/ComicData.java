/*
 * Serializable holder for one bookmark row, filled by BookmarkAct.getComicData and returned to the
 * caller through an Intent extra.
 */
package jp.melrara.ComicViewerFree;

import java.io.Serializable;

/**
 * Holds the comic data.
 */
public class ComicData implements Serializable{
	private int id;
	private String file;
	private int page;
	private String title;
	/**
	 * 1 marks a folder; BookmarkAct makes a row a tree root when this is 1 or when parent_id is
	 * below 1.
	 */
	private int isFolder;
	private int orientation;
	private int parent_id;
	private String innerPath;
	private String innerParent;
	/**
	 * Decrypted password text; it stays null when decryption failed while the row was read.
	 */
	private String password;

	protected int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	/**
	 * Never returns null: a missing file reads as the empty string, unlike the other String
	 * getters.
	 */
	protected String getFile() {
		return file == null? "" : file;
	}
	
	protected void setFile(String file) {
		this.file = file;
	}

	protected int getPage() {
		return page;
	}

	protected void setPage(int page) {
		this.page = page;
	}

	protected String getTitle() {
		return title;
	}
	
	protected void setTitle(String title) {
		this.title = title;
	}

	protected int getIsFolder() {
		return isFolder;
	}

	protected void setIsFolder(int isFolder) {
		this.isFolder = isFolder;
	}

	protected int getOrientation() {
		return orientation;
	}

	protected void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	protected int getParent_id() {
		return parent_id;
	}
	
	protected void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
	
	protected String getInnerPath(){
		return innerPath;
	}
	
	protected void setInnerPath(String innerPath){
		this.innerPath = innerPath;
	}
	
	protected String getInnerParent(){
		return innerParent;
	}
	
	protected void setInnerParent(String innerParent){
		this.innerParent = innerParent;
	}
	
	protected String getPassword(){
		return this.password;
	}
	
	protected void setPassword(String password){
		this.password = password;
	}
}
