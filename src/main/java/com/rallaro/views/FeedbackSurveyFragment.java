/*
 * Collects a satisfaction score and an optional comment and posts them as a form to the feedback
 * server. onCreateView caches the send button and the comment field, disables sending, and routes
 * the five score buttons and the send button to onClick. A score button calls selectScore, which
 * moves the selected state and enables sending. Send builds a URL-encoded body, posts it through a
 * hidden WebView in the host's container and logs the score to Firebase Analytics. The host must
 * implement BackPressable and, for sending, be a TnpsActivity.
 */
package com.rallaro.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import androidx.fragment.app.Fragment;

import app.ui.BackPressable;
import app.ui.TnpsPageListener;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rallaro.R;
import com.rallaro.utils.AnalyticsHelper;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.InputHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Locale;

import text.StringUtils;

import config.AppConfig;

public class FeedbackSurveyFragment extends Fragment implements View.OnClickListener {
    /**
     * onClick casts this same host to TnpsActivity to reach its webView and fragment container.
     */
    public BackPressable listener;
    public G2PBaseActivity hostActivity = null;

    // tNPS interactive segments
    public Button selectedButton;
    public Button sendButton;
    public EditText commentInput;
    /**
     * Starts at 105, the value the very-satisfied button sets; the other score buttons set 101 to
     * 104.
     */
    public int score = 105;

    /**
     * Deselects the previous button, if any, so at most one score button shows as selected.
     * sendButton starts disabled and only this method enables it, so every send follows a score
     * choice.
     */
    public final void selectScore(int score, Button button) {
        if (selectedButton != null)
            selectedButton.setSelected(false);
        this.score = score;
        sendButton.setEnabled(true);
        selectedButton = button;
        selectedButton.setSelected(true);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (G2PBaseActivity) activity;

        // A host that does not implement BackPressable makes attach fail with a ClassCastException
        // carrying the activity's description.
        try {
            listener = (BackPressable) activity;

        } catch (ClassCastException e) {
            // The hosting Activity must implement the callback
            throw new ClassCastException(activity.toString());
        }
    }

    // Encodes a value for the form post body
    private static String formEncode(String value) {
        try {
            // Applies form encoding with UTF-8; for example "a b&c" becomes "a+b%26c". A null
            // value becomes the text "null" through String.valueOf.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {

            case R.id.tnpsSendButton: {
                int selectedScore = score;
                String comment = commentInput.getText().toString();
                String email = CommonUtils.getUserEmail();
                TnpsActivity activity = (TnpsActivity) listener;
                // The keypad is hidden and a spinner is shown before the post. The spinner ignores
                // outside touches but can be cancelled with back.
                InputHelper.hideKeypad(activity);
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage(activity.getString(R.string.tnps_Send_Progress));
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                String url = MessageFormat.format(activity.getString(R.string.tNps_Feedback_URL), CommonUtils.getDefaultServer())
                        + "?Form=npsMobileFeedback";
                StringBuffer postData = new StringBuffer();
                String sessionId = CommonUtils.prefs.getString("FEEDBACK_SESSION_ID", "");
                // ConnectionKey is sent only when a session id was saved, and that decides whether
                // Email needs a leading separator. For example, session id abc, score 103 and
                // comment ok give
                // ConnectionKey=abc&Email=...&Comment=ok&RecommendScale=103&Location=en.
                if (!sessionId.equals("")) {
                    postData.append("ConnectionKey=".concat(sessionId));
                }
                CommonUtils.checkLocale();
                // Location is always "en", taken from Locale.US whatever the device locale is.
                String language = Locale.US.getLanguage();
                if (postData.length() > 0) {
                    postData.append("&Email=" + formEncode(email));
                } else {
                    postData.append("Email=" + formEncode(email));
                }
                String body = postData.append("&Comment=" + formEncode(comment)).append("&RecommendScale=" + selectedScore)
                        .append("&Location=" + language).toString();
                // post the feedback through a hidden web view
                (activity.webView = new WebView(activity)).getSettings().setJavaScriptEnabled(true);
                // The hidden WebView runs JavaScript and is added to the container before postUrl
                // sends the body bytes as a POST. TnpsPageListener receives the activity, the
                // spinner and the score.
                activity.webView.setWebViewClient(new TnpsPageListener(activity, dialog, selectedScore));
                activity.webView.setVisibility(View.GONE);
                ((ViewGroup) activity.findViewById(R.id.PostinsessionActivityFragmentContainer))
                        .addView(activity.webView);
                activity.webView.postUrl(url, body.getBytes());
                AnalyticsHelper analytics = AnalyticsHelper.getInstance();
                String eventName = getString(R.string.g2p_fir_en_tnps_feedback);
                String paramName = getString(R.string.g2p_fir_pn_tnps_score);
                int currentScore = score;
                // The score goes to FirebaseAnalytics as an int parameter, through the context
                // held by AnalyticsHelper.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(analytics.context);
                Bundle bundle = new Bundle();
                bundle.putInt(paramName, currentScore);
                firebaseAnalytics.logEvent(eventName, bundle);
                return;
            }

            case R.id.tnpsVeryDissatisfied:
                // Each score button passes its own value and itself, so selectScore can highlight
                // it.
                selectScore(101, (Button) v);
                return;
            case R.id.tnpsDissatisfied:
                selectScore(102, (Button) v);
                return;
            case R.id.tnpsNeutral:
                selectScore(103, (Button) v);
                return;
            case R.id.tnpsSatisfied:
                selectScore(104, (Button) v);
                return;
            case R.id.tnpsVerySatisfied:
                selectScore(105, (Button) v);
                return;

            default:
                return;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tnps_survey_form, container, false);

        // Retrieving and caching tnps survey form objects
        commentInput = (EditText) view.findViewById(R.id.tnpsVerbatimAnswerEditText);

        sendButton = (Button) view.findViewById(R.id.tnpsSendButton);

        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);

        // Set Listeners
        view.findViewById(R.id.tnpsVeryDissatisfied).setOnClickListener(this);
        view.findViewById(R.id.tnpsDissatisfied).setOnClickListener(this);
        view.findViewById(R.id.tnpsNeutral).setOnClickListener(this);
        view.findViewById(R.id.tnpsSatisfied).setOnClickListener(this);
        view.findViewById(R.id.tnpsVerySatisfied).setOnClickListener(this);
        TextView verbatimTextView = (TextView) view.findViewById(R.id.tnpsVerbatimQuestionTextView);
        String questionText = hostActivity.getString(R.string.tnps_Verbatim_Question);
        String suffixText = hostActivity.getString(R.string.tnps_Verbatim_Question_suffix);
        String fullverbatimText = StringUtils.join(questionText, suffixText);

        SpannableString str = new SpannableString(fullverbatimText);

        // First part of the string uses the question style
        TextAppearanceSpan strBoldSpan = new TextAppearanceSpan(hostActivity,  R.style.tnps_verbatim_question );
        // The spans split at questionText.length(), so the styling is right only when the joined
        // text starts with the question text. The suffix style runs to the end of the string.
        str.setSpan(strBoldSpan, 0, questionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Second part of the string uses the suffix style
        TextAppearanceSpan strBoldSuffix = new TextAppearanceSpan(hostActivity,R.style.tnps_verbatim_question_suffix);
        str.setSpan(strBoldSuffix, questionText.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        verbatimTextView.setText(str, BufferType.SPANNABLE);

        return view;
    }

}
