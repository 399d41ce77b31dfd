package br.com.mibevel.base.product

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Size
import br.com.mibevel.service.singleton.StoreConfig
import com.google.gson.Gson

data class SizeImage(val width: Int, val height: Int)

/**
 * The size of the product images: the store's fixed one (config sizeImageProduct), else each
 * image's own.
 */
object ProductImageHelper {

    /**
     * Whether the images keep their own size, the store fixing none.
     */
    fun hasEnabled(): Boolean = getSize(0) == null

    /**
     * The store's fixed size for images of that kind (all kinds share it), or null.
     */
    fun getSize(type: Int): SizeImage? {
        val configuration = StoreConfig.getConfiguration(ConfigurationEnum.sizeImageProduct) ?: return null
        val size = Gson().fromJson(configuration, Size::class.java) ?: return null
        return SizeImage(size.width, size.height)
    }
}
