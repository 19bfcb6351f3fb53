/*
 * Supplies a Linkify transform that ignores the matched text and returns one URL chosen by kind.
 */
package com.rallaro.utils;

import android.text.util.Linkify;

import com.rallaro.R;

import java.util.regex.Matcher;

import app.computerlist.ComputerListController;

/**
 * Replaces a linkified match with a fixed URL chosen by kind
 */
public final class UrlTransformFilter implements Linkify.TransformFilter {
  public final int kind;
  public final Object target;

  public UrlTransformFilter(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final String transformUrl(Matcher match, String url) {
    // Kind 0 returns target itself, so target must be a String. Kinds 1 and 2 both return the
    // g2P_URL resource. Any other kind, such as 5, returns support_URL. Every kind except 0 needs
    // a ComputerListController as target.
    switch (kind) {
      case 0:
          return (String)target;
      case 1:
          return ((ComputerListController)target).context.getString(R.string.g2P_URL);
      case 2:
          return ((ComputerListController)target).context.getString(R.string.g2P_URL);
      default:
          return ((ComputerListController)target).context.getString(R.string.support_URL);
    }
  }
}
