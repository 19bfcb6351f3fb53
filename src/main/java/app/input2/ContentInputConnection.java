/*
 * Catches rich content that an input method commits, such as a content URI, and offers it to the
 * owner's edit text through the content-receiving path before the wrapped connection sees it. It
 * may first request read permission for the content. It then builds a ClipData from the content's
 * description and URI, and wraps it with the link URI and extras in a content info made by a
 * builder that depends on the API level. The method returns true if the view takes the content.
 * Otherwise, or if the permission request fails, the wrapped connection's commitContent handles
 * it.
 */
package app.input2;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.appcompat.widget.AppCompatEditText;

import io.sentry.android.core.SentryLogcatAdapter;

import app.core.ComponentHolder;
import app.extras.AppEventHandler;
import app.remotecontrol.Dispatcher;
import app.view.ContentInfoBuilder;
import app.view.LegacyContentInfoBuilder;
import app.view.ViewTagStore;

import sdk.pendo.io.views.custom.b_2;

public final class ContentInputConnection extends InputConnectionWrapper{
    public final b_2 owner;

    public ContentInputConnection(InputConnection inputConnection, b_2 owner) {
        // Passing false makes the wrapper non-mutable, so its target connection cannot be replaced
        // later.
        super(inputConnection, false);
        this.owner = owner;
    }

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        ComponentHolder componentHolder;
        if (inputContentInfo == null) {
            componentHolder = null;
        } else {
            componentHolder = new ComponentHolder(new Dispatcher(inputContentInfo, 7), 11);
        }
        AppCompatEditText editText = (AppCompatEditText) this.owner.s;
        Bundle extras;
        // Bit 0 asks for temporary read permission on the content URI.
        if ((i & 1) != 0) {
            try {
                ((InputContentInfo) ((Dispatcher) componentHolder.delegate).target).requestPermission();
            } catch (Exception e) {
                SentryLogcatAdapter.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // If the permission request fails, the content is never offered to the view, and
                // the wrapped connection gets the original arguments.
                return super.commitContent(inputContentInfo, i, bundle);
            }
            InputContentInfo grantedInfo = (InputContentInfo) ((Dispatcher) componentHolder.delegate).target;
            // The bundle is copied so the caller's bundle stays unchanged. The granted
            // InputContentInfo is added under a fixed key so it travels with the content.
            extras = bundle == null ? new Bundle() : new Bundle(bundle);
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", grantedInfo);
        } else {
            extras = bundle;
        }
        InputContentInfo contentInfo = (InputContentInfo) ((Dispatcher) componentHolder.delegate).target;
        ClipData clipData = new ClipData(contentInfo.getDescription(), new ClipData.Item(contentInfo.getContentUri()));
        ContentInfoBuilder builder;
        // API 31 and later use one builder type, while older versions fill the legacy builder's
        // fields directly. Both produce the object that is passed to receiveContent.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new AppEventHandler(clipData, 2);
        } else {
            LegacyContentInfoBuilder legacyBuilder = new LegacyContentInfoBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clipData;
            legacyBuilder.source = 2;
        }
        builder.setLinkUri(contentInfo.getLinkUri());
        builder.setExtras(extras);
        // A null result means the view consumed the content.
        if (ViewTagStore.receiveContent(editText, builder.build()) == null) {
            return true;
        }
        return super.commitContent(inputContentInfo, i, bundle);
    }
}
