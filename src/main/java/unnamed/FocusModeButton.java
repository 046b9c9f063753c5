/*
 * An image button that steps through the supported focus modes, one per click. It offers each next
 * mode to an optional listener, which may refuse it. The shown mode becomes the content
 * description, and the selected state is on only for macro.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's focus-mode button: each click moves on to the next supported mode ("auto",
 * "macro"), if the listener accepts it.
 */
public class FocusModeButton extends ImageView implements View.OnClickListener {

    public interface OnChangeModeListener {
        boolean onChangeMode(FocusModeButton button, String newModeId);
    }

    private List<String> modes = new ArrayList<String>();
    private String mode;
    private OnChangeModeListener listener;

    public FocusModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnChangeModeListener(OnChangeModeListener listener) {
        this.listener = listener;
    }

    public void setSupportedModes(List<String> modes) {
        // Copies the list, so later changes the caller makes do not alter the cycle.
        this.modes = new ArrayList<String>(modes);
    }

    public void setMode(String mode) {
        this.mode = mode;
        setContentDescription(mode);
        setSelected("macro".equals(mode));
    }

    @Override
    public void onClick(View v) {
        if (modes.isEmpty()) {
            return;
        }
        // A null or unknown mode has index -1, so the cycle starts at the first mode. After the
        // last mode it wraps round, so with two modes (1 + 1) % 2 = 0.
        String next = modes.get((modes.indexOf(mode) + 1) % modes.size());
        // With no listener set, every change is accepted.
        if (listener == null || listener.onChangeMode(this, next)) {
            setMode(next);
        }
    }
}
