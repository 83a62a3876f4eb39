/*
 * Darkens a parent view and cuts a clear oval around one target view at a time, with a wrapped
 * caption placed above the target or, when there is no room, below it. Steps are registered with
 * add, the parent is set with setParent, and show attaches this overlay to the parent and starts a
 * ShowTask. The ShowTask polls until the current target is on screen and then draws the frame on
 * the UI thread. A touch on the target, or outside it unless the outside listener returns true,
 * calls next, which redraws for the following step or removes the overlay after the last one.
 * Every list is indexed by the shared mIndex.
 */
package com.fenvelin.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class PRTutorialView extends ImageView {

    /**
     * Container the overlay is added to and measured against; it must be set before show, next,
     * hide or any touch reaches the listener, or the dereference throws NullPointerException.
     */
    private ViewGroup mParent = null;
    /**
     * Parallel lists: entry i of each one belongs to step i. add appends to all five together, so
     * their sizes stay equal and mIndex is valid for every list.
     */
    private List<View> mTarget = null;
    private List<String> mText = null;
    private List<OnClickInsideListener> mOnClickInsideListener = null;
    private List<OnClickOutsideListener> mOnClickOutsideListener = null;
    private List<Integer> mInterval = null;
    /**
     * True from show or next until onPostExecute has drawn the frame; during that time touches are
     * consumed with no effect.
     */
    private boolean mShowing = false;
    private int mIndex = 0;
    /**
     * Raw pixels, not scaled by density, used as padding around the hole and the caption.
     * mTextSize below is scaled only when it goes through setmTextSize.
     */
    private int mMargin = 12;
    private int mTextSize = 32;
    private int mOutsideColor = Color.argb(168, 0, 0, 0);
    private int mTextColor = Color.WHITE;


    public PRTutorialView(Context context) {
        super(context);

        mTarget = new ArrayList<View>();
        mText = new ArrayList<String>();
        mOnClickInsideListener = new ArrayList<OnClickInsideListener>();
        mOnClickOutsideListener = new ArrayList<OnClickOutsideListener>();
        mInterval = new ArrayList<Integer>();

        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Consuming the touch here keeps a quick tap from skipping a step whose frame is
                // still being prepared.
                if (mShowing) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    Rect parent = new Rect();
                    Rect rect = new Rect();
                    mParent.getGlobalVisibleRect(parent);
                    mTarget.get(mIndex).getGlobalVisibleRect(rect);

                    // Target offset inside the parent, in the same coordinates as event.getX/getY
                    // because the overlay fills the parent. For example, parent.left 0 and
                    // rect.left 40 give left 40. The view's full width and height are then added,
                    // not the visible rect's.
                    int left = Math.abs(parent.left - rect.left);
                    int right = left + mTarget.get(mIndex).getWidth();
                    int top = Math.abs(parent.top - rect.top);
                    int bottom = top + mTarget.get(mIndex).getHeight();

                    // Bounds are inclusive: a target at left 40 with width 100 accepts x from 40
                    // to 140.
                    if (left <= event.getX() && event.getX() <= right
                        && top <= event.getY() && event.getY() <= bottom) {
                        // The inside listener may be null. Its return value only becomes the touch
                        // result; the step advances either way.
                        if (mOnClickInsideListener.get(mIndex) != null) {
                            result = mOnClickInsideListener.get(mIndex).onClick();
                        }
                        next();
                    } else {
                        if (mOnClickOutsideListener.get(mIndex) != null) {
                            result = mOnClickOutsideListener.get(mIndex).onClick();
                        }
                        // An outside listener that returns true keeps the current step; a null
                        // listener, or one that returns false, advances.
                        if (!result) {
                            next();
                        }
                    }
                }

                return result;
            }
        });

    }

    /**
     * Call this once: adding a view that already has a parent throws IllegalStateException.
     * mShowing is set first so touches before the first frame are ignored.
     */
    public void show() {
        mShowing = true;

        mParent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        new ShowTask().execute();
    }

    public void next() {
        // With 3 steps, next at index 2 removes the overlay and leaves mIndex at 2.
        if ((mIndex + 1) == mTarget.size()) {
            hide();
        } else {
            mShowing = true;
            mIndex += 1;

            // Shows a blank frame so the old hole and caption disappear while ShowTask waits for
            // the next target.
            Bitmap bitmap = Bitmap.createBitmap(mParent.getWidth(), mParent.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            setImageBitmap(bitmap);

            new ShowTask().execute();
        }
    }

    public void hide() {
        // Removes the overlay only when it is attached, so repeated calls do nothing. mIndex is
        // not reset.
        if (mParent.indexOfChild(this) != -1) {
            mParent.removeView(this);
        }
    }

    public void setParent(ViewGroup mParent) {
        this.mParent = mParent;
    }

    public void setmMargin(int mMargin) {
        this.mMargin = mMargin;
    }

    public void setmTextSize(int mTextSize) {
        // Converts dp to pixels: 16 at density 2.0 gives 32. The int cast truncates, so 15 at
        // density 1.5 gives 22.
        float density = getContext().getResources().getDisplayMetrics().density;
        this.mTextSize = (int)(mTextSize * density);
    }

    public void setmOutsideColor(int mOutsideColor) {
        this.mOutsideColor = mOutsideColor;
    }

    public void setmTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }

    public void add(View target, int resid, OnClickInsideListener insideListener, OnClickOutsideListener outsideListener, int interval) {
        // The string resource is resolved now, at add time.
        add(target, getResources().getString(resid), insideListener, outsideListener, interval);
    }

    public void add(View target, String text, OnClickInsideListener insideListener, OnClickOutsideListener outsideListener, int interval) {
        mTarget.add(target);
        mText.add(text);
        mOnClickInsideListener.add(insideListener);
        mOnClickOutsideListener.add(outsideListener);
        mInterval.add(interval);
    }

    /**
     * One instance runs per step. The background thread sleeps and publishes progress,
     * onProgressUpdate reads the target's geometry on the UI thread, and once the target is found
     * onPostExecute draws the frame there.
     */
    private class ShowTask extends AsyncTask<Void, Void, Void> {

        private boolean isWait = true;

        @Override
        protected Void doInBackground(Void... params) {

            // wait until the target view is laid out on screen
            while (isWait) {
                try {
                    // The interval has a floor of 50 ms: 20 becomes 50, 300 stays 300. An
                    // interrupted sleep just continues the loop.
                    Thread.sleep(mInterval.get(mIndex) <= 50 ? 50 : mInterval.get(mIndex));
                } catch (InterruptedException e) {

                }

                // The loop re-checks isWait right after posting, usually before onProgressUpdate
                // has run, so at least one more interval passes after the target appears.
                publishProgress();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            Rect rect = new Rect();
            mTarget.get(mIndex).getGlobalVisibleRect(rect);
            // A visible rect whose bottom is 0 counts as not yet on screen.
            isWait = rect.bottom == 0;
        }

        @Override
        protected void onPostExecute(Void result) {

            Bitmap bitmap = Bitmap.createBitmap(mParent.getWidth(), mParent.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(mOutsideColor);

            // The caption box is half the bitmap width, and lines wrap at that minus two margins:
            // 1080 px wide with margin 12 wraps at 516 px.
            int width = bitmap.getWidth() / 2;

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(true);
            paint.setColor(Color.TRANSPARENT);
            // CLEAR erases whatever this paint draws to full transparency, so the arc punches a
            // hole through the dim fill whatever the colour. The paint is then reused only to
            // measure text.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setTextSize(mTextSize);

            Rect parent = new Rect();
            Rect rect = new Rect();
            mParent.getGlobalVisibleRect(parent);
            mTarget.get(mIndex).getGlobalVisibleRect(rect);

            int left = Math.abs(parent.left - rect.left);
            int right = left + mTarget.get(mIndex).getWidth();
            int top = Math.abs(parent.top - rect.top);
            int bottom = top + mTarget.get(mIndex).getHeight();

            // A full 360-degree wedge is a filled oval bounding the target, grown by mMargin on
            // every side.
            canvas.drawArc(new RectF(left - mMargin, top - mMargin, right + mMargin, bottom + mMargin),
                    0.0f, 360.0f, true, paint);

            // Clamps only the caption's x, after the hole has been drawn. With a 1080 px bitmap
            // and margin 12, left 700 becomes 528 and left 5 becomes 12.
            if (left < mMargin) {
                left = mMargin;
            } else if (left > (bitmap.getWidth() / 2) - mMargin) {
                left = (bitmap.getWidth() / 2) - mMargin;
            }

            String text = mText.get(mIndex);
            int last = 0;
            int lines = 0;
            // Counts lines with the same rule as the drawing loop below. A line closes once
            // last..i measures past the limit, and character i stays on that line.
            for (int i = 0; i < text.length(); i++) {
                if (paint.measureText(text, last, i + 1) > width - (mMargin * 2)) {
                    lines += 1;
                    last = i + 1;
                }
            }
            // The trailing partial line counts as one more; an empty caption gives 0 lines.
            if (last != text.length()) {
                lines += 1;
            }
            // Height the caption needs above the target. With top 400, size 32, 3 lines and margin
            // 12, txtTop is 280, so bottom becomes 280 and the baselines fall at 292, 324 and 356.
            // Below margin, bottom stays at the target's bottom and the text goes underneath.
            int txtTop = top - (mTextSize * lines) - (mMargin * 2);
            bottom = txtTop < mMargin ? bottom : txtTop;

            Paint textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(mTextColor);
            textPaint.setTextSize(mTextSize);
            textPaint.setAntiAlias(true);

            last = 0;
            int count = 0;
            for (int i = 0; i < text.length(); i++) {
                if (textPaint.measureText(text, last, i + 1) > width - (mMargin * 2)) {
                    if (txtTop < mMargin) {
                        // drawText takes a baseline. The extra two lines below the target clear
                        // the hole: target bottom 200 puts the first baseline at 276.
                        canvas.drawText(text.substring(last, i + 1), left + mMargin, bottom + mMargin + (mTextSize * (count + 2)), textPaint);
                    } else {
                        canvas.drawText(text.substring(last, i + 1), left + mMargin, bottom + mMargin + (mTextSize * count), textPaint);
                    }
                    last = i + 1;
                    count++;
                }
            }
            if (last != text.length()) {
                if (txtTop < mMargin) {
                    canvas.drawText(text.substring(last), left + mMargin, bottom + mMargin + (mTextSize * (count + 2)), textPaint);
                } else {
                    canvas.drawText(text.substring(last), left + mMargin, bottom + mMargin + (mTextSize * count), textPaint);
                }
            }

            setImageBitmap(bitmap);

            // Re-enables touch handling now that the frame for mIndex is on screen.
            mShowing = false;
        }
    }

    /**
     * The return value only sets the touch result; it cannot stop the step from advancing.
     */
    public interface OnClickInsideListener {
        public abstract boolean onClick();
    }

    /**
     * Returning true keeps the tutorial on the current step.
     */
    public interface OnClickOutsideListener {
        public abstract boolean onClick();
    }
}
