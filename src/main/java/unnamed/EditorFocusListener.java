/*
 * Forwards each focus change on the views it is attached to, with the view and the new focus
 * state, to the stored ContactFieldEditor.
 */
package unnamed;

import android.view.View;

import com.mitavik.mobile.bcr.ui.widget.ContactFieldEditor;

public class EditorFocusListener implements View.OnFocusChangeListener {

	public final ContactFieldEditor editor;

	public EditorFocusListener(ContactFieldEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onFocusChange(View v, boolean focussed) {
		editor.handleFocusChange(v, focussed);
	}
}
