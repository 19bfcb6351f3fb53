/*
 * A raw HashMap subclass with no members of its own; LogLevels keeps its level names in one.
 */
package com.rallaro.utils;

import java.util.HashMap;

public final class LogLevelMap extends HashMap {
  }
