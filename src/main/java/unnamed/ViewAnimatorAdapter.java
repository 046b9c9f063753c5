/*
 * Forwards start, end and cancel events from an Animator to a ViewAnimationListener, passing the
 * stored view in place of the animator. Repeat, pause and resume events keep
 * AnimatorListenerAdapter's empty handlers.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ViewAnimatorAdapter extends AnimatorListenerAdapter
{
 public final ViewAnimation animation;
 public final ViewAnimationListener listener;
 public final View view;
 
 public ViewAnimatorAdapter(final ViewAnimation animation, final ViewAnimationListener listener, final View view) {
  super();
  this.animation = animation;
  this.listener = listener;
  this.view = view;
 }
 
 @Override
 public void onAnimationCancel(final Animator animator) {
  this.listener.onAnimationCancel(this.view);
 }
 
 @Override
 public void onAnimationEnd(final Animator animator) {
  this.listener.onAnimationEnd(this.view);
 }
 
 @Override
 public void onAnimationStart(final Animator animator) {
  this.listener.onAnimationStart(this.view);
 }
}
