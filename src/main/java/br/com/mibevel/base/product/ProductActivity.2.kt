package br.com.mibevel.base.product

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import br.com.mibevel.base.CustomerService
import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Contact
import br.com.mibevel.provider.model.Product
import br.com.mibevel.service.singleton.StoreConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.util.ArrayList

class ProductActivity : ToolbarActivityHelper(), MibevelProductVariation.Listener, ProductContract.View, ChooseQuantitySkuDialog.Listener, ProductScreenScroll {
    private var toolbarProduct: Toolbar? = null

    private lateinit var product: Product

    private lateinit var btnFlag: ImageView
    private lateinit var support: Button



    /**
     * The loop runs over every collection entry, and each entry overwrites the flag's visibility.
     * Only the last entry decides whether btnFlag ends up visible. An earlier image load can still
     * finish into a view that a later entry has set to GONE.
     */
    private fun hasCollection() {
        if (product.Collection != null) {
            for (i in 0 until product.Collection.size) {
                if (product.Collection[i].image != null) {
                    if (product.Collection[i].image.isNotEmpty()) {
                        btnFlag.visibility = View.VISIBLE
                        // The placeholder is shown while Glide loads the collection image into
                        // btnFlag.
                        Glide.with(this).load(product.Collection[i].image).apply(RequestOptions.placeholderOf(R.drawable.placeholder)).into(btnFlag)
                    } else {
                        btnFlag.visibility = View.GONE
                    }
                } else {
                    btnFlag.visibility = View.GONE
                }
            }
        }
    }

