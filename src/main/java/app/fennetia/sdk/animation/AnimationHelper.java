/*
 * Builds, but does not start, a 600 ms drop animation: the view is shifted up by the converted
 * height, then falls back to translation 0 under a bounce curve, and the caller starts it.
 */
package app.fennetia.sdk.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

import app.fennetia.sdk.ViewUtils;

public class AnimationHelper {
    /**
     * The helper holds no state, so this one shared instance can serve every caller.
     */
    public static final AnimationHelper instance = new AnimationHelper();

    /**
     * Lifts the view by height dp and lets it drop back, bouncing, to where it was.
     */
    public Animator createBounceAnimator(View view, float height) {
        // A negative Y translation moves a view up on Android, so the animation starts above the
        // view's resting spot and ends on it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -ViewUtils.dpToPx(view.getContext(), height), 0f);
        animator.setInterpolator(new BounceInterpolator());
        animator.setDuration(600);
        return animator;
    }
}
