package br.com.mibevel.base.product

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.BaseProductScreenWidget
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ShoppingListAddProductInterface
import br.com.mibevel.favorite.FavoriteCheckboxHelper
import br.com.mibevel.favorite.FavoriteManager
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.interfaces.ProductActivityBuyButtonChangeNotify
import br.com.mibevel.product.interfaces.ProductActivitySkuChangeNotify
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ShoppingList
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MutableQuantityButton
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProductActivity : ToolbarActivityHelper(), MibevelProductVariation.Listener, ProductContract.View, ChooseQuantitySkuDialog.Listener, ProductScreenScroll {

	private lateinit var variations: Array<MibevelProductVariation?>
	private var selectedSkuVariation: Sku? = null
	private var kitItems: List<Product>? = null
	private val baseWidgets = mutableListOf<BaseProductScreenWidget>()
	private lateinit var product: Product
	private lateinit var skusKit: List<Sku>
	private var addProductManager: CartProductManager? = null
	private lateinit var selectedSku: Sku
	private var addToList: MibevelButton? = null
	private lateinit var buyQuantityButton: MutableQuantityButton
	private lateinit var fastGridProductImplement: FastGridProductImplement
	private val skuChangeNotifies: ArrayList<ProductActivitySkuChangeNotify> = arrayListOf()
	private var buyButtonChangeNotifies: ArrayList<ProductActivityBuyButtonChangeNotify> = arrayListOf()
	private lateinit var favorite: CheckBox
	private lateinit var appBarLayout: AppBarLayout

	private fun showDialogOnBuyError() {
		val dialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
		dialog.setTitle(R.string.title_oops)
		dialog.setDescription(R.string.label_choose_model)
		dialog.setOkText(android.R.string.ok)
		dialog.show()
	}

	private fun addProducts(product: Product, quantity: Int) {
		// Null when there is no kit; true only if some kit item has a SKU whose variation offers
		// more than one value, so a kit of fixed items goes through the single-product branch
		// below.
		val hasSkuVariationOnKit = this.kitItems?.any { it.skus.any { it.variations?.any { it.value.size > 1 } == true } }

		// Re-fetched on each call because every branch clears it afterwards, so the field never
		// outlives one add request.
		if (this.addProductManager == null) this.addProductManager = CartProductManager.getInstance()

		if (this.kitItems?.isNotEmpty() == true && hasSkuVariationOnKit == true) {
			// A kit is only sent when every kit item has a chosen SKU; one missing choice leaves
			// the sizes unequal and shows the choose-model dialog instead.
			if (skusKit.isNotEmpty() && this.skusKit.size == this.kitItems!!.size) {
				this.addProductManager!!.addProductKit(this.kitItems!!, skusKit, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
					override fun onSuccess(result: Cart) {
						this@ProductActivity.setResult(Activity.RESULT_OK)
						finish()
					}

					override fun onError(error: MibevelError) {
						dismissLoadingDialog()
						this@ProductActivity.showError(error)
					}
				}, "product_detail")
			} else {
				// Preencher o aviso no dialog
				this.showDialogOnBuyError()
				this.dismissLoadingDialog()
			}

			this.addProductManager = null

		} else {
			// With more than one SKU and no variation picked, buying is blocked only when the
			// store enables canShowSingleVariation; otherwise the current selectedSku is sent as
			// is.
			if (this.selectedSkuVariation == null && product.skus.size > 1 && StoreConfig.getBoolean(ConfigurationEnum.canShowSingleVariation)) {
				this.showDialogOnBuyError()
				this.dismissLoadingDialog()
			} else {
				// selectedSku is lateinit, so reaching this call before any SKU was selected
				// throws instead of sending an empty SKU.
				this.addProductManager!!.addProduct(product, selectedSku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
					override fun onSuccess(result: Cart) {
						this@ProductActivity.setResult(Activity.RESULT_OK)
						finish()
					}

					override fun onError(error: MibevelError) {
						this@ProductActivity.dismissLoadingDialog()
						this@ProductActivity.showError(error)
					}
				}, "product_detail")
			}
			this.addProductManager = null
		}
	}

	private fun addToList() {

		// The shopping list module is looked up at run time; if it is absent or of another type,
		// nothing happens and no message is shown.
		val shoppingListInterface = Controller.createObjectJava(ModuleName.SHOPPING_LIST, "addToShoppingList")
		if (shoppingListInterface is ShoppingListAddProductInterface) {

			shoppingListInterface.doIfCanAddProduct(this) {
				val dialog = ChooseQuantitySkuDialog.create(this, null, product, ChooseQuantitySkuDialog.Type.SHOPPING_LIST)

				dialog.setListener(object : ChooseQuantitySkuDialog.Listener {
					override fun onQuantityConfirmed(product: Product?, sku: Sku?, quantity: Int?, type: ChooseQuantitySkuDialog.Type?, listId: String) {
						// The confirmed SKU also becomes the screen's selected SKU, so a later buy
						// uses what was picked in the dialog.
						selectedSku = sku!!

						// show the loading dialog
						showLoadingDialog()

						//add a product to list
						shoppingListInterface.addToShoppingList(this@ProductActivity, product!!, sku, quantity!!, object : ServiceObserver<ShoppingList>(ShoppingList::class.java) {
							override fun onSuccess(result: ShoppingList) {
								// dismiss the dialog loading
								dismissLoadingDialog()

								// refresh the data
								shoppingListInterface.loadShoppingList()

								// close the product screen
								setResult(Activity.RESULT_OK)
								// The result is set before finish so the caller sees RESULT_OK
								// only after the list was saved and reloaded.
								finish()
							}

							override fun onError(error: MibevelError) {
								// dismiss the loading dialog
								dismissLoadingDialog()

								// show the error message
								showError(error)
							}

						}, product, listId)
					}
				})
				dialog.show()
			}
		}
	}

	/**
	 * Runs on the main thread because it touches the favorite checkbox; called on every favorite
	 * change while the screen is started.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onMessageEvent(event: FavoriteManager.FavoriteEvent) = FavoriteCheckboxHelper.init(this, favorite, this.product)

	override fun onStart() {
		super.onStart()
		// Registration is paired with onStop, so favorite events arriving while the screen is
		// hidden are not received.
		EventBus.getDefault().register(this)
	}

	override fun onStop() {
		super.onStop()
		EventBus.getDefault().unregister(this)
	}

	/**
	 * Scrolls to the first variation with nothing selected and stops there; null slots in the
	 * array are skipped.
	 */
	override fun scrollToVariations() {
		for (variation in variations) {
			if (variation == null) {
				continue
			}

			if (TextUtils.isEmpty(variation.selected)) {
				// The app bar is collapsed first so the variation is not hidden under it after the
				// scroll.
				this.appBarLayout.setExpanded(false)
				val scroll = findViewById<NestedScrollView>(R.id.scroll)
				scroll.smoothScrollTo(0, variation.top)
				break
			}
		}
	}

	override fun scrollToVariationsWithDialog() {
		scrollToVariations()
		showDialogOnBuyError()
	}

	/**
	 * A null SKU keeps the previous selectedSku but still tells every widget and listener that
	 * nothing is selected.
	 */
	private fun setSelectedSku(sku: Sku?) {
		sku?.let {
			this.selectedSku = it
		}

		for (baseWidget in baseWidgets) {
			sku
				?.let { baseWidget.onSelectSku(product, it) }
				?: run { baseWidget.onDeselectSku(product) }
		}

		for (skuChangeNotify in skuChangeNotifies) {
			skuChangeNotify.onSkuChange(product, sku)
		}
	}

	/**
	 * A single view may implement both notify interfaces and is then added to both lists; adding
	 * it twice makes it notified twice.
	 */
	private fun registerViewsCallback(baseProductVariation: View) {

		if (baseProductVariation is ProductActivityBuyButtonChangeNotify) {
			buyButtonChangeNotifies.add(baseProductVariation)
		}

		if (baseProductVariation is ProductActivitySkuChangeNotify) {
			skuChangeNotifies.add(baseProductVariation)
		}

	}

	internal fun updateBuyButtonQuantity() {
		// The button shows an indeterminate state until the cart quantity read in the background
		// comes back.
		this.buyQuantityButton.setIndeterminate()
		// read the cart quantity off the main thread, then update the button on it
		CoroutineScope(Dispatchers.IO).launch {
			val quantity = fastGridProductImplement.getProductQuantityInCart(product)
			withContext(Dispatchers.Main) {
				updateBuyButtonQuantityOnMain(this@ProductActivity, quantity)
			}
		}
	}

	override fun showErrorReturn(error: MibevelError) {
		dismissLoadingDialog()
		// Codes -1, -2 and -3 map to fixed local messages; any other code shows the server message
		// as is.
		when (error.code) {
			-1   -> Toast.makeText(this, getString(R.string.error_message_unexpected), Toast.LENGTH_LONG).show()
			-2   -> Toast.makeText(this, getString(R.string.error_message_no_connection), Toast.LENGTH_LONG).show()
			-3   -> Toast.makeText(this, getString(R.string.message_generic_error_try_again), Toast.LENGTH_LONG).show()
			else -> Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
		}

	}

	private fun isShoppingListEnabled(): Boolean {
		val shoppingListInterface = Controller.createObjectJava(ModuleName.SHOPPING_LIST, "addToShoppingList")

		return shoppingListInterface is ShoppingListAddProductInterface && shoppingListInterface.isEnabled
	}

	private fun getCartManager(): CartRepository = CartRepository.getInstance()

	private fun hasSkusVariationsSelector(product: Product?): Boolean {
		// No enableSkusVariation setting means no selector; "*" in the list enables it for any
		// product with more than one SKU.
		val configEnableSkusVariation = StoreConfig.getObjectAny(ConfigurationEnum.enableSkusVariation) as List<String>? ?: return false
		// Throws when product is null, even though the parameter type allows it.
		val hasSkuOfConfigEnableSkusVariation = product!!.variations.any { configEnableSkusVariation.contains(it) }

		return (configEnableSkusVariation.contains("*") && product.skus.size > 1) || (hasSkuOfConfigEnableSkusVariation && product.skus.size > 1)
	}

	companion object

}
