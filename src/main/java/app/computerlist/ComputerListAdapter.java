/*
 * Turns the controller's memberships list into ListView rows of two kinds: MembershipItem entries
 * become group header rows, and ComputerRow entries become computer rows. getItemViewType sorts
 * each position into a kind with instanceof. getView then inflates or reuses a phone or tablet
 * layout, chosen by the controller's mode (0 means phone; any other value means tablet). For
 * computer rows, the status code decides what is shown: status 12 switches to the upgrade layout
 * and returns early, and every other status fills in the last-change text, the icon, the tap
 * target and the shared-by label. The adapter reads the controller's memberships, mode, context,
 * refreshAction and tabletView fresh on every call and caches none of them.
 */
package app.computerlist;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.utils.CommonUtils;

import util.StringUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter over the controller's mixed list. Each position is one header or one computer, and
 * nothing is cached between calls, so the row count and row contents always come from the
 * controller's current memberships list.
 */
public final class ComputerListAdapter extends BaseAdapter {
    /**
     * The constructor assigns the same controller to screen and listScreen, so the two fields are
     * interchangeable.
     */
    public final ComputerListController screen;
    public final ComputerListController listScreen;
    public final Context context;

    public ComputerListAdapter(ComputerListController controller, Context context) {
        this.listScreen = screen = controller;
        this.context = context;
    }

    /**
     * Shortens label until its width fits maxWidth. maxWidth is given in dp, and the text is
     * measured in bold at 40 dp. It first scales maxWidth by display density: with density 2 and
     * maxWidth 500 the limit is 1000 px. Each loop keeps label.length() - trim - 3 characters plus
     * "...", so a 30-character label first becomes 26 characters plus the dots, then 25, and so
     * on. A label that already fits is returned unchanged.
     */
    public static String ellipsize(int maxWidth, String label) {
        // Initialize Paint object to measure text width
        Paint paint = new Paint();
        // The method is static, so display metrics come from the application-wide instance rather
        // than the adapter's context.
        Context context = RallaRoApplication.instance;
        // This dereferences the application instance, so a null instance fails here with a
        // NullPointerException before the window service lookup.
        context.getClass();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        // Measuring uses a fixed 40 dp bold size, not the target TextView's own text size.
        paint.setTextSize(density * 40);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        int textWidth = (int) paint.measureText(label);
        // Calculate maximum width based on density
        maxWidth = (int) (density * maxWidth);
        // Ellipsize label if its width exceeds maximum width
        int trim = 1;
        String trimmedLabel = label;
        while (textWidth > maxWidth) {
            trimmedLabel = label.substring(0, label.length() - trim - 3) + "...";
            textWidth = (int) paint.measureText(trimmedLabel);
            trim++;
        }
        return trimmedLabel;
    }

