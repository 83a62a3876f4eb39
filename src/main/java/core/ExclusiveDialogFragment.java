/*
 * Keeps one dialog at a time under a shared tag. Both show overloads route to show(manager), which
 * first dismisses any still-showing instance found under that tag and then shows this one under
 * the same tag.
 */
package core;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * DialogFragmentの排他制御クラス。
 *
 */
public class ExclusiveDialogFragment extends DialogFragment {
	private static final String TAG = "exclusive_dialog";

	/**
	 * ここはshow(manager)を使用してください。
	 */
	@Deprecated
	@Override
	public final void show(FragmentManager manager, String tag) {
		this.show(manager);
	}

	/**
	 * ダイアログ表示時に必ずこのshow()が呼ばれるようにする。
	 * @param manager
	 */
	public void show(FragmentManager manager) {
		deleteDialogFragment(manager);

		//排他DialogFragmentも表します。
		super.show(manager, TAG);
	}

	/**
	 * （あれば）ダイアログを削除
	 * @param manager
	 */
	private static void deleteDialogFragment(FragmentManager manager) {
		// The cast expects whatever holds the tag to be an ExclusiveDialogFragment; an instance
		// that is absent, has no dialog or is already hidden is left alone.
		ExclusiveDialogFragment old = (ExclusiveDialogFragment) manager
				.findFragmentByTag(TAG);
		if (old == null)
			return;
		Dialog dialog = old.getDialog();
		if (dialog == null)
			return;
		if (!dialog.isShowing())
			return;
		//いずれか一方を呼び出せば良さそうだが、両者で動作が異なる場合もあるため、注意。
		old.onDismissExclusiveDialog();
		old.dismiss();
	};

	protected void onDismissExclusiveDialog() {
		// 継承クラスでのDialog破棄の際の処理
		// e.g., コールバックの呼び出し 等。

	}
}
