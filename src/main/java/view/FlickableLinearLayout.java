package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A row of pages, each one screen wide. A horizontal flick asks the listener (toLeft for the next
 * page, toRight for the previous one) with the index of the page shown, and moves one page when
 * it returns true.
 */
public class FlickableLinearLayout extends LinearLayout {

	public interface OnFlickListener {
		boolean toLeft(int current);

		boolean toRight(int current);
	}

	private OnFlickListener listener;
	private final GestureDetector detector;

	public FlickableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (listener == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				if (velocityX < 0) {
					if (listener.toLeft(current())) {
						scrollTo((current() + 1) * getWidth(), 0);
					}
				} else if (listener.toRight(current())) {
					scrollTo((current() - 1) * getWidth(), 0);
				}
				return true;
			}
		});
	}

	public void setOnFlickListener(OnFlickListener listener) {
		this.listener = listener;
	}

	/** The index of the page shown. */
	private int current() {
		return getWidth() == 0 ? 0 : getScrollX() / getWidth();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
