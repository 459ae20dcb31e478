/*
 * Compile-time settings for the whole application: bounds and a default for the day-count file
 * filter, queue capacity, upload chunk size and worker count, the folder layout under the APPDATA
 * environment variable, icon paths and the accepted file extensions.
 */
package com.belvavo.constants;

import java.io.File;

public class Constants {

  //Filters
  public static final int FILE_DAY_FILTER_MIN_VALUE = 1;
  /**
   * Together with the minimum of 1, these bound the day-count filter, and the default lies inside
   * that range.
   */
  public static final int FILE_DAY_FILTER_MAX_VALUE = 7300;
  public static final int FILE_DAY_FILTER_DEFAULT_VALUE = 3650;

  //Queue
  public static final int DEFAULT_BLOCKING_QUEUE_SIZE = 10000;

  //File Upload
  public static final int FILE_UPLOAD_CHUNK_SIZE = 1024 * 1024;
  /**
   * Uploads are split into chunks of 1024 * 1024 bytes, which is 1 MiB.
   */
  public static final int FILE_UPLOAD_WORKING_THREADS = 4;

  //Paths
  public static final String APP_NAME = "Ludum Sync";
  /**
   * Every folder and file path below is derived from this root, so changing it moves all of them.
   */
  public static final String RESOURCE_FOLDER =
    System.getenv("APPDATA") + File.separator + APP_NAME;
  public static final String ATTACHMENTS_FOLDER =
    RESOURCE_FOLDER + File.separator + "attachments";
  public static final String PERSISTENCE_FOLDER =
    RESOURCE_FOLDER + File.separator + "persistence";
  public static final String LUDUM_PERSISTENCE_FILE =
    PERSISTENCE_FOLDER + File.separator + "ludum.db";
  public static final String CONFIG_FOLDER =
    RESOURCE_FOLDER + File.separator + "config";
  public static final String CONFIG_FILE =
    CONFIG_FOLDER + File.separator + "configuration.json";

  public static final String LOGO_ICONS[] = {
    ATTACHMENTS_FOLDER + "/logo8x8.png",
    ATTACHMENTS_FOLDER + "/logo16x16.png",
    ATTACHMENTS_FOLDER + "/logo32x32.png",
    ATTACHMENTS_FOLDER + "/logo20x20.png",
    ATTACHMENTS_FOLDER + "/logo24x24.png",
  };

  /**
   * AppUtil's watcher filter compares these against a file's extension case-insensitively, and
   * only matching files pass.
   */
  public static final String[] SUPPORTED_FILE_EXTENSIONS = {
    "peach-data",
    "peach-data-index",
  };
}
