/*
 * Fills a shared map from level name to number once, in the static initializer, from All at 1 up
 * to Fatal at 50.
 */
package com.rallaro.utils;

/*
 * Logging level names and their numeric values
 */
public abstract class LogLevels {

  public static StatusHolder logger;

  public static final LogLevelMap levelNames;
  static
  {
    levelNames = new LogLevelMap();

    levelNames.put("All", 1);
    levelNames.put("Verbose", 5);
    levelNames.put("Info", 20);
    levelNames.put("Warn", 30);
    levelNames.put("Error", 40);
    levelNames.put("Fatal", 50);
  }
}
