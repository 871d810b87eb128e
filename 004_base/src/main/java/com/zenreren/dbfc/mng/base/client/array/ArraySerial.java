/*
 * Holds the root directory and file separator that the server sends to the settings tab; both are
 * empty strings until set, and the Serializable bean lets GWT RPC transfer them.
 */
package com.zenreren.dbfc.mng.base.client.array;

import java.io.Serializable;

public class ArraySerial {
  public static class Item implements Serializable {

    public String getFileSeparator() {
      return fileSeparator;
    }

    public void setFileSeparator(String fileSeparator) {
      this.fileSeparator = fileSeparator;
    }

    private String fileSeparator = "";

    public String getRootDir() {
      return rootDir;
    }

    public void setRootDir(String rootDir) {
      this.rootDir = rootDir;
    }

    private String rootDir = "";

    private static final long serialVersionUID = -3065056530285669334L;
  }

}