    private fun contactButton() {
        // When the supportButton configuration flag is off, the button is hidden and no listener
        // is attached.
        val supportButton = StoreConfig.getBoolean(ConfigurationEnum.supportButton)
        if (supportButton) {
            support.visibility = View.VISIBLE
            support.setOnClickListener {
                // The menu is rebuilt on every tap, so contact changes in StoreConfig show up on
                // the next click.
                val menu = PopupMenu(context, support)
                try {
                    // Force the popup menu to show the item icons
                    val fField = PopupMenu::class.java.getDeclaredField("mPopup")
                    fField.isAccessible = true
                    val menuPopupHelper = fField.get(menu)
                    val classPopupHelper = menuPopupHelper.javaClass
                    val setForceIcons = classPopupHelper.getDeclaredMethod("setForceShowIcon", Boolean::class.java)
                    setForceIcons.invoke(menuPopupHelper, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                val contacts = StoreConfig.getContacts()
                val whatsapp = ArrayList<Contact>()
                val phone = ArrayList<Contact>()
                val menuArray = ArrayList<Contact>()
                var whatsappContador = 0
                // The !! throws if StoreConfig has no contact list. Contacts of type 2 are
                // whatsapp entries. The check runs before the increment, so up to four of them are
                // kept, in configuration order.
                for (contact in contacts!!) {
                    if (contact.type == 2) {
                        if (whatsappContador <= 3) {
                            whatsapp.add(contact)
                            whatsappContador += 1
                        }
                    }
                }
                var phoneContador = 0
                for (contact in contacts) {
                    if (contact.type == 0) {
                        // The counter starts at 0 and is tested before it is incremented, so at
                        // most two phone (type 0) contacts are kept.
                        if (phoneContador <= 1) {
                            phone.add(contact)
                            phoneContador += 1
                        }
                    }
                }
                // Whatsapp contacts come before phone contacts. contactMenuConfigs relies on this
                // order, because each menu item id is the index into menuArray.
                menuArray.addAll(whatsapp)
                menuArray.addAll(phone)

                var menuContador = 0
                for (menuInt in menuArray) {
                    if (menuInt.type == 2) {
                        // Item id and order both equal the position in menuArray. This lets the
                        // click handler index back into the list without a lookup table.
                        menu.menu.add(0, menuContador, menuContador, menuInt.title).setIcon(R.drawable.ic_menu_whatsapp)
                    }
                    if (menuInt.type == 0) {
                        // Phone entries show the title with the description appended, with no
                        // separator between them.
                        menu.menu.add(0, menuContador, menuContador, menuInt.title + menuInt.description).setIcon(R.drawable.ic_menu_phone)
                    }
                    menuContador += 1
                }
                // Customer service always goes last, and its id equals menuArray.size. With no
                // contacts its id is 0.
                menu.menu.add(0, menuContador, menuContador, R.string.label_customer_service).setIcon(R.drawable.ic_menu_see_more)

                val sizeMenu = menu.menu.size()




                // The whole menuArray is passed in, so the handler sees the same indices that were
                // used to build the menu.
                menu.setOnMenuItemClickListener { i ->
                    contactMenuConfigs(i, menuArray)

                }
                menu.show()


            }
        } else {
            support.visibility = View.GONE
        }
    }

    private fun phoneCall(phone: String) {

        // ACTION_DIAL only pre-fills the dialer, so no call permission is needed and the user
        // still has to confirm the call.
        val intent = Intent(Intent.ACTION_DIAL)

        intent.data = Uri.parse("tel:$phone")
        startActivity(intent)


    }

    private fun whatsappMesage(phone: String) {

        try {
            // The number is concatenated unencoded after a literal "+", so the value must hold
            // digits only, without its own "+". The text parameter is left empty.
            val url = "http://api.whatsapp.com/send?phone=+" + phone + "&text="
            val intentWats = Intent(Intent.ACTION_VIEW)
            intentWats.data = Uri.parse(url)
            startActivity(intentWats)
        } catch (e: Exception) {
            Methods.goToMarketWhatsApp(this)
        }

    }

    /**
     * Handles a tap on the contact popup. Item ids equal positions in contactsOfMenu, and the last
     * id (equal to its size) is the customer-service entry. With 2 whatsapp and 1 phone contact,
     * ids 0..2 map to contacts and id 3 opens CustomerService.
     */
    private fun contactMenuConfigs(item: MenuItem, contactsOfMenu: List<Contact>): Boolean {
        val intent = Intent()
        val intMenu = item.itemId
        val sizeMenu = contactsOfMenu.size

        // The loop below only counts up to sizeMenu, so countCaso always ends equal to
        // contactsOfMenu.size.
        var countCaso = 0

        // A list size is never negative, so this branch always runs and the else branch is never
        // reached.
        if (sizeMenu >= 0) {
            while (sizeMenu != countCaso) {
                countCaso++
            }

            // Inside each branch the first countCaso test that matches the item id sends the tap
            // to CustomerService. Otherwise the contact at that index is a whatsapp (type 2) or
            // phone (type 0) contact and returns before any later test runs.
            when (item.itemId) {
                0 -> {
                    if (countCaso == 0) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    // This index is only read when itemId is below the list size. Reaching this
                    // line with an empty list would throw, but the countCaso == 0 test above
                    // returns first.
                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        return true
                    }

                    if (countCaso == 1) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }


                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 2) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 3) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 4) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        Log.d("MenuButton", "caso " + intMenu)

                        return true
                    } else {
                        startActivity(Intent(this, CustomerService::class.java))
                    }
                }
                1 -> {
                    if (countCaso == 1) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        return true
                    }

                    if (countCaso == 2) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 3) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }


                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 4) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        Log.d("MenuButton", "caso " + intMenu)

                        return true
                    } else {
                            startActivity(Intent(this, CustomerService::class.java))
                    }
                }
                2 -> {
                    if (countCaso == 2) {

                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)
                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {

                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {

                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 3) {

                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }


                    if (contactsOfMenu[intMenu].type == 2) {

                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {

                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 4) {

                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {

                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {

                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        Log.d("MenuButton", "caso " + intMenu)

                        return true
                    } else {
                        startActivity(Intent(this, CustomerService::class.java))
                    }
                }
                3 -> {
                    if (countCaso == 3) {

                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {

                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {

                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 4) {

                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }


                    if (contactsOfMenu[intMenu].type == 2) {

                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {

                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        Log.d("MenuButton", "caso " + intMenu)

                        return true
                    } else {
                        startActivity(Intent(this, CustomerService::class.java))
                    }
                }
                4 -> {
                    if (countCaso == 4) {

                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {

                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {

                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        Log.d("MenuButton", "caso " + intMenu)

                        return true
                    } else {
                        startActivity(Intent(this, CustomerService::class.java))
                    }

                }
                // Ids of 5 and up only occur when the list holds at least five contacts, because
                // ids run from 0 to the list size.
                5 -> {
                    startActivity(Intent(this, CustomerService::class.java))
                }
                else -> {
                    // The last item (customer service) has no contact behind it
                    if (intMenu < contactsOfMenu.size && contactsOfMenu[intMenu].type == 0) {
                        Log.d("MenuButton", "caso " + intMenu)
                    }

                    intent.setClass(applicationContext, CustomerService::class.java)
                    startActivity(intent)
                }
            }
            return true
        } else {
            return true
        }
    }


    // Toolbar ---
    private fun configureToolbar() {
        toolbarProduct = findViewById(R.id.toolbar_product)
        // The title is cleared before the toolbar becomes the action bar, so the activity label is
        // not shown on it.
        title = ""
        setSupportActionBar(toolbarProduct)
        // The toolbar is colorized here and again whenever the window regains focus, because views
        // added later, such as menu icons, need the tint applied again.
        colorizeToolbar()

        if (supportActionBar != null)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // On Window Focus Changed ---
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus)
            colorizeToolbar()

        super.onWindowFocusChanged(hasFocus)
    }

}
