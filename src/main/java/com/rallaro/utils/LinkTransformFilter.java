package com.rallaro.utils;

import android.text.util.Linkify;

/**
 * Match filter of the fixed-text links (support, home page, legal notices): every match of the
 * pattern becomes a link; kind only tells the callers apart.
 */
public final class LinkTransformFilter implements Linkify.MatchFilter {
    public final int kind;

    public LinkTransformFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean acceptMatch(CharSequence s, int start, int end) {
        return true;
    }
}
