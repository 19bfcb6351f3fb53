/*
 * Surface listener whose reset, sizing and prepare calls do nothing; JediScreen.resize picks it
 * for depths other than 24 and 32.
 */
package com.quamevio.viewer;

import app.util2.CommonHelpers;

public final class NoOpSurfaceListener extends CommonHelpers {
  public NoOpSurfaceListener() {
  }

  @Override
  public final void reset() {
  }

  @Override
  public final void setScrollRange(int width, int height) {
  }

  @Override
  public final void prepare() {
  }
}
