/*
 * Uses the storage-not-low tracker and reports work as constrained while that state is false. It
 * applies only to work whose constraints require storage not low.
 */
package unnamed;

import android.content.Context;

public class InvertedBooleanController extends ConstraintController<Boolean> {
    public InvertedBooleanController(Context context) {
        super(ConstraintTrackers.getInstance(context).getStorageNotLowTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresStorageNotLow();
    }

    @Override
    public boolean isConstrained(Boolean value) {
        return !value;
    }
}
