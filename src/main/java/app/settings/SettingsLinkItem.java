/*
 * Fixes a web address per kind at construction and returns it from getUrl. Kinds 1 and 2 select
 * two legal pages, and any other kind, 0 included, selects the password-reset page.
 */
package app.settings;

import app.common.ActivityHost;

public final class SettingsLinkItem extends BaseRemoteView {
    public final int kind;
    public final String url;

    public SettingsLinkItem(ActivityHost host, int kind) {
        super(host);
        this.kind = kind;
        switch (kind) {
            case 1:
                this.url = "https://www.vendor.example/company/legal/privacy";
                return;
            case 2:
                this.url = "https://www.vendor.example/company/legal/terms-and-conditions";
                return;
            default:
                this.url = "https://www.remoteapp.example/members/forgotPassword.tmpl";
                return;
        }
    }

    @Override
    public final String getUrl() {
        // Every case returns the same field, so the result depends only on the address chosen in
        // the constructor.
        switch (this.kind) {
            case 0:
                return this.url;
            case 1:
                return this.url;
            default:
                return this.url;
        }
    }
}
