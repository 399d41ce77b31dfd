/*
 * Sizes an image view to a fixed aspect ratio chosen by the store's display type: 405 wide by 620
 * high in grid mode, 750 by 500 otherwise. Each measure pass fits that ratio into the offered
 * width and height.
 */
package br.com.mibevel.brandspage.domain

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import br.com.mibevel.provider.enumeration.DisplayEnum
import br.com.mibevel.service.singleton.StoreConfig

class ResizableImageView : ImageView {

    /**
     * These are read-only outside the class and reset on every measure pass.
     */
    var imageHeight = 620
        private set
    var imageWidth = 405
        private set
    internal lateinit var context: Context

    constructor(context: Context) : super(context) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)

        if (StoreConfig.getInstance(context).configurationDisplayType == DisplayEnum.Grid) {
            imageHeight = 620
            imageWidth = 405
        } else {
            imageHeight = 500
            imageWidth = 750
        }

        val imageShapeRate = (if (imageHeight > 0) imageWidth.toFloat() / imageHeight else 0f)
        val deviceAreaRate = (if (height > 0) width.toFloat() / height else 0f)

        // With a grid ratio of 0.653 and 300×600 offered, height becomes 620*300/405 = 459; with
        // 300×400 offered, width becomes 405*400/620 = 261.
        if (imageShapeRate >= deviceAreaRate) {
            height = imageHeight * width / imageWidth
        } else {
            width = imageWidth * height / imageHeight
        }
        setMeasuredDimension(width, height)
    }
}
