/*
 * Holds one row of a file list: an image resource id, a file name and a File, each read and
 * written through protected accessors. Nothing keeps the name and the File in step.
 */
package jp.melrara.common;

import java.io.File;

public class FileListRow {
  private int imgResource;
  private String filename;
  private File file;
  protected int getImgResource() {
    return imgResource;
  }
  protected void setImgResource(int imgResource) {
    this.imgResource = imgResource;
  }
  protected String getFilename() {
    return filename;
  }
  protected void setFilename(String filename) {
    this.filename = filename;
  }
  protected File getFile() {
    return file;
  }
  protected void setFile(File file) {
    this.file = file;
  }
}
