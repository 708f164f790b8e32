/*
 * Holds an artist, an album name and an item count for one audio grouping, and is Serializable so
 * it can be passed as a serialized object. toString wraps count in quotes even though it is an
 * int.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

import java.io.Serializable;

public class AudioDbType implements Serializable {


  private String artist;
  private String albumName;
  /**
   * Nothing here derives this value; it is whatever the constructor or setCount last supplied.
   */
  private int count;

  public AudioDbType(String artist, String albumName, int count) {
    this.artist = artist;
    this.albumName = albumName;
    this.count = count;
  }


  public String getAlbumName() {
    return albumName;
  }

  public String getArtist() {
    return artist;
  }

  public int getCount() {
    return count;
  }

  public void setAlbumName(String albumName) {
    this.albumName = albumName;
  }

  public void setArtist(String artist) {
    this.artist = artist;
  }

  public void setCount(int count) {
    this.count = count;
  }

  @Override
  public String toString() {
    return "AudioDbType{"
        + "artist='" + artist + '\''
        + ", albumName='" + albumName + '\''
        + ", count='" + count + '\''
        + '}';
  }
}