    /**
     * Returning false makes ListView ask isEnabled per position, which is how header rows become
     * non-clickable.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * A null memberships list reads as an empty list.
     */
    @Override
    public final int getCount() {
        ArrayList arrayList = listScreen.memberships;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    /**
     * Returns the position boxed as an Integer, not the row object. Callers that need the data
     * must index the controller's memberships list themselves.
     */
    @Override
    public final Object getItem(int i) {
        return i;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    /**
     * Returns 0 for a MembershipItem, 1 for a ComputerRow, and -1 for out-of-range positions or
     * other element types. -1 is AdapterView's ignore type, so those views are not recycled.
     */
    @Override
    public final int getItemViewType(int i) {
        if (i >= 0) {
            ComputerListController computerListController = listScreen;
            if (i < computerListController.memberships.size()) {
                if (computerListController.memberships.get(i) instanceof MembershipItem) {
                    return 0;
                }
                if (computerListController.memberships.get(i) instanceof ComputerRow) {
                    return 1;
                }
            }
        }
        return -1;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Type 0 skips the whole computer-row block below and is handled at the bottom. Type 1
        // builds a computer row. Anything else gets an empty placeholder View.
        int itemViewType = getItemViewType(i);
        View view2;
        if (itemViewType != 0) {
            if (itemViewType != 1) {
                return new View(context);
            }
            int i6;
            // Phone rows get an opaque white background and tablet rows a light grey one. It is
            // set on every bind because convert views are reused.
            switch (screen.mode) {
                case 0:
                    i6 = 0xFFFFFFFF;
                    break;

                default:
                    i6 = 0xFFF9F9F9;
                    break;
            }
            View view3;
            // A recycled view is reused as is. View types are kept apart, so it is always a
            // computer-row layout.
            if (view == null) {
                switch (screen.mode) {
                    case 0:
                        view3 = LayoutInflater.from(screen.context).inflate(R.layout.row_phone, null);
                        break;

                    default:
                        view3 = LayoutInflater.from(screen.context).inflate(R.layout.row_tablet, null);
                        break;
                }
            } else {
                view3 = view;
            }
            // Type 1 was checked above, so this element is a ComputerRow.
            ComputerRow computerRow = (ComputerRow) screen.memberships.get(i);
            view3.setBackgroundColor(i6);
            TextView textView4 = (TextView) view3.findViewById(R.id.name);
            // Landscape allows 560 dp for the name and portrait 500 dp, both scaled by density
            // inside ellipsize.
            String ellipsize = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ellipsize(560, computerRow.name) : ellipsize(500, computerRow.name);
            textView4.setText(ellipsize);
            // The end separator exists only in some layouts. It is hidden first so a recycled view
            // that was once the last row doesn't keep it, then shown only when i is the last
            // index.
            View separator = view3.findViewById(R.id.list_end_seperator);
            if (separator != null) {
                separator.setVisibility(8);
                if (screen.memberships.size() - 1 == i) {
                    separator.setVisibility(0);
                }
            }
            View view4 = view3.findViewById(R.id.upgrade_layout);
            ImageView imageView2 = (ImageView) view3.findViewById(R.id.icon_upgrade);
            View LinearLayout = view3.findViewById(R.id.regular_layout);
            int status = computerRow.status;
            Date date = computerRow.lastChange;
            // Status 12 replaces the regular layout with the upgrade layout, sets a mode-specific
            // not-supported message plus support links, and returns at once. The date, button and
            // shared-by steps below are skipped.
            if (status == 12) {
                switch (screen.mode) {
                    case 0: {
                        ((ImageView) view3.findViewById(R.id.button)).setVisibility(8);
                        ((TextView) view3.findViewById(R.id.name)).setText(ellipsize);
                        View upgradeLayout = view3.findViewById(R.id.upgrade_layout);
                        view3.findViewById(R.id.regular_layout).setVisibility(8);
                        upgradeLayout.setVisibility(0);
                        ((TextView) view3.findViewById(R.id.name_upgrade)).setText(ellipsize);
                        TextView statusUpgrade = (TextView) view3.findViewById(R.id.status_upgrade);
                        statusUpgrade.setText(screen.context.getString(R.string.status_not_supported_phone));
                        statusUpgrade.setVisibility(View.VISIBLE);
                        // In phone mode the row is marked inactive through the controller. The
                        // tablet branch below does not call setTabletRowState here.
                        screen.setPhoneRowState(view3, false);
                        screen.addSupportLinks(statusUpgrade);
                        break;
                    }

                    default: {
                        ((RelativeLayout) view3.findViewById(R.id.button)).setVisibility(View.GONE);
                        ((TextView) view3.findViewById(R.id.name)).setText(ellipsize);
                        View upgradeLayout = view3.findViewById(R.id.upgrade_layout);
                        ImageView upgradeIcon = (ImageView) view3.findViewById(R.id.icon_upgrade);
                        view3.findViewById(R.id.regular_layout).setVisibility(8);
                        upgradeLayout.setVisibility(0);
                        ((TextView) view3.findViewById(R.id.name_upgrade)).setText(ellipsize);
                        TextView statusUpgrade = (TextView) view3.findViewById(R.id.status_upgrade);
                        statusUpgrade.setText(screen.context.getString(R.string.status_not_supported_listview));
                        if (upgradeIcon != null) {
                            upgradeIcon.setVisibility(View.VISIBLE);
                        }
                        statusUpgrade.setVisibility(View.VISIBLE);
                        screen.addSupportLinks(statusUpgrade);
                        break;
                    }
                }
                return view3;
            }
            // For every status other than 12, the regular layout is restored and the upgrade views
            // are hidden. This undoes a status-12 bind that a recycled view may still carry.
            if (imageView2 != null) {
                imageView2.setVisibility(8);
            }
            view4.setVisibility(8);
            LinearLayout.setVisibility(0);
            TextView textView = (TextView) view3.findViewById(R.id.lastOnlineChange);
            boolean hasDate = date != null;
            // INVISIBLE rather than GONE keeps the line's space, so rows without a date stay the
            // same height.
            textView.setVisibility(hasDate ? View.VISIBLE : View.INVISIBLE);
            if (hasDate) {
                String string3;
                // Picks the label template by status: 6 gives the unavailable-since text, 7 and 11
                // the online-since text, 13 and 14 the wake-on-LAN-since text, and all others the
                // generic last-change text.
                switch (status) {
                    case 6:
                        string3 = context.getString(R.string.unavailable_Since_Text);
                        break;
                    case 7:
                    case 11:
                        string3 = context.getString(R.string.online_Since_Text);
                        break;
                    case 13:
                    case 14:
                        string3 = context.getString(R.string.wake_on_Lan_Since_Text);
                        break;
                    default:
                        string3 = context.getString(R.string.last_Status_Change);
                        break;
                }
                String string4 = context.getString(R.string.dateFormat);
                CommonUtils.checkLocale();
                // The date is formatted with the resource pattern in the US locale, then the row's
                // timeZone text is appended after a space. The result fills placeholder {0} of the
                // chosen template.
                String format = new SimpleDateFormat(string4, Locale.US).format(date);
                String dateText = StringUtils.newBuilder(format, " ").append(computerRow.timeZone).toString();
                textView.setText(MessageFormat.format(string3, new Object[]{dateText}));
            } else {
                textView.setText("");
            }
            // Phone mode: the status picks the state image and whether the row reacts to taps. 7
            // is online, 6 or any value of 15 and up is offline, 11 is in session, and 13 or 14 is
            // wake-on-LAN. Every remaining status falls to the else branch.
            switch (screen.mode) {
                case 0: {
                    // One listener from the controller serves every row. Each tappable row is
                    // tagged with its ComputerRow, so the listener gets the clicked computer's
                    // data on the view it receives.
                    View.OnClickListener tapAction = screen.refreshAction;
                    Context context2 = screen.context;
                    ImageView imageView = (ImageView) view3.findViewById(R.id.button);
                    imageView.setVisibility(0);
                    ImageView iconView = (ImageView) view3.findViewById(R.id.icon);
                    // An osName beginning with "MacOSX " (with the trailing space) gets the Mac
                    // icon, and anything else gets the PC icon.
                    boolean isMac = computerRow.osName.startsWith("MacOSX ");
                    iconView.setImageResource(isMac ? R.drawable.icon_mac_phone : R.drawable.icon_pc_phone);
                    iconView.setVisibility(0);
                    View rowView = (RelativeLayout) view3.findViewById(R.id.rowPhone);
                    TextView sharedView = (TextView) view3.findViewById(R.id.shared);
                    if (status == 7) {
                        rowView.setEnabled(true);
                        rowView.setTag(computerRow);
                        imageView.setImageResource(R.drawable.online_phone);
                        rowView.setOnClickListener(tapAction);
                        sharedView.setVisibility(8);
                        screen.setPhoneRowState(view3, true);
                    } else if (status == 6 || status >= 15) {
                        sharedView.setVisibility(8);
                        imageView.setImageResource(R.drawable.offline_phone);
                        screen.setPhoneRowState(view3, false);
                    } else if (status == 11) {
                        rowView.setEnabled(true);
                        rowView.setTag(computerRow);
                        imageView.setImageResource(R.drawable.insession_phone);
                        rowView.setOnClickListener(tapAction);
                        sharedView.setVisibility(8);
                        screen.setPhoneRowState(view3, true);
                    } else if (status == 14 || status == 13) {
                        rowView.setEnabled(true);
                        rowView.setTag(computerRow);
                        imageView.setImageResource(R.drawable.wake_on_lan_phone);
                        rowView.setOnClickListener(tapAction);
                        screen.setPhoneRowState(view3, true);
                        // The controller's tabletView, when present, is cast to a TextView and
                        // given the wake-up credit text. This happens even though this branch is
                        // phone mode.
                        TextView creditView = (TextView) screen.tabletView;
                        if (creditView != null) {
                            creditView.setText(context2.getString(R.string.wakeup_phone_credit));
                        }
                        sharedView.setVisibility(8);
                    } else {
                        imageView.setVisibility(8);
                        sharedView.setVisibility(View.VISIBLE);
                        sharedView.setTextColor(context2.getResources().getColor(R.color.shared_myComputers_phone));
                        screen.setPhoneRowState(view3, false);
                        ((TextView) view3.findViewById(R.id.lastOnlineChange)).setVisibility(View.GONE);
                        TextView statusInfo = (TextView) view3.findViewById(R.id.status_info);
                        statusInfo.setVisibility(View.VISIBLE);
                        switch (status) {
                            case 1:
                                sharedView.setText(context2.getString(R.string.status_blocked));
                                statusInfo.setText(context2.getString(R.string.contact_admin));
                                break;
                            case 3:
                                sharedView.setText(context2.getString(R.string.status_notauthorized));
                                statusInfo.setText(context2.getString(R.string.contact_admin));
                                break;
                            case 4:
                                sharedView.setText(context2.getString(R.string.status_restricted));
                                statusInfo.setText(context2.getString(R.string.contact_admin));
                                break;
                            case 5:
                                sharedView.setText(context2.getString(R.string.status_locked));
                                statusInfo.setText(context2.getString(R.string.contact_admin));
                                break;
                            // Status 8 sets only the status text and leaves status_info's text
                            // untouched.
                            case 8:
                                sharedView.setText(context2.getString(R.string.status_incompatible));
                                break;
                            case 9:
                                sharedView.setText(context2.getString(R.string.status_notconfigured));
                                statusInfo.setText(context2.getString(R.string.contact_admin));
                                break;
                            case 10:
                                sharedView.setText(context2.getString(R.string.status_needsotp));
                                statusInfo.setText(context2.getString(R.string.generate_OTP));
                                break;
                            default:
                                // Status 2 shows the upgrade text. Any other unlisted status, such
                                // as 0, blanks the row: the labels and icons are hidden, the
                                // button is disabled and untagged, and the row's click listener is
                                // removed.
                                if (status != 2) {
                                    sharedView.setVisibility(8);
                                    iconView.setVisibility(View.INVISIBLE);
                                    imageView.setVisibility(4);
                                    imageView.setEnabled(false);
                                    imageView.setTag(null);
                                    rowView.setOnClickListener(null);
                                    break;
                                } else {
                                    sharedView.setText(context2.getString(R.string.status_upgrade));
                                    statusInfo.setText(context2.getString(R.string.upgrade_text));
                                    break;
                                }
                        }
                    }
                    break;
                }

                // Tablet mode uses a text button instead of a state image. All status views are
                // hidden and the row is marked active first, then each status branch reshows or
                // disables what it needs.
                default: {
                    View.OnClickListener tapAction = screen.refreshAction;
                    Context context2 = screen.context;
                    RelativeLayout relativeLayout2 = (RelativeLayout) view3.findViewById(R.id.button);
                    TextView textView3 = (TextView) relativeLayout2.findViewById(R.id.btnText);
                    relativeLayout2.setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) view3.findViewById(R.id.icon);
                    if (imageView != null) {
                        imageView.setImageResource(computerRow.osName.startsWith("MacOSX ") ? R.drawable.mac_list : R.drawable.pc_list);
                        imageView.setVisibility(View.VISIBLE);
                    }
                    TextView textView2 = (TextView) view3.findViewById(R.id.status_info);
                    textView2.setVisibility(8);
                    TextView statusText = (TextView) view3.findViewById(R.id.status);
                    statusText.setVisibility(8);
                    ((TextView) view3.findViewById(R.id.shared)).setVisibility(8);
                    // The button text is reset to white on every bind, because the offline branch
                    // recolours it and the view may be recycled.
                    textView3.setTextColor(context2.getResources().getColor(R.color.white));
                    View lastChangeView = (TextView) view3.findViewById(R.id.lastOnlineChange);
                    screen.setTabletRowState(view3, true);
                    if (status == 7) {
                        relativeLayout2.setEnabled(true);
                        relativeLayout2.setTag(computerRow);
                        relativeLayout2.setBackgroundResource(R.drawable.login_button_style);
                        textView3.setText(context2.getString(R.string.connect_Button));
                        relativeLayout2.setOnClickListener(tapAction);
                    } else if (status == 6 || status >= 15) {
                        relativeLayout2.setEnabled(false);
                        relativeLayout2.setTag(null);
                        relativeLayout2.setBackgroundResource(R.drawable.btnoffline);
                        screen.setTabletRowState(view3, false);
                        textView3.setText(context2.getString(R.string.unavailable));
                        textView3.setTextColor(context2.getResources().getColor(R.color.myComputers_offline_tablet_color));
                        relativeLayout2.setOnClickListener(null);
                    } else if (status == 11) {
                        relativeLayout2.setEnabled(true);
                        relativeLayout2.setTag(computerRow);
                        relativeLayout2.setBackgroundResource(R.drawable.tryitfree_button_style);
                        textView3.setText(context2.getString(R.string.inSession_button));
                        relativeLayout2.setOnClickListener(tapAction);
                    } else if (status == 14 || status == 13) {
                        relativeLayout2.setEnabled(true);
                        relativeLayout2.setTag(computerRow);
                        relativeLayout2.setBackgroundResource(R.drawable.wakeonlan_tablet_button_style);
                        textView3.setText(context2.getString(R.string.wake_on_lan_button));
                        relativeLayout2.setOnClickListener(tapAction);
                    } else {
                        relativeLayout2.setVisibility(8);
                        statusText.setVisibility(View.VISIBLE);
                        lastChangeView.setVisibility(8);
                        textView2.setVisibility(View.VISIBLE);
                        screen.setTabletRowState(view3, false);
                        switch (status) {
                            case 1:
                                statusText.setText(context2.getString(R.string.status_blocked));
                                textView2.setText(context2.getString(R.string.contact_admin));
                                break;
                            case 3:
                                statusText.setText(context2.getString(R.string.status_notauthorized));
                                textView2.setText(context2.getString(R.string.contact_admin));
                                break;
                            case 4:
                                statusText.setText(context2.getString(R.string.status_restricted));
                                textView2.setText(context2.getString(R.string.contact_admin));
                                break;
                            case 5:
                                statusText.setText(context2.getString(R.string.status_locked));
                                textView2.setText(context2.getString(R.string.contact_admin));
                                break;
                            case 8:
                                statusText.setText(context2.getString(R.string.status_incompatible));
                                break;
                            case 9:
                                statusText.setText(context2.getString(R.string.status_notconfigured));
                                textView2.setText(context2.getString(R.string.contact_admin));
                                break;
                            case 10:
                                statusText.setText(context2.getString(R.string.status_needsotp));
                                textView2.setText(context2.getString(R.string.generate_OTP));
                                break;
                            default:
                                // As on phones, status 2 shows the upgrade text, and any other
                                // unlisted status hides the icon and button and detaches the
                                // listener.
                                if (status != 2) {
                                    statusText.setVisibility(8);
                                    if (imageView != null) {
                                        imageView.setVisibility(4);
                                    }
                                    relativeLayout2.setVisibility(4);
                                    relativeLayout2.setEnabled(false);
                                    relativeLayout2.setTag(null);
                                    relativeLayout2.setOnClickListener(null);
                                    break;
                                } else {
                                    statusText.setText(context2.getString(R.string.status_upgrade));
                                    textView2.setText(context2.getString(R.string.upgrade_text));
                                    break;
                                }
                        }
                    }
                    break;
                }
            }
            // This runs after the status switch. A non-null sharedBy therefore overwrites whatever
            // that switch left in the shared view and makes it visible, including the status text
            // placed there in phone mode.
            switch (screen.mode) {
                case 0: {
                    Context context2 = screen.context;
                    String string5 = computerRow.sharedBy;
                    if (string5 != null) {
                        TextView sharedView = (TextView) view3.findViewById(R.id.shared);
                        sharedView.setText(MessageFormat.format(context2.getString(R.string.shared_computer_phone), new Object[]{string5}));
                        // The phone shared label takes the online colour only for statuses 7 and
                        // 11, and the offline colour otherwise.
                        if (status != 7 && status != 11) {
                            sharedView.setTextColor(context2.getResources().getColor(R.color.offline_myComputers_phone));
                        } else {
                            sharedView.setTextColor(context2.getResources().getColor(R.color.online_myComputers_phone));
                        }
                        sharedView.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                default: {
                    String sharedBy = computerRow.sharedBy;
                    if (sharedBy != null) {
                        TextView sharedView = (TextView) view3.findViewById(R.id.shared);
                        sharedView.setText(MessageFormat.format(screen.context.getString(R.string.shared_computer), new Object[]{sharedBy}));
                        sharedView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
            return view3;
        }
        // Header rows: the membership layout is inflated for the current mode or a recycled one is
        // reused, then the group name and suspended banner are filled in.
        switch (screen.mode) {
            case 0: {
                Context context2 = screen.context;
                if (view == null) {
                    view2 = LayoutInflater.from(context2).inflate(R.layout.row_membership_phone, null);
                } else {
                    view2 = view;
                }
                MembershipItem membershipItem = (MembershipItem) screen.memberships.get(i);
                TextView nameView = (TextView) view2.findViewById(R.id.name);
                // Phone headers show the uppercased name whenever at least one computer is
                // counted, and stretch it to the full screen width.
                if (screen.countComputers() >= 1) {
                    nameView.setText(membershipItem.name.toUpperCase());
                    ViewGroup.LayoutParams layoutParams = nameView.getLayoutParams();
                    layoutParams.width = RallaRoApplication.instance.getScreenWidth();
                    nameView.setLayoutParams(layoutParams);
                } else {
                    nameView.setVisibility(View.GONE);
                }
                View suspendedView = view2.findViewById(R.id.suspended);
                // Membership status 2 shows the suspended banner, stretched to screen width, with
                // its text parsed as HTML.
                if (membershipItem.status == 2) {
                    suspendedView.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = suspendedView.getLayoutParams();
                    layoutParams.width = RallaRoApplication.instance.getScreenWidth();
                    suspendedView.setLayoutParams(layoutParams);
                    ((TextView) view2.findViewById(R.id.suspended_txt)).setText(Html.fromHtml(context2.getString(R.string.suspendedTxt)));
                } else {
                    suspendedView.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                Context context3 = screen.context;
                if (view == null) {
                    view2 = LayoutInflater.from(context3).inflate(R.layout.row_membership_tablet, null);
                } else {
                    view2 = view;
                }
                MembershipItem membershipItem2 = (MembershipItem) screen.memberships.get(i);
                TextView textView5 = (TextView) view2.findViewById(R.id.name);
                // Tablet headers need more than one computer before the name is shown, unlike the
                // phone threshold of one.
                if (screen.countComputers() > 1) {
                    textView5.setText(membershipItem2.name);
                } else {
                    textView5.setVisibility(View.GONE);
                }
                View suspendedView = view2.findViewById(R.id.suspended);
                // Same suspended-banner rule as on phones, without the width adjustment.
                if (membershipItem2.status == 2) {
                    suspendedView.setVisibility(View.VISIBLE);
                    ((TextView) view2.findViewById(R.id.suspended_txt)).setText(Html.fromHtml(context3.getString(R.string.suspendedTxt)));
                } else {
                    suspendedView.setVisibility(View.GONE);
                }
                break;
            }
        }
        return view2;
    }

    /**
     * Two recycled types match the 0 and 1 returned by getItemViewType. Positions of type -1 are
     * not recycled.
     */
    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    /**
     * Only computer rows are clickable. An empty list gives false before get(i) is reached.
     */
    @Override
    public final boolean isEnabled(int i) {
        ComputerListController computerListController = listScreen;
        return computerListController.memberships.size() > 0 && (computerListController.memberships.get(i) instanceof ComputerRow);
    }
}
