package app.common;

/**
 * Account menu entries: MyAccount, About, LegalNotice
 */
public enum AccountMenuItem {
    kMyAccount,                     // 0
    kAbout,                         // 1
    klegalNotice                    // 2
}
