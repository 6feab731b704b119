/*
 * Starts the AnimatorSet it was built with every time its DebouncedClickListener base calls
 * onDebouncedClick.
 */
package app.fennetia.sdk.fragment

import android.animation.AnimatorSet
import android.view.View

import app.fennetia.sdk.click.DebouncedClickListener

class StartAnimatorClickListener : DebouncedClickListener {
    private val animatorSet: AnimatorSet

    constructor(animatorSet: AnimatorSet) : super() {
        this.animatorSet = animatorSet
    }

    override fun onDebouncedClick(v: View) {
        animatorSet.start()
    }
}
