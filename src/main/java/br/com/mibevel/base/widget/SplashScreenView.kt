/*
 * Inflates the splash layout and clears the background of each descendant tagged "noShimmer", then
 * redraws. The pass is skipped when this view's own tag is "noShimmer".
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import br.com.mibevel.base.R

import java.util.Stack

class SplashScreenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * Holds a parent and the index of its next unvisited child, so the walk can resume that parent
     * after a subtree.
     */
    class StackItem(val view: ViewGroup, var position: Int = 0)

    init {


        inflate(context, R.layout.view_splash_screen, this)

        if(tag != "noShimmer") {
            // Walks the view tree without recursion, clearing the background of views tagged "noShimmer"
            val stack: Stack<StackItem> = Stack()
            var current = StackItem(this)

            // Continues while the current group has children left or an ancestor waits on the
            // stack, and stops once the root is exhausted.
            while (!stack.empty() || (current.view.childCount > current.position)) {
                if (current.view.childCount > current.position) {
                    val view = current.view.getChildAt(current.position++)

                    if (view.tag == "noShimmer") {
                        view?.background = null
                    }

                    // The tag check comes before descending, so a tagged group loses its own
                    // background and its children are still visited.
                    if (view is ViewGroup) {
                        stack.push(current)
                        current = StackItem(view)
                    }
                } else {
                    // Resumes the parent at the child index saved when the walk went down into the
                    // subtree.
                    current = stack.pop()
                }
            }
            invalidate()
        }

    }


}
