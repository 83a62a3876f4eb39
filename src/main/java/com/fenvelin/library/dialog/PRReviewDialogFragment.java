/*
 * Shows a review-request dialog built from a custom layout and records the user's choice in a
 * private SharedPreferences file, which canShow reads to decide whether to offer the dialog again.
 * A caller sets a listener, and optionally a style, before the dialog is created. onCreateDialog
 * builds the window and wires four buttons to onClick, which logs analytics where applicable,
 * stores either a close time or a permanent hide flag, and dismisses.
 */
package com.fenvelin.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.fenvelin.library.R;
import com.fenvelin.library.core.PRAnalytics;

public class PRReviewDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String PREF = "review_pref";
    public static final String KEY_REVIEW_CLOSE_TIME_MILLIS = "key_review_close_time_millis";
    public static final String KEY_REVIEW_HIDE_FOREVER = "key_review_hide_forever";

    private Dialog mDialog;
    private OnClickListener mListener;
    /**
     * Assigned in onCreateDialog, so onClick relies on the dialog having been created first.
     */
    SharedPreferences prefs;

    /**
     * Zero means no style was set, and the default PRReviewDialog style applies.
     */
    private int styleResource;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setListener must be called before the dialog is created, because the question button
        // calls the listener.
        if (mListener == null) {
            throw new IllegalArgumentException("not set listener.");
        }

        prefs = getActivity().getSharedPreferences(PREF, Context.MODE_PRIVATE);

        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), styleResource == 0 ? R.style.PRReviewDialog : styleResource);

        mDialog = new Dialog(contextThemeWrapper);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialogfragment_review);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touching outside does not dismiss the dialog, so it ends through one of its buttons.
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.findViewById(R.id.close_button).setOnClickListener(this);
        mDialog.findViewById(R.id.support_button).setOnClickListener(this);
        mDialog.findViewById(R.id.requeset_button).setOnClickListener(this);
        mDialog.findViewById(R.id.hide_button).setOnClickListener(this);

        return mDialog;
    }

    public void setListener(OnClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_button) {
            // commit writes synchronously; the stored time starts the one-day wait that canShow
            // checks.
            prefs.edit().putLong(KEY_REVIEW_CLOSE_TIME_MILLIS, System.currentTimeMillis()).commit();

            mDialog.dismiss();
        } else if (id == R.id.support_button) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
            PRAnalytics.getInstance().log("レビュー");
            // Sets the permanent hide flag, as the question and hide buttons also do; only the
            // close button leaves it unset.
            prefs.edit().putBoolean(KEY_REVIEW_HIDE_FOREVER, true).commit();

            mDialog.dismiss();
        } else if (id == R.id.requeset_button) {
            PRAnalytics.getInstance().log(getScreenName(), "お問い合わせ", "");

            mListener.onQuestionClicked();
            prefs.edit().putBoolean(KEY_REVIEW_HIDE_FOREVER, true).commit();

            mDialog.dismiss();
        } else if (id == R.id.hide_button) {
            prefs.edit().putBoolean(KEY_REVIEW_HIDE_FOREVER, true).commit();

            mDialog.dismiss();
        }
    }

    public void setStyleResource(int styleResource) {
        this.styleResource = styleResource;
    }

    public static boolean canShow(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);

        // Elapsed seconds since the last close. With no stored time, the default 0 makes this the
        // seconds since the epoch, so a first check passes.
        long time = (System.currentTimeMillis() - prefs.getLong(KEY_REVIEW_CLOSE_TIME_MILLIS, 0)) / 1000;

        // Needs strictly more than 86400 seconds: a dialog closed exactly 86,400 s ago still
        // yields false.
        return !prefs.getBoolean(KEY_REVIEW_HIDE_FOREVER, false) && time > 86400;
    }

    protected String getScreenName() {
        return "レビューお願いダイアログ";
    }

    public interface OnClickListener {
        void onQuestionClicked();
    }
}
