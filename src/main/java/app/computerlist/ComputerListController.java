/*
 * Builds and refreshes a ListView of memberships and rows, with its surrounding background and an
 * empty-state view, and hands finished views to viewBinder. The mode field picks one of two paths
 * in initView, refreshView and detachView: mode 0 uses the phone layouts, and any other value uses
 * the tablet layouts. The calls run in order. initView creates a fresh list, refreshView wraps it,
 * installs a new ComputerListAdapter and sets up the empty state, and detachView hands the current
 * view to viewBinder again. The count methods read memberships, which may be null.
 */
package app.computerlist;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaro.R;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.LinkTransformFilter;
import com.rallaro.utils.UrlTransformFilter;

import app.config.ViewMode;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class ComputerListController {
	public final Context context;
	public ListView listView;
	public final ViewActionListener viewBinder;
	public final IntentHandler rowBuilder;
	public final View.OnClickListener refreshAction;

	/**
	 * Holds either a ViewMode constant, set in the tablet path of initView, or a View. In mode 0,
	 * refreshView stores the inflated background or empty-state view here, and detachView casts it
	 * back to View.
	 */
	public Object currentView;
	public final ViewClickHandler emptyStateBinder;
	public View tabletView;

	/**
	 * A raw list whose elements are ComputerRow or MembershipItem objects, as the count methods
	 * test. When it is null, both counts return 0 and refreshView skips the empty-state setup.
	 */
	public ArrayList memberships;
	public ViewMode viewMode;
	public Object modeSource;

	public ComputerListController(Context context, ViewActionListener viewBinder, IntentHandler rowBuilder,
			ViewClickHandler emptyStateBinder, int mode) {
		this.mode = mode;
		this.context = context;
		this.viewBinder = viewBinder;
		this.rowBuilder = rowBuilder;
		this.emptyStateBinder = emptyStateBinder;
		// A row tap goes to the click handler with the row's view (its tag is the ComputerRow).
		this.refreshAction = view -> this.emptyStateBinder.onViewClick(view);
	}

	public final int mode;

	public final void addSupportLinks(TextView textView) {
		LinkTransformFilter matchFilter = new LinkTransformFilter(4);
		UrlTransformFilter transformFilter = new UrlTransformFilter(this, 3);
		Pattern pattern = Pattern.compile(context.getString(R.string.global_Customer_Support));
		Linkify.addLinks(textView, pattern, "http://", matchFilter, transformFilter);
		CommonUtils.replaceUrlSpans(textView);
	}

	/**
	 * Does nothing when listView is null, so calling it twice has no further effect.
	 */
	public final void clearListView() {
		if (listView == null) {
			return;
		} else {
			listView.setAdapter(null);
			listView.setEmptyView(null);
			listView.setBackgroundResource(0);
			ViewGroup parent = (ViewGroup) listView.getParent();
			if (parent != null) {
				// Removes every child of the parent, not only the list, so an empty-state view
				// that refreshView added beside the list goes too.
				parent.removeAllViews();
			}

			listView = null;
		}
	}

	/**
	 * Counts ComputerRow elements plus MembershipItem elements whose status is 2. For
	 * [ComputerRow, MembershipItem status 2, MembershipItem status 1] the result is 2, while
	 * countComputers gives 2 as well, since it counts only the MembershipItem elements.
	 */
	public final int countOnlineComputers() {
		if (memberships == null) {
			return 0;
		} else {
			int count = 0;

			for (int i = 0; i < memberships.size(); ++i) {
				if (memberships.get(i) instanceof ComputerRow
						|| memberships.get(i) instanceof MembershipItem
								&& ((MembershipItem) memberships.get(i)).status == 2) {
					++count;
				}
			}

			return count;
		}
	}

	public final int countComputers() {
		if (memberships == null) {
			return 0;
		} else {
			int count = 0;

			for (int i = 0; i < memberships.size(); ++i) {
				if (memberships.get(i) instanceof MembershipItem) {
					++count;
				}
			}

			return count;
		}
	}

	/**
	 * Called when the screen goes away: the list and its parent's views are dropped.
	 */
	public final void release() {
		clearListView();
	}

	public final void initView() {
		switch (mode) {
			case 0: {
				clearListView();
				listView = (new ListView(context));
				listView.setCacheColorHint(0);
				listView.setDivider(null);
				break;
			}

			default: {
				clearListView();
				listView = new ListView(context);
				currentView = ViewMode.listView;
				if (currentView == ViewMode.iconView) {
					listView.setBackgroundResource(R.drawable.background_style);
					viewBinder.onViewAction(listView);
				} else {
					tabletView = listView;
					listView.setBackgroundResource(R.drawable.background_style_tablet);
					viewBinder.onViewAction((ListView) tabletView);
				}
			}
		}
	}

	/**
	 * initView must run first, because listView is dereferenced at once. Each call installs a
	 * fresh ComputerListAdapter.
	 */
	public final void refreshView() {
		switch (mode) {
			case 0: {
				ViewParent parent = listView.getParent();
				Context context = this.context;
				// A list without a parent has not been wrapped yet, which holds on the first
				// refresh after initView. Later refreshes reuse the existing background.
				if (parent == null) {
					ListView list = listView;
					View background = LayoutInflater.from(context).inflate(R.layout.mycomputers_background_phone, null);
					LinearLayout container = (LinearLayout) background.findViewById(R.id.mycomputers_background_phone_id);
					tabletView = (TextView) background.findViewById(R.id.phone_credit_id);
					container.addView(list);
					currentView = background;
					viewBinder.onViewAction(background);
				}

				listView.setAdapter(new ComputerListAdapter(this, context));
				// Built only when memberships is set and holds nothing counted. The empty view
				// replaces the background in currentView, so a later detachView hands the empty
				// view to viewBinder.
				if ((memberships != null) && countOnlineComputers() == 0) {
					View emptyView = LayoutInflater.from(context).inflate(R.layout.nocomputers_phone, null);
					TextView homepage = (TextView) emptyView.findViewById(R.id.homepage);
					LinkTransformFilter matchFilter = new LinkTransformFilter(2);
					UrlTransformFilter transformFilter = new UrlTransformFilter(this, 1);
					Pattern pattern = Pattern.compile(context.getString(R.string.g2P_display_URL));
					Linkify.addLinks(homepage, pattern, "http://", matchFilter, transformFilter);
					currentView = emptyView;
				}
				break;
			}

			default: {
				if (memberships != null) {
					View emptyView = LayoutInflater.from(context).inflate(R.layout.nocomputers_tablet, null);
					TextView video = (TextView) emptyView.findViewById(R.id.video);
					Linkify.addLinks(video, Linkify.ALL);
					TextView homepage = (TextView) emptyView.findViewById(R.id.homepage);
					video.setOnClickListener(new DemoLinkListener(this, 0));
					((ImageView) emptyView.findViewById(R.id.nocomps_demo)).setOnClickListener(new DemoLinkListener(this, 1));
					LinkTransformFilter matchFilter = new LinkTransformFilter(3);
					UrlTransformFilter transformFilter = new UrlTransformFilter(this, 2);
					Pattern pattern = Pattern.compile(context.getString(R.string.g2P_URL));
					Linkify.addLinks(homepage, pattern, "http://", matchFilter, transformFilter);
					// With nothing counted while currentView is ViewMode.listView, memberships is
					// cleared and the attached list is taken out of its parent and passed to
					// viewBinder again.
					if (countOnlineComputers() == 0 && currentView == ViewMode.listView) {
						ViewGroup parent = (ViewGroup) listView.getParent();
						if (parent != null) {
							memberships.clear();
							parent.removeView(listView);
							viewBinder.onViewAction(listView);
						}
					}

					// Starts hidden; once the ListView has it through setEmptyView, it is shown
					// only while the adapter is empty.
					emptyView.setVisibility(View.GONE);
					ViewGroup parent = (ViewGroup) listView.getParent();
					if (parent != null) {
						// The previous empty view is removed first, so repeated refreshes do not
						// stack empty views in the parent.
						View previousEmptyView = listView.getEmptyView();
						if (previousEmptyView != null) {
							parent.removeView(previousEmptyView);
						}
						parent.addView(emptyView);
					}

					listView.setEmptyView(emptyView);
				}

				ComputerListAdapter adapter = new ComputerListAdapter(this, context);
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * When state is true the row is drawn at full opacity (alpha 255) in the online colour. When
	 * false it drops to 127 and uses the offline colour, and rowPhone is disabled with its tag and
	 * click listener cleared, so a tap does nothing. The true branch leaves enabled state, tag and
	 * listener as they are.
	 */
	public void setPhoneRowState(View view, boolean state) {
		ImageView icon = view.findViewById(R.id.icon);
		TextView name = view.findViewById(R.id.name);
		TextView lastOnlineChange = view.findViewById(R.id.lastOnlineChange);
		RelativeLayout rowPhone = view.findViewById(R.id.rowPhone);

		Context context = this.context;

		if (state) {
			icon.setAlpha(255);
			int online_myComputers_phone = context.getResources().getColor(R.color.online_myComputers_phone);
			name.setTextColor(online_myComputers_phone);
			int online_myComputers_phone1 = context.getResources().getColor(R.color.online_myComputers_phone);
			lastOnlineChange.setTextColor(online_myComputers_phone1);
		} else {
			icon.setAlpha(127);

			int offline_myComputers_phone = context.getResources().getColor(R.color.offline_myComputers_phone);
			name.setTextColor(offline_myComputers_phone);
			int offline_myComputers_phone1 = context.getResources().getColor(R.color.offline_myComputers_phone);
			lastOnlineChange.setTextColor(offline_myComputers_phone1);
			rowPhone.setEnabled(false);
			rowPhone.setTag(null);
			rowPhone.setOnClickListener(null);
		}
	}

	/**
	 * Tablet rows may lack an icon, hence the null checks. Only alpha and text colours change,
	 * never click handling.
	 */
	public void setTabletRowState(View view, boolean state) {
		TextView name = view.findViewById(R.id.name);
		TextView lastOnlineChange = view.findViewById(R.id.lastOnlineChange);
		ImageView icon = view.findViewById(R.id.icon);
		Context context = this.context;
		if (state) {
			if (icon != null) {
				icon.setAlpha(255);
			}
			int machine_name_color = context.getColor(R.color.machine_name_color);
			name.setTextColor(machine_name_color);
			int machine_name_tablet_online_since_color = context.getColor(R.color.machine_name_tablet_online_since_color);
			lastOnlineChange.setTextColor(machine_name_tablet_online_since_color);
		} else {
			if (icon != null) {
				icon.setAlpha(127);
			}
			int myComputers_offline_tablet_text_color = context.getColor(R.color.myComputers_offline_tablet_text_color);
			name.setTextColor(myComputers_offline_tablet_text_color);
			int machine_name_tablet_offline_since_color = context.getColor(R.color.machine_name_tablet_offline_since_color);
			lastOnlineChange.setTextColor(machine_name_tablet_offline_since_color);
		}
	}

	/**
	 * In mode 0 the stored background or empty view is handed on if one exists. Otherwise the list
	 * goes to viewBinder only while countOnlineComputers is above zero.
	 */
	public final void detachView() {
		switch (mode) {
			case 0: {
				View view = (View) currentView;
				if (view != null) {
					viewBinder.onViewAction(view);
				}
				break;
			}

			default: {
				if (countOnlineComputers() > 0) {
					viewBinder.onViewAction((ListView) tabletView);
				}
			}
		}
	}
}
