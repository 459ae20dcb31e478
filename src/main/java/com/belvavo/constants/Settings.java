package com.belvavo.constants;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Centralized settings and configuration values.
 *
 * <p>This class exposes constant, application-wide configuration such as the default monitored
 * directory and general toggles.
 */
public class Settings {

    /**
     * The default file age filter.
     */
    public static final int FILE_AGE_FILTER_DEFAULT = 30;

    /**
     * The default monitored folder path.
     */
    public static final Path MONITORED_FOLDER_DEFAULT = Paths.get(System.getProperty("user.home"));

    /**
     * Whether monitoring is enabled by default.
     */
    public static final boolean MONITORING_DEFAULT = true;

}
