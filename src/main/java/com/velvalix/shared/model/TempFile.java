/*
 * Manages files named "tmi..." in a "temp" folder under the user directory, created when the class
 * loads. Each instance owns one file, made unique by createTempFile and deleted at JVM exit; it
 * can be renamed and filled from a stream, and cleanOldFiles sweeps such files once they are five
 * days old.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.Application;
import com.velvalix.shared.ui2.Asserts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public final class TempFile {
  private File file = null;
  private static File tempDir = null;

  static {
    tempDir = new File(Application.getUserDirectory(), "temp");
    if (!tempDir.exists()) {
      boolean success = tempDir.mkdir();
      Asserts.assertWithMessage(success, "Could not create temporary directory: " + tempDir);
    }
  }

  public TempFile() throws IOException {
    // Without a suffix the name ends in "tmp" with no dot, since the suffix is appended as given.
    this("tmp");
  }

  public TempFile(String extension) throws IOException {
    file = File.createTempFile("tmi", extension, tempDir);
    file.deleteOnExit();
  }

  /**
   * Renames the temp file to a new unused name ending with the given suffix.
   */
  public final void renameWithSuffix(String extension) {
    File newFile = null;
    do {
      // Names use the current time in milliseconds, so the loop retries until a name is free; if
      // renameTo fails the old file is kept.
      newFile = new File(tempDir, "tmi" + new Date().getTime() + extension);
    }
    while (newFile.exists());

    if (file.renameTo(newFile)) {
      file = newFile;
    }
  }

  /**
   * Deletes children first, then the directory itself, because File.delete cannot remove a
   * non-empty directory; the first failure throws and stops. keepDirectory is not read.
   */
  private static void deleteRecursively(File directory, boolean keepDirectory) throws IOException{
    Asserts.assertCondition(directory.exists() && directory.isDirectory());
    String[] fileNames = directory.list();
    for (int i = 0; i < fileNames.length; i++) {
      File file = new File(directory, fileNames[i]);
      if (file.isDirectory()) {
        deleteRecursively(file, true);
      } else if (!file.delete()) {
        throw new IOException("Could not delete file/directory: " + file);
      }
    }

    if (!directory.delete()) {
      throw new IOException("Could not delete file/directory: " + directory);
    }
  }

  public final File getFile() {
    return file;
  }

  public static void cleanOldFiles() {
    // Only entries starting with "tmi" are considered, and age is measured from lastModified.
    String[] fileNames = tempDir.list();
    for (int i = 0; i < fileNames.length; i++) {
      if (fileNames[i].startsWith("tmi")) {
        File file = new File(tempDir, fileNames[i]);
        long accessTime = file.lastModified();
        // Five days is 432,000,000 ms, which still fits in int arithmetic.
        long currentTime = new Date().getTime();

        // Remove files more than 5 days old
        if ((currentTime - accessTime) >= 1000 * 60 * 60 * 24 * 5) {
          if (file.isDirectory()) {
            try {
              deleteRecursively(file, true);
            }
            catch (IOException e) {
              // Failures are logged and the sweep goes on.
              System.out.println("Could not remove temporary directory: " + file);
            }
          } else if(!file.delete()) {
            System.out.println("Could not remove temporary file: " + file);
          }
        }
      }
    }
  }

  public final void writeFrom(InputStream inputStream) throws IOException {
    Asserts.assertWithMessage(inputStream != null, null);
    // Any existing content is overwritten; both the input and the file stream are closed, even on
    // failure.
    FileOutputStream fileStream = new FileOutputStream(file);
    try {
      byte[] buffer = new byte[1024];
      for (int count = inputStream.read(buffer); count != -1; count = inputStream.read(buffer)) {
        if (count < 1024) {
          fileStream.write(buffer, 0, count);
        } else {
          fileStream.write(buffer);
        }
      }
    } finally {
      try {
        inputStream.close();
      } finally {
        fileStream.close();
      }
    }
  }
}
