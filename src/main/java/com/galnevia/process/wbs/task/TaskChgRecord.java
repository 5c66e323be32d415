/*
 * Appends change records to a per-project file named from the "mspLocalFile" system property plus
 * the project ID and ".rec". Each line is prefixed with the construction time and the user ID.
 * Every log call opens the file in append mode and closes it again, and all I/O errors are
 * swallowed.
 */
package com.galnevia.process.wbs.task;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.List;

public class TaskChgRecord
{
  private File f;
  private FileWriter fos;
  private String user;
  /**
   * The timestamp is taken once per instance, so every line written by one object carries the same
   * time.
   */
  private String datestr = new Date().toString();

  private String pre = "";

  public TaskChgRecord(int projid, int userid)
  {
    this.user = ("user[" + userid + "] ");
    this.pre = (this.datestr + " " + this.user);
    init(projid, userid);
  }

  private void init(int projid, int user) {
    try {
      // No separator is added before the project ID, so the property must end with one;
      // "/data/msp/" and project 12 give "/data/msp/12.rec".
      String filePath = System.getProperty("mspLocalFile").replaceAll("\\\\", "/");

      if (this.f != null) this.f = null;

      if (initPath(filePath)) {
        this.f = new File(filePath + projid + ".rec");

        if (!this.f.exists()) this.f.createNewFile();

        // The writer is opened only for the "start change" line and closed right after; each log
        // call opens its own writer.
        this.fos = new FileWriter(this.f, true);
        write("start change");
        this.fos.close();
      }
    }
    catch (Exception e)
    {
    }
  }

  private boolean initPath(String path) {
    try {
      File dir = new File(path);

      // Only one directory level is created, and mkdir returning false throws nothing, so the
      // method still returns true.
      if (!dir.exists()) dir.mkdir();
    }
    catch (Exception e) {
      return false;
    }
    return true;
  }

  private void write(String rec) throws Exception {
    BufferedWriter bw = new BufferedWriter(this.fos);

    bw.write(this.pre + rec);
    bw.newLine();

    bw.flush();
  }

  public void log(String rec) {
    // If init failed or the property was unset, the file stays null and this method writes
    // nothing.
    if (this.f == null) return;
    try
    {
      this.fos = new FileWriter(this.f, true);
      try {
        write(rec);
      } finally {
        this.fos.close();
      }
    }
    catch (Exception e)
    {
    }
  }

  public void log(List<String> recs) {
    try {
      // Unlike the single-record log, this overload has no null check; with no file the writer
      // constructor throws, and the exception is swallowed.
      this.fos = new FileWriter(this.f, true);
      try {
        for (String rec : recs) write(rec);
      } finally {
        this.fos.close();
      }
    }
    catch (Exception e)
    {
    }
  }
}
