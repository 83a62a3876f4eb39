/*
 * Support inquiry screen that builds an email to a configurable address, with the chosen topic in
 * the subject and device and app version details appended to the message. An optional FAQ link
 * opens in a browser, and its button is hidden when no link was passed. Styling and address
 * setters only store values, which are applied when onCreateView runs, so call them before the
 * fragment's view is created.
 */
package com.fenvelin.library.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvelin.library.R;

/*
 * ご質問窓口
 */
public class PRQuestionFragment extends Fragment implements View.OnClickListener {

    private EditText mEditTextMail;
    /**
     * Argument key shared by createNewInstance and onCreateView.
     */
    private static final String INTENT_FAQ_URL = "intent_faq_url";

    private String mFaqUrl;
    private Spinner mMailCategorySpinner;
    private LinearLayout mBaseLayout;
    private TextView mExplanation;

    /**
     * Default recipient used in the mailto URI unless setSendTo replaces it.
     */
    private String sendTo = "support@mail.example";
    /**
     * Default subject prefix, replaceable with setAppName.
     */
    private String appName = "妊娠なう";

    /**
     * -1 means unset for these three. As an ARGB int, -1 is opaque white, so passing white to a
     * color setter is treated as unset.
     */
    private int backgroundColor = -1;
    private int resourceId = -1;
    private int explanationColor = -1;
    private static final int NO_RESOURCE = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, null);

        // getArguments must be non-null, which createNewInstance guarantees. A null link hides the
        // FAQ button, so mFaqUrl stays null only when that button cannot be pressed.
        if (getArguments().getString(INTENT_FAQ_URL) != null) {
            mFaqUrl = getArguments().getString(INTENT_FAQ_URL);
        } else {
            // qaLinkが設定されていない場合ボタン非表示
            view.findViewById(R.id.question_button).setVisibility(View.GONE);
        }

        final String[] items = getActivity().getResources().getStringArray(R.array.mail_topic_category);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        mMailCategorySpinner = (Spinner) view.findViewById(R.id.topic_spinner);
        mMailCategorySpinner.setAdapter(adapter);
        mEditTextMail = (EditText) view.findViewById(R.id.mail_message);
        mBaseLayout = (LinearLayout) view.findViewById(R.id.background);
        // If both are set, the background color takes precedence over the background resource.
        if (backgroundColor != NO_RESOURCE) {
            mBaseLayout.setBackgroundColor(backgroundColor);
        } else if (resourceId != NO_RESOURCE) {
            mBaseLayout.setBackgroundResource(resourceId);
        }

        mExplanation = (TextView) view.findViewById(R.id.explanation);
        if (explanationColor != NO_RESOURCE) {
            mExplanation.setTextColor(explanationColor);
        }
        // All three buttons share this fragment's onClick, which dispatches on view id.
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.send_button).setOnClickListener(this);
        view.findViewById(R.id.question_button).setOnClickListener(this);

        return view;
    }

    /**
     * ボタン押下処理
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.back_button) {
            getActivity().getSupportFragmentManager().popBackStack();

        } else if (id == R.id.send_button) {
            StringBuilder bodyBuilder = new StringBuilder();

            // Layout: message, three newlines, then model, SDK level, version code and version
            // name, each separated by blank lines.
            bodyBuilder.append(mEditTextMail.getText() + "\n\n\n");

            bodyBuilder.append("MODEL:" + Build.MODEL + "\n\n");
            bodyBuilder.append("OS VERSION:" + Build.VERSION.SDK_INT + "\n\n");

            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packageInfo;
            try {
                // If the lookup fails, the two version lines are left out and the mail is still
                // sent.
                packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
                bodyBuilder.append("appVersionCode:" + packageInfo.versionCode + "\n\n");
                bodyBuilder.append("appVersionName:" + packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Intent sendMailIntent = new Intent();
            // SENDTO with mailto data offers only mail apps. The subject joins appName,
            // "(android):" and the selected topic, so "App" and "Bug" give "App(android):Bug".
            sendMailIntent.setAction(Intent.ACTION_SENDTO);
            sendMailIntent.setData(Uri.parse("mailto:" + sendTo));
            sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + "(android):" + mMailCategorySpinner.getSelectedItem());
            sendMailIntent.putExtra(Intent.EXTRA_TEXT, new String(bodyBuilder));
            try {
                // A device without a mail app lands in the catch, and nothing is shown to the
                // user.
                startActivity(sendMailIntent);
            } catch (ActivityNotFoundException e) {
                // no mail app on the device
                e.printStackTrace();
            }
        } else if (id == R.id.question_button) {
            Uri qaLinkUri = Uri.parse(mFaqUrl);
            Intent qaLinkIntent = new Intent(Intent.ACTION_VIEW, qaLinkUri);
            startActivity(qaLinkIntent);
        }
    }

    /**
     * The only way the FAQ link reaches the view; passing null hides the FAQ button.
     */
    public static PRQuestionFragment createNewInstance(String qaLink) {
        Bundle args = new Bundle();
        args.putString(INTENT_FAQ_URL, qaLink);

        PRQuestionFragment fragment = new PRQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used in the subject at send time, so it can change even after the view exists.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSendTo(String sendTo) {
        this.sendTo = sendTo;
    }

    /**
     * Applied only in onCreateView, so call this before the view is created.
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setBackgroundResource(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setExplanationColor(int color) {
        this.explanationColor = color;
    }


}
