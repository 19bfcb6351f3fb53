/*
 * Shows the confirmation screen after feedback, with an optional rate-on-store link, a
 * customer-support link and a close button. onAttach keeps the host activity. onCreateView builds
 * the store intent, colours the support subtitle and routes all three click targets to onClick,
 * which switches on the view id. The promoter block becomes visible only when promoterAvailable
 * was set before the view is built and some installed app can handle the store intent.
 */
package com.rallaro.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import androidx.fragment.app.Fragment;

import com.rallaro.R;
import com.rallaro.utils.AnalyticsHelper;

import java.util.List;

public class FeedbackSubmittedFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach; the cast requires a G2PBaseActivity host, which supplies
     * getSupportActionBar.
     */
    public G2PBaseActivity hostActivity = null;
    /**
     * Read only in onCreateView, so it must be set before the view is built.
     */
    public boolean promoterAvailable = false;

    // for rate on store
    public Intent shareIntent;

    @Override
    public final void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = (G2PBaseActivity)activity;
    }
    
	@Override
    public final void onClick(View v) {
		// The rate and support clicks each open an external activity and then log the tnps
		// feedback event with their own parameter name. The close click finishes the host
		// activity.
		switch(v.getId()) {
		case R.id.tnpsSubmittedPromoterRateOVTextView:{
			startActivity(shareIntent);
			AnalyticsHelper.getInstance().logEvent(getString(R.string.g2p_fir_en_tnps_feedback), getString(R.string.g2p_fir_pn_rate_on_store));
			return;
		}
		case R.id.tnpsSubmittedCloseButton: {
			hostActivity.finish();
			return;
		}
		case R.id.tnpsSubmittedSupportSubTitleTextView: {
			// The support link opens through a chooser with no title, so the user picks the app.
			Uri uri = Uri.parse(hostActivity.getString(R.string.global_customer_support));
			Intent customerFormIntent = new Intent(Intent.ACTION_VIEW);
			customerFormIntent.setData(uri);
			startActivity(Intent.createChooser(customerFormIntent, null));

            AnalyticsHelper.getInstance().logEvent(getString(R.string.g2p_fir_en_tnps_feedback), getString(R.string.g2p_fir_pn_24x7_support));
			return;
		}
		default:
			return;
		}
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

     	hostActivity.getSupportActionBar().setTitle(hostActivity.getString(R.string.tnps_submitted_form_title));
    	
		// Prepare for the Rate-on-Store pop-up
		shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_VIEW);		
		// The market URI built from the package name points at this app's store listing. The same
		// intent is checked for handlers below and launched by onClick.
		shareIntent.setData(Uri.parse("market://details?id=" + hostActivity.getPackageName()));

        View view = inflater.inflate(R.layout.tnps_submitted_form, container, false);

        // The support subtitle acts as a link to customer support
        TextView supportSubTitleTextView =(TextView) view.findViewById(R.id.tnpsSubmittedSupportSubTitleTextView);
        String fullsupportSubTitle = hostActivity.getString(R.string.tnps_Submitted_Support_Subtitle_Text);

        SpannableString str = new SpannableString(fullsupportSubTitle);
        // Characters 23 to 47 are shown in the green theme color
        str.setSpan(new ForegroundColorSpan(hostActivity.getResources().getColor(R.color.tnps_green_theme_color)), 23, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        supportSubTitleTextView.setText(str, BufferType.SPANNABLE);
        supportSubTitleTextView.setOnClickListener(this);

        // Set Click Listener for Rate on store TextView
        view.findViewById(R.id.tnpsSubmittedPromoterRateOVTextView).setOnClickListener(this);
        view.findViewById(R.id.tnpsSubmittedCloseButton).setOnClickListener(this);

        
        // The promoter view is shown only for promoters when rate on store is available
        if (promoterAvailable) {
	        // Get access to the PackageManager
	        // Determine if Rate on Store Exists
	        PackageManager pm = hostActivity.getPackageManager();
	        // When no installed app handles the market URI the list is empty, and the layout keeps
	        // the visibility set in the layout file.
	        List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, 0);
	        if (!activities.isEmpty()) {
	        	view.findViewById(R.id.tnps_promoter_layout).setVisibility(View.VISIBLE) ;
	        }
        }
        
    	return view;
	}
}
