/*
 * View contract for a rescan screen, through which a presenter pushes texts, count, progress,
 * messages and enabled, visible and loading flags.
 */
package unnamed;

import com.arellomobile.mvp.MvpView;

public interface MigrationRescanView extends MvpView {
	void showTitle(String title);
	void showTitleRes(int res);
	void showSubtitle(String subtitle);
	void showCount(int count);


	void showProgress(int progress);

	void setSaveEnabled(boolean enabled);

	void showMessage(String message);

	void setButtonEnabled(boolean enable);

	void setVisible(boolean visible);

	void setLoading(boolean loading);

}
