/*
 * Shows a shopping cart in a RecyclerView, with one row for each non-gift cart item and then a
 * single footer row for freight, coupon, gifts, gift card, employee code and store withdrawal.
 * setItem stores the Cart, copies its non-gift items into cartItems and refreshes the list.
 * getItemCount then reports the items plus one, and the position equal to the item count is the
 * footer. The quantity buttons change the bound CartItem, record it in updateItems and restart a
 * 500 ms Handler delay. When the delay ends, the runnable passes the batch to the listener, sends
 * quantity events to ExternalApis and starts a new batch. The hosting Context must implement
 * CartListener, which receives almost every user action.
 */
package br.com.mibevel.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.dialog.GiftCardDescriptionDialog;
import br.com.mibevel.cart.interfaces.CartItemInteraction;
import br.com.mibevel.cart.interfaces.CartItemView;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.cart.presentation.freight.simulation.FreightSimulationCalculatorAdapter;
import br.com.mibevel.cart.widget.CartGiftsWidget;
import br.com.mibevel.cart.widget.MibevelCoupon;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.externalapis.models.ProductItem;
import br.com.mibevel.favorite.presentation.FavoriteView;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Attachment;
import br.com.mibevel.provider.model.Attachments;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.DTOCartItemAttachment;
import br.com.mibevel.provider.model.DTOCartItemAttachmentValue;
import br.com.mibevel.provider.model.DTOCartItemAvailableAttachment;
import br.com.mibevel.provider.model.Employee;
import br.com.mibevel.provider.model.FreightByGroup;
import br.com.mibevel.provider.model.FreightBySellerV2;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Offering;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.provider.utils.UIFormat;
import br.com.mibevel.saleschannel.controller.SalesChannelController;
import br.com.mibevel.saleschannel.model.SalesChannelSimple;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.subscription.interfaces.SubscriptionCartItemListFooterView;
import br.com.mibevel.subscription.interfaces.SubscriptionCartItemView;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.extensions.SpannableStringBuilder;
import br.com.mibevel.utils.ui.fields.FieldHelper;
import br.com.mibevel.utils.ui.formatter.FreightFormatter;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;
import br.com.mibevel.utils.ui.helper.LocaleHelper;
import br.com.mibevel.utils.ui.widget.MibevelEditText;
import br.com.mibevel.utils.ui.widget.MibevelInformationView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.tapadoo.alerter.Alerter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public static final String CREATE_INSTANCE = "CartAdapterCreateInstance";

  /**
   * View type ids. getItemViewType returns FOOTER only for the position equal to cartItems.size()
   * and OTHER for every other position. onCreateViewHolder throws for any other value.
   */
  protected static final int FOOTER = 0;
  protected static final int OTHER = 1;

  /**
   * Non-gift items of the current cart, in cart order. Row positions 0 to size-1 map directly to
   * this list. setItem clears and refills this same instance instead of replacing it, so
   * getCartItems hands out a live view.
   */
  protected List<CartItem> cartItems;

  /**
   * The constructor's Context cast to CartListener. Every click, edit and batch flush in this
   * adapter ends up here.
   */
  protected CartListener listener;
  /**
   * Items whose quantity changed since the last flush, at most one entry per
   * CartItem.getPosition() (see updateItem). After each flush the runnable replaces it with a new
   * list.
   */
  protected List<CartItem> updateItems;
  /**
   * Last Cart given to setItem. When it is null, getItemCount is 0, so no bind reaches the footer
   * methods that dereference it.
   */
  protected Cart cart;
  private Context context;
  /**
   * Theme color read once in the constructor. The gift-packing icon and title use it when a
   * package is already bundled, and so does the chosen warranty name.
   */
  private int mibevelColor;
  private boolean postalCodeTextWatchInitied = false;
  /**
   * Last employee code sent by the debounced subscription in showAddEmployee. Typing the same code
   * again does not send it again until the remove button resets this to "".
   */
  private String oldAddEmployeeValue = "";
  /**
   * Handler and runnable are built in createTimers. Every quantity click removes the pending
   * runnable and posts it again 500 ms later, so several quick clicks lead to a single flush 500
   * ms after the last one.
   */
  private Handler handler;
  private Runnable runnable;

  /**
   * The cast throws ClassCastException when the Context does not implement CartListener. The
   * Handler is created here without a Looper argument, so it posts to the Looper of the
   * constructing thread.
   */
  public CartAdapter(Context context) {
    this.context = context;
    this.listener = (CartListener) context;
    this.updateItems = new ArrayList<>();
    this.cartItems = new ArrayList<>();
    // This runs before setItem, so cartItems is always empty here. The runnable builds its
    // ProductItem list when it runs.
    createTimers();

    // Read once, so a theme change after construction does not reach this adapter.
    mibevelColor = StoreTheme.getInstance().getMibevelTheme().getMibevelColor().getFormattedColor();
  }


  /**
   * FOOTER inflates the footer layout and OTHER inflates the item layout. No other type is ever
   * produced by getItemViewType.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (viewType == FOOTER) {
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cart_footer, parent, false);
      return new Footer(view);
    } else if (viewType == OTHER) {
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cart, parent, false);
      return new Holder(view);
    } else {
      throw new RuntimeException("Could not inflate layout");
    }
  }

  /**
   * Dispatches by holder class rather than by position. showHolder reads cartItems at the given
   * position, and showFooter reads the stored cart.
   */
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof Holder) {
      showHolder((Holder) holder, position);
    } else if (holder instanceof Footer) {
      showFooter((Footer) holder);
    }
  }

  /**
   * Holders are recycled, so every section below sets its views both ways (visible or gone, text
   * or empty). This keeps state from a previous item from leaking into the new row.
   */
  protected void showHolder(Holder holder, int position) {
    final CartItem cartItem = cartItems.get(position);

    // Gift items are filtered out in setItem. A gift row that reaches this point is hidden instead
    // of bound.
    if (cartItem.isGift()) {
      holder.itemView.setVisibility(View.GONE);
      return;
    }
    holder.itemView.setVisibility(View.VISIBLE);

    // Items marked not removable lose the delete button. selectedCartItem also refuses to select
    // them for bulk deletion.
    if (cartItem.notRemovableFromCart) {
      holder.delete.setVisibility(View.GONE);
    } else {
      holder.delete.setVisibility(View.VISIBLE);
    }

    holder.name.setText(cartItem.getName());
    holder.quantity.setText(String.valueOf(cartItem.getQuantity()));

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.clickCartItem(cartItem);
      }
    });

    // Set price
    if (cartItem.getListPrice() > cartItem.getPrice()) {
      holder.listPrice.setVisibility(View.VISIBLE);
      holder.listPrice.setText(PriceFormatter.format(cartItem.getListPrice()));
      holder.listPrice.setPaintFlags(holder.listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    } else {
      holder.listPrice.setVisibility(View.GONE);
    }
    holder.price.setText(PriceFormatter.format(cartItem.getPrice()));
    holder.price.setTextColor(StoreTheme.getInstance().getMibevelTheme().getPriceLabelColor().getFormattedColor());
    // When the resource is false the price is forced to normal weight. When it is true nothing is
    // set, and the layout's own style stays in effect.
    boolean isBold = context.getResources().getBoolean(R.bool.MIBEVEL_SHOW_CART_PRODUCT_PRICE_IN_BOLD);
    if(!isBold){
      holder.price.setTypeface(null, Typeface.NORMAL);
    }

    // The weight line needs both the store flag and a non-empty measurement. The price per unit is
    // formatted only when nonzero, from the formatted price and the unit string, for example 10.50
    // and "kg".
    if(StoreConfig.getBoolean(ConfigurationEnum.shouldShowWeightOfProduct) && !TextUtils.isEmpty(cartItem.getMeasurement())) {
      holder.measurement.setVisibility(View.VISIBLE);
      holder.measurementPrice.setVisibility(View.VISIBLE);

      if(!TextUtils.isEmpty(cartItem.getMeasurement())){
        holder.measurement.setText(cartItem.getMeasurement());
      }

      if(cartItem.getMeasurementPrice() != 0) {
        String formatMeasurementUnit = (context.getResources()
            .getString(R.string.format_something_by_unit_type,
                PriceFormatter.format(cartItem.getMeasurementPrice()),cartItem.getMeasurementUnit()));

        holder.measurementPrice.setText(formatMeasurementUnit);
      }
    } else {
      holder.measurement.setVisibility(View.GONE);
      holder.measurementPrice.setVisibility(View.GONE);
    }

    // Load Image
    if (!cartItem.getImage().ImageUrl.isEmpty()) {
      final RequestOptions options = new RequestOptions().centerCrop().fitCenter();
      Glide.with(context)
          .load(cartItem.getImage().ImageUrl)
          .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
              return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
              holder.loading.setVisibility(View.GONE);
              return false;
            }
          })
          .apply(options)
          .into(holder.image);
    } else {
      // Clearing cancels any pending Glide request on this recycled ImageView, so the previous
      // item's image cannot arrive late and appear on this row.
      Glide.with(context).clear(holder.image);
      holder.image.setImageDrawable(null);
    }

    configureOffering(holder, cartItem);


    configureAttachment(holder, position, cartItem);

    // The default background is a rounded rectangle, and the SQUARED UI format uses the flat
    // border instead. mutate() gives this view its own drawable state, so the MULTIPLY tint with
    // background_color does not spread to other users of the same resource.
    Drawable background = ContextCompat.getDrawable(context, R.drawable.rectangle_radius);

    if (StoreTheme.getInstance().getUIFormat() == UIFormat.SQUARED) {
      background = ContextCompat.getDrawable(context, R.drawable.border_flat_button);
    }
    int colorBackground = ContextCompat.getColor(context, R.color.background_color);
    background.mutate().setColorFilter(colorBackground, PorterDuff.Mode.MULTIPLY);
    holder.quantityLayout.setBackground(background);

    // The seller line needs both a configured label and a seller name. With label "Seller" and
    // name "N", it reads "Seller: N", and only the name is colored with the primary button color.
    String sellerDescriptionConfig = StoreConfig.getString(ConfigurationEnum.sellerDescriptionBy);
    if (sellerDescriptionConfig != null && !sellerDescriptionConfig.isEmpty() && cartItem.getSellerName() != null && !cartItem.getSellerName().isEmpty()) {
      holder.productSellersLayout.setVisibility(View.VISIBLE);

      SpannableStringBuilder description = new SpannableStringBuilder();
      ForegroundColorSpan ffc = new ForegroundColorSpan(StoreTheme.getInstance().getMibevelTheme().getButtonPrimaryColor().getFormattedColor());
      description.append(sellerDescriptionConfig);
      description.append(": ");
      description.append(cartItem.getSellerName(), ffc);
      holder.productSellersDescription.setText(description);
    } else {
      holder.productSellersLayout.setVisibility(View.GONE);
    }


    // Stores the quantity shown at bind time as the baseline. The flush runnable compares the
    // batched quantity against it to choose between increase and decrease events. If the text does
    // not parse, the previous baseline stays.
    try {
      cartItem.setLastQuantity(Integer.parseInt(holder.quantity.getText().toString()));
    } catch (NumberFormatException ignored) {

    }
    // Works from the displayed text rather than from the model, so 2 becomes 3 in both the view
    // and the CartItem. The item joins the batch, and the click also sends its own increase event
    // before the timer restarts.
    holder.moreQuantity.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        int intQuantity = Integer.parseInt(holder.quantity.getText().toString());
        int newQuantity = intQuantity + 1;
        holder.quantity.setText(String.format(LocaleHelper.get(), "%d", newQuantity));
        ExternalApis.INSTANCE.sendIncreaseProductQuantity(cartItem.getName(), newQuantity);
        cartItem.setQuantity(newQuantity);
        updateItem(cartItem);
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 500);
      }
    });

    // At a displayed quantity of 1 or less, the button asks to delete the item instead of going to
    // 0. Confirming deletes through the listener and restarts the timer, so any pending quantity
    // batch is still flushed. Above 1 it mirrors the increase path, for example 3 becomes 2.
    holder.lessQuantity.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        int intQuantity = Integer.parseInt(holder.quantity.getText().toString());
        if (intQuantity <= 1) {
          final MibevelDialog dialog = new MibevelDialog(context, MibevelDialog.Type.INFORMATION);
          dialog.setTitle(R.string.dialog_delete_cart_zero_item_atention);
          dialog.setDescription(context.getString(R.string.dialog_delete_cart_zero_item_description, cartItem.getName()));
          dialog.setOkText(R.string.dialog_delete_cart_zero_item_delete);
          dialog.setCancelText(R.string.dialog_delete_cart_zero_item_cancel);
          dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
              List<CartItem> list = new ArrayList<>();
              list.add(cartItem);
              listener.deleteCartItem(list, context.getString(R.string.action_cart_zero_delete));
              handler.removeCallbacks(runnable);
              handler.postDelayed(runnable, 500);
            }
          });
          dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
          dialog.show();
        } else {
          int newQuantity = intQuantity - 1;
          holder.quantity.setText(String.format(LocaleHelper.get(), "%d", newQuantity));
          ExternalApis.INSTANCE.sendDecreaseProductQuantity(cartItem.getName(), newQuantity);
          cartItem.setQuantity(newQuantity);
          updateItem(cartItem);
          handler.removeCallbacks(runnable);
          handler.postDelayed(runnable, 500);
        }
      }
    });

    // Deletion goes through the same listener call as the zero-quantity path but with its own
    // action label. It does not touch the batch timer.
    holder.delete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        List<CartItem> list = new ArrayList<>();
        list.add(cartItem);
        listener.deleteCartItem(list, context.getString(R.string.action_android_cart_delete));
      }
    });


    // The options container starts hidden and is shown only if at least one child is visible after
    // each CartItemView child has received this item and the listener.
    holder.moreOptions.setVisibility(View.GONE);
    for (int i = 0; i < holder.moreOptions.getChildCount(); i++) {
      View v = holder.moreOptions.getChildAt(i);
      if (v instanceof CartItemView) {
        ((CartItemView) v).setCartItem(cartItem, listener);
      }

      if (v.getVisibility() == View.VISIBLE) {
        holder.moreOptions.setVisibility(View.VISIBLE);
      }
    }
    // Mirrors the selection flag that selectedCartItem toggles and clearDeleteItens resets.
    if (cartItem.isSelected()) {
      holder.selectedLayout.setVisibility(View.VISIBLE);
    } else {
      holder.selectedLayout.setVisibility(View.GONE);
    }

    // This block must stay after every setOnClickListener above, including the one in
    // configureOffering, because View.setOnClickListener makes a view clickable again. In action
    // mode, offering, quantity and delete clicks are disabled, but the row click to clickCartItem
    // stays active.
    if (listener.getActionMode()) {
      holder.offeringLayout.setClickable(false);
      holder.moreQuantity.setClickable(false);
      holder.lessQuantity.setClickable(false);
      holder.delete.setClickable(false);
    } else {
      holder.offeringLayout.setClickable(true);
      holder.moreQuantity.setClickable(true);
      holder.lessQuantity.setClickable(true);
      holder.delete.setClickable(true);
    }
  }

  /**
   * The container starts hidden. It is shown with the first attachment's first value, or empty
   * text when that attachment has no values. requireNonNull throws if the first attachment's value
   * list is null. A required first available attachment also shows the container, its title, and a
   * placeholder and warning text found by name in the store's attachment JSON.
   */
  private void configureAttachment(Holder holder, int position, CartItem cartItem) {

    holder.containerAttachment.setVisibility(View.GONE);
    if (cartItem.getAttachments() != null && !cartItem.getAttachments().isEmpty()) {
      holder.containerAttachment.setVisibility(View.VISIBLE);
      int sizeValues = Objects.requireNonNull(cartItem.getAttachments().get(0).getValues()).size();

      if(sizeValues > 0) {
        holder.attachmentTextInputEditText.setText(Objects.requireNonNull(cartItem.getAttachments().get(0).getValues()).get(0).getValue());
      }else {
        holder.attachmentTextInputEditText.setText("");
      }

    }

    if (cartItem.getAvailableAttachments() != null && !cartItem.getAvailableAttachments().isEmpty() && cartItem.getAvailableAttachments().get(0).getRequired()) {
      List<DTOCartItemAvailableAttachment> availableAttachments = cartItem.getAvailableAttachments();

      holder.containerAttachment.setVisibility(View.VISIBLE);
      holder.attachmentTitle.setText(availableAttachments.get(0).getName());

      // getJson may return null, and then the hint and warning keep whatever the layout or an
      // earlier bind left. When several configured entries share the name, the last match wins.
      JsonObject jsonObjectAttachment = StoreConfig.getJson(ConfigurationEnum.configureAttachment);

      if (jsonObjectAttachment != null) {
        Gson gson = new Gson();
        Attachments listAttachment = gson.fromJson(jsonObjectAttachment, Attachments.class);
        for (Attachment attachment : listAttachment.getAttachments()) {
          if (attachment.getName().equals(availableAttachments.get(0).getName())) {
            holder.attachmentTextInputEditText.setHint(attachment.getPlaceholder());
            holder.attachmentWarn.setDescription(attachment.getText());
          }
        }

      }

      // On the IME Done action, the typed text is wrapped as a single value for the first
      // available attachment under index 0. It is sent through CartManager with the item's cart
      // position only when non-empty. Returning false lets the default Done handling run as well.
      holder.attachmentTextInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          boolean handled = false;
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            List<DTOCartItemAttachmentValue> items = Collections.singletonList(new DTOCartItemAttachmentValue(Objects.requireNonNull(availableAttachments.get(0).getName()),v.getText().toString()));
            List<DTOCartItemAttachment> attachment = Collections.singletonList(new DTOCartItemAttachment(0,Objects.requireNonNull(availableAttachments.get(0).getName()),items));
            ServiceObserver serverObserver = getCartServiceObserver(position);
            if (!v.getText().toString().isEmpty()) {
              CartManager.INSTANCE.setProductAttachments(cartItem.getPosition(), attachment,serverObserver);
            }
            handled = false;
          }
          return handled;
        }
      });

    }
  }

  /**
   * showDialog runs as soon as the observer is created, not when a request starts. onSuccess and
   * onError each call dismissDialog, and a successful response replaces the whole adapter content.
   */
  private ServiceObserver<Cart> getCartServiceObserver(int position) {

    listener.showDialog();
    return (new ServiceObserver<Cart>(Cart.class) {
      @Override
      public void onSuccess(@NonNull Cart responseCart) {
        // The response cart is applied through setItem, which filters gifts and notifies.
        CartAdapter.this.setItem(responseCart);
        listener.dismissDialog();
      }

      @Override
      public void onError(@NonNull MibevelError mibevelError) {
        listener.dismissDialog();
      }
    });
  }


  /**
   * The first offering's type chooses the section: 2 is gift packing and 1 is warranty. A missing
   * list or type 0 collapses the layout to height 0. Other nonzero types only show the layout at
   * full height.
   */
  protected void configureOffering(Holder holder, CartItem cartItem) {
    // Offering
    if (cartItem.getOfferings() != null && cartItem.getOfferings().size() > 0 && cartItem.getOfferings().get(0).getType() != 0) {
      holder.offeringLayout.setVisibility(View.VISIBLE);
      // The height is restored from the value captured in the Holder constructor, because a
      // recycled holder may have been collapsed to 0 by the else branch below.
      ViewGroup.LayoutParams shownParams = holder.offeringLayout.getLayoutParams();
      shownParams.height = holder.offeringLayoutHeight;
      holder.offeringLayout.setLayoutParams(shownParams);

      // Gift packing
      if (cartItem.getOfferings().get(0).getType() == 2) {

        // A non-empty bundle list means a package is already attached. Then the icon and title use
        // the theme color, the close icon shows, and a click removes the first bundle. Otherwise
        // the icon is black, the title offers the package, the close icon is INVISIBLE but keeps
        // its space, and a click adds it.
        boolean isBundlesNotEmpty = cartItem.getBundles() != null && cartItem.getBundles().size() > 0;

        holder.offeringDescription.setVisibility(View.VISIBLE);


        // setMargins takes pixels, so the bottom gap is 40 px whatever the screen density. The
        // params are rebuilt on every bind.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 40);
        holder.layoutPacking.setLayoutParams(params);
        holder.imagePacking.setVisibility(View.VISIBLE);

        // The description ends up hidden for gift packing, so only the icon, title and close icon
        // carry the state.
        holder.offeringDescription.setVisibility(View.GONE);

        if (isBundlesNotEmpty) {
          holder.imagePacking.setColorFilter(mibevelColor);
          holder.imagePacking.setColorFilter(mibevelColor);
          holder.offeringTitle.setText(context.getString(R.string.offering_package_title));
          holder.offeringTitle.setTextColor(mibevelColor);
          holder.closeIconImage.setVisibility(View.VISIBLE);
        } else {
          holder.closeIconImage.setVisibility(View.INVISIBLE);
          holder.imagePacking.setColorFilter(ContextCompat.getColor(context, R.color.blackColor));
          holder.offeringTitle.setText(context.getString(R.string.cart_product_offering_package_title));
          holder.offeringTitle.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
        }


        // The bundle state is captured at bind time. A click acts on the state as last bound, not
        // on the current item data.
        final boolean hasBundle = isBundlesNotEmpty;
        holder.offeringLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (hasBundle) {
              listener.removeOffering(cartItem.getBundles().get(0), cartItem.getPosition());
            } else {
              ExternalApis.INSTANCE.sendInsertPackageForGift(cartItem.getOfferings().get(0).getName(), cartItem.getOfferings().get(0).getCartId(), cartItem.getOfferings().get(0).getPrice());
              listener.addOffering(cartItem.getOfferings().get(0), cartItem.getPosition());
              CreateAlert(context.getString(R.string.offering_package_add_success));
            }

          }

          // Alerter needs an Activity, so the cast throws if the adapter's Context is not one. The
          // banner disappears after 2000 ms or by swipe.
          private void CreateAlert(String message) {
            Alerter.create((Activity) context)
              .setTitle(context.getString(R.string.app_name))
              .setText(message)
              .setDuration(2000)
              .setBackgroundColorRes(R.color.add_cart_alert_background)
              .setTextAppearance(R.style.ProductAddAlert)
              .setTitleAppearance(R.style.ProductAddAlert)
              .enableSwipeToDismiss()
              .setIcon(R.drawable.logo)
              .show();
          }
        });
      // Warranty
      } else if (cartItem.getOfferings().get(0).getType() == 1) {

        // The title is the same in both cases. A chosen warranty shows the first bundle's name in
        // the theme color, and otherwise a default text appears in dark gray. Clicks always go to
        // startOffering.
        if (cartItem.getBundles() != null && cartItem.getBundles().size() > 0) {
          holder.offeringTitle.setText(context.getString(R.string.cart_product_offering_warranty_title));
          holder.offeringDescription.setText(cartItem.getBundles().get(0).getName());
          holder.offeringDescription.setTextColor(mibevelColor);
        } else {
          holder.offeringTitle.setText(context.getString(R.string.cart_product_offering_warranty_title));
          holder.offeringDescription.setText(context.getString(R.string.offering_warranty_text));
          holder.offeringDescription.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
        }

        holder.offeringLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.startOffering(cartItem);
          }
        });

      }

    } else {
      holder.offeringLayout.setVisibility(View.GONE);
      ViewGroup.LayoutParams tempParams = holder.offeringLayout.getLayoutParams();
      tempParams.height = 0;
      holder.offeringLayout.setLayoutParams(tempParams);
    }
  }

  /**
   * Footer sections are bound in this order. configureActionMode runs before showFreight, which
   * sets the postal code field's enabled state again at its end.
   */
  private void showFooter(Footer holder) {

    boolean hideGiftCard = StoreConfig.getBoolean(ConfigurationEnum.hideGiftCardOnCartScreen);
    if(hideGiftCard){
      holder.giftCardButton.setVisibility(View.GONE);
    }else{
      showGiftCard(holder);
    }


    showCoupon(holder);
    showGift(holder);
    configureActionMode(holder);
    showFreight(holder);

    if (StoreConfig.getBoolean(ConfigurationEnum.HasAddEmployee)) {
      showAddEmployee(holder);
    }

    // The withdrawal notice needs both the store flag and a selected sales channel. It is
    // formatted from the channel's name and address.
    if(StoreConfig.getBoolean(ConfigurationEnum.hasOnlyWithdraw)){
      SalesChannelSimple salesChannel = SalesChannelController.INSTANCE.getSelectedSalesChannel();
      if (salesChannel != null) {
        holder.withdrawCartContainer.setVisibility(View.VISIBLE);
        holder.withdrawCartDescription.setText(
            context.getResources().getString(R.string.format_cart_withdraw_description,salesChannel.getName(), salesChannel.getAddress()));
      }
    }
  }

  /**
   * Freight is hidden for webview checkout or when the store hides it. FreightBySellerV2.create
   * groups the cart's freights by seller. More than one seller uses a nested list, one seller gets
   * a summary, and no seller clears the field when allowed.
   */
  protected void showFreight(Footer holder) {
    if (!StoreConfig.getBoolean(ConfigurationEnum.hasWebviewCheckout) && !StoreConfig.getBoolean(ConfigurationEnum.shouldHideFreightInCart)) {
      holder.freightLayout.setVisibility(View.VISIBLE);
      holder.freightResultsLayout.setVisibility(View.VISIBLE);

      boolean showNoFreight = false;

      List freights = FreightBySellerV2.Companion.create(cart);
      if (freights.size() > 1) {
        // A new nested adapter and layout manager are created on every footer bind. Without a
        // postal code on the selected address, the seller list and the more-options link are
        // hidden.
        FreightSimulationCalculatorAdapter adapter = new FreightSimulationCalculatorAdapter();
        adapter.setAllFreightByGroup(freights);
        LinearLayoutManager manager = new LinearLayoutManager(context);

        holder.freightMoreSellers.setLayoutManager(manager);
        holder.freightMoreSellers.setAdapter(adapter);
        holder.freightMoreSellers.setVisibility(View.VISIBLE);

        holder.freightView.setVisibility(View.GONE);

        if (cart.getShipping().getSelectedAddress() == null || TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getPostalCode())) { //If don't have postal code informed.
          holder.freightMoreSellers.setVisibility(View.GONE);
          holder.freightMoreOptions.setVisibility(View.GONE);
        } else {
          holder.freightMoreOptions.setVisibility(View.VISIBLE);
          holder.freightNoAvailable.setVisibility(View.GONE);

          holder.freightMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              listener.showAvailableFreights(freights, holder.cep.getEditText().getText().toString());
            }
          });
        }

        if (cart.getShipping().getSelectedAddress() != null && !TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getPostalCode())) {
          final String postalCode = cart.getShipping().getSelectedAddress().getPostalCode();
          // canUpdateFreight is lowered while the stored postal code is written into the field, so
          // the completion listener ignores that write and does not ask for a new freight
          // calculation.
          holder.canUpdateFreight = false;
          holder.cep.setRawValue(postalCode);
          ((MibevelEditText) holder.cep.getEditText()).setSuccess(postalCode != null);
          holder.canUpdateFreight = true;
        } else {
          holder.canUpdateFreight = true;
        }
      } else if (freights.size() == 1) {
        // freightType and freightTypeInt come from the last group visited. The prices are summed
        // over all groups, so groups at (10, 15) and (5, 5) give a range of (15, 20).
        String freightType = "";

        //Total price
        Pair<Float, Float> freightTotalPrice;
        float minimumTotalFreightPrice = 0;
        float maximumTotalFreightPrice = 0;

        /**
         * Latest delivery start among the selected freights
         */
        FreightFormatter.DisplayTime nearestDeliveryTime = null;
        int freightTypeInt = 0;


        for (FreightBySellerV2 fbsv2 : (List<FreightBySellerV2>) freights) {
          for (FreightByGroup fbg : fbsv2.toList()) {

            // break only leaves the inner group loop. Groups already visited have added to the
            // totals, but showNoFreight keeps those totals from being shown.
            if (fbg.getSelected() == null) {
              showNoFreight = true;
              break;
            }

            freightType = fbg.getSelected().getDescription();
            freightTotalPrice = FreightFormatter.getAvailablePrice(fbg.getSelected(), fbg.getSelected().getSelectedDeliveryWindows());
            minimumTotalFreightPrice += freightTotalPrice.getFirst();
            maximumTotalFreightPrice += freightTotalPrice.getSecond();
            freightTypeInt = fbg.getSelected().getType();
            FreightFormatter.DisplayTime freightDeliveryTime = FreightFormatter.getFreightDeliveryStart(fbg.getSelected());

            // Keeps the largest start time, so group starts of 2 and 5 leave 5.
            if (nearestDeliveryTime == null || nearestDeliveryTime.getTime() < freightDeliveryTime.getTime()) {
              nearestDeliveryTime = freightDeliveryTime;
            }

          }
        }
        holder.freightView.setVisibility(View.VISIBLE);
        holder.freightMoreSellers.setVisibility(View.GONE);

        // canUpdateFreight is false here only between a calculateFreight call from the completion
        // listener and the first footer bind after it. In that case the typed postal code is kept,
        // and a group without a selected freight shows the unavailable notice instead of clearing
        // everything.
        if (showNoFreight || cart == null || cart.getShipping() == null || nearestDeliveryTime == null || cart.getShipping().getAllFreights() == null || cart.getShipping().getAllFreights().isEmpty()) {
          if (holder.canUpdateFreight) {
            clearFreightField(holder);
          } else {
            if (showNoFreight) {//If has freight.selected == null
              holder.freightMoreOptions.setVisibility(View.GONE);
              holder.freightNoAvailable.setVisibility(View.VISIBLE);
              holder.freightPrice.setText("");
              holder.freightLabel.setText("");
              holder.freightDescription.setText("");
              holder.freightView.setVisibility(View.GONE);
            }
          }
        } else {
          holder.freightPrice.setTextColor(StoreTheme.getInstance().getMibevelTheme().getPriceLabelColor().getFormattedColor());
          holder.freightPrice.setText(FreightFormatter.formatFreightByPrice(context, new Pair<>(minimumTotalFreightPrice, maximumTotalFreightPrice)));
          holder.freightLabel.setText(freightType);
          holder.freightMoreOptions.setVisibility(View.VISIBLE);
          holder.freightNoAvailable.setVisibility(View.GONE);


          holder.freightMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              listener.showAvailableFreights(freights, holder.cep.getEditText().getText().toString());
            }
          });

          // A freight type of 2 or more sets the formatter's third argument. An empty result falls
          // back to the zero-estimate string.
          String freightDescription = FreightFormatter.INSTANCE.formatFreightDeliveryStart(context, nearestDeliveryTime, freightTypeInt >= 2, false);

          if (freightDescription.isEmpty()) {
            holder.freightDescription.setText(context.getResources().getString(R.string.freight_estimate_zero));
          } else {
            holder.freightDescription.setText(freightDescription);
          }
          // Same guarded write as in the multi-seller branch: the stored postal code is shown and
          // marked successful without starting a calculation.
          if (cart.getShipping().getSelectedAddress() != null && !TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getPostalCode())) {

            final String postalCode = cart.getShipping().getSelectedAddress().getPostalCode();
            holder.canUpdateFreight = false;
            holder.cep.setRawValue(postalCode);
            ((MibevelEditText) holder.cep.getEditText()).setSuccess(postalCode != null);
            holder.canUpdateFreight = true;
          } else {
            holder.canUpdateFreight = true;
          }
        }
      } else {
        if (holder.canUpdateFreight) {
          clearFreightField(holder);
        }
      }

      // Reset before the completion listener is registered, so user edits after this bind can
      // start a new calculation.
      holder.canUpdateFreight = true;
      // Ignored while a calculation is pending. An empty code clears the freight section, and a
      // valid code locks further requests and asks the listener to calculate. An invalid non-empty
      // code does nothing.
      holder.cep.setOnCompleteListener(new Function0<Unit>() {
        @Override
        public Unit invoke() {

          if (!holder.canUpdateFreight) {
            return null;
          }

          String cepText = holder.cep.getRawValue();

          if (cepText == null || cepText.isEmpty()) {
            clearFreightField(holder);
          } else {
            if (holder.cep.isValid(true)) {
              holder.canUpdateFreight = false;
              listener.calculateFreight(cepText);
            }
          }

          return null;
        }
      });

      // Editing of the postal code follows the cart's can-edit flag. configureActionMode may have
      // disabled the field before this line, and it stays disabled in action mode.
      boolean canEditPostalCode = cart.isCanEditData() && !listener.getActionMode();
      holder.cep.getEditText().setEnabled(canEditPostalCode);
      holder.cep.getEditText().setClickable(canEditPostalCode);

    } else {
      holder.freightLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Empties the postal code, marks the field unsuccessful, blanks the freight texts and hides the
   * result parts. freightLayout itself stays visible.
   */
  private void clearFreightField(Footer holder) {
    holder.cep.setRawValue("");
    ((MibevelEditText) holder.cep.getEditText()).setSuccess(false);
    holder.freightLabel.setText(null);
    holder.freightDescription.setText(null);
    holder.freightPrice.setText(null);
    holder.freightMoreOptions.setVisibility(View.GONE);
    holder.freightNoAvailable.setVisibility(View.GONE);
    holder.freightResultsLayout.setVisibility(View.GONE);
  }

  /**
   * Hidden when the store config or the resource flag disables gift cards. Otherwise the prompt
   * includes the configured gift-card name, and a click opens the description dialog.
   */
  protected void showGiftCard(@NonNull Footer holder) {
    if (StoreConfig.getBoolean(ConfigurationEnum.disableGiftCard) || context.getResources().getBoolean(R.bool.MIBEVEL_DISABLE_HAS_GIFT_CARD_BUTTON_IN_CART)) {
      holder.giftCardButton.setVisibility(View.GONE);
      return;
    }

    String giftCardName = StoreConfig.getString(ConfigurationEnum.giftCardName);
    holder.askGiftCard.setText(context.getString(R.string.do_you_have_gift_card, giftCardName));
    holder.giftCardButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        new GiftCardDescriptionDialog(context).show();
      }
    });
  }

  /**
   * The gifts widget appears only when the cart has gifts. It receives the whole cart and reports
   * clicks through clickGift.
   */
  protected void showGift(Footer holder) {
    if (cart.getGifts() == null || cart.getGifts().size() == 0) {
      holder.giftLayout.setVisibility(View.GONE);
    } else {
      holder.giftLayout.setVisibility(View.VISIBLE);

      holder.giftLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.clickGift();
        }
      });

      holder.giftLayout.setCart(cart);
    }
  }


  /**
   * The coupon widget shows only when checkout is not a webview and neither resource flag disables
   * coupons. Apply and remove both go straight to the listener with the code.
   */
  private void showCoupon(Footer holder) {
    if (!StoreConfig.getBoolean(ConfigurationEnum.hasWebviewCheckout) && !context.getResources().getBoolean(R.bool.MIBEVEL_DISABLE_COUPON_IN_CHECKOUT) && !context.getResources().getBoolean(R.bool.MIBEVEL_DISABLE_COUPON_IN_CART)) {
      holder.mibevelCoupon.setCartLayoutConfig();
      holder.mibevelCoupon.setVisibility(View.VISIBLE);
      holder.mibevelCoupon.config(
          cart,
          couponCode -> {
            listener.applyCoupon(couponCode);
            return null;
          },
          couponCode -> {
            listener.removeCoupon(couponCode);
            return null;
          }
      );
    } else {
      holder.mibevelCoupon.setVisibility(View.GONE);
    }
  }

  private void showAddEmployee(Footer holder) {

    // A new debounced subscription replaces the previous one on every footer bind. Text is sent
    // 3 seconds after typing stops, and only when it is not blank and differs from the last value sent.
    if (holder.addEmployeeDisposable != null) {
      holder.addEmployeeDisposable.dispose();
    }
    // subscribeOn(io) and observeOn(main thread) make accept run on the main thread, where it may
    // touch the listener. textChanges also emits the field's current text on subscribe, and that
    // value passes through the same debounce, blank and duplicate checks.
    holder.addEmployeeDisposable = RxTextView.textChanges(holder.addEmployee)
        .debounce(3000, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<CharSequence>() {
          @Override
          public void accept(CharSequence charSequence) throws Exception {
            String valueString = charSequence.toString();
            if (!valueString.trim().isEmpty() && !valueString.equals(oldAddEmployeeValue)) {
              listener.addEmployee(charSequence.toString());
              oldAddEmployeeValue = valueString;
            }

          }
        });

    if (!StoreConfig.getBoolean(ConfigurationEnum.hasWebviewCheckout)) {
      if (StoreConfig.getBoolean(ConfigurationEnum.HasAddEmployee)) {
        holder.addEmployeeLayout.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(StoreConfig.getString(ConfigurationEnum.setHintEmployeeCode))) {
          holder.titleEmployee.setText((StoreConfig.getString(ConfigurationEnum.setHintEmployeeCode)));
          holder.employeeFormContainer.setHint(StoreConfig.getString(ConfigurationEnum.setHintEmployeeCode));
        }
        // A known employee with a name and non-null open text shows the completed card with code
        // and name plus a remove button. Otherwise the entry form shows.
        if (cart.getEmployee() != null && cart.getOpenText() != null && !TextUtils.isEmpty(cart.getEmployee().getName())) {
          holder.employeeName.setText((context.getString(R.string.cart_code_name_employee, cart.getEmployee().getCode(), cart.getEmployee().getName())));
          holder.employeeCompleteContainer.setVisibility(View.VISIBLE);
          holder.employeeFormContainer.setVisibility(View.GONE);
          holder.removeEmployeeContainer.setVisibility(View.VISIBLE);
        } else {
          holder.employeeCompleteContainer.setVisibility(View.GONE);
          holder.employeeFormContainer.setVisibility(View.VISIBLE);
          holder.removeEmployeeContainer.setVisibility(View.GONE);
        }
        // The previous watcher is removed first, so a rebound footer does not stack watchers. Any
        // edit marks the field as not successful until the listener confirms a code.
        if (holder.addEmployeeWatcher != null) {
          holder.addEmployee.removeTextChangedListener(holder.addEmployeeWatcher);
        }
        holder.addEmployeeWatcher = new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Make Field invalid
            holder.addEmployee.setSuccess(false);
          }

          @Override
          public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

          }

          @Override
          public void afterTextChanged(Editable editable) {

          }
        };
        holder.addEmployee.addTextChangedListener(holder.addEmployeeWatcher);
        // The Done key sends the typed code at once, without the debounce or the duplicate check.
        holder.addEmployee.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
              listener.addEmployee(v.getText().toString());
              handled = false;
            }
            return handled;
          }
        });

        // Removal sends an Employee that carries only the cart id. oldAddEmployeeValue is reset so
        // the same code can be sent again. Clearing the text produces a blank change, which the
        // debounced subscription skips.
        holder.removeEmployeeContainer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Employee employee = new Employee();
            employee.setCartId(cart.getId());
            listener.removeEmployee(employee);
            oldAddEmployeeValue = "";
            holder.addEmployee.setText("");
          }
        });


      } else {
        holder.addEmployeeLayout.setVisibility(View.GONE);
      }
    } else {
      holder.addEmployeeLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Action mode disables the coupon, the gift click and the postal code field. Outside it the
   * field follows cart.isCanEditData(). The cart must be non-null.
   */
  private void configureActionMode(Footer holder) {
    if (listener.getActionMode()) {
      holder.mibevelCoupon.setEnabled(false);
      holder.giftLayout.setClickable(false);
      holder.cep.getEditText().setEnabled(false);
    } else {
      holder.mibevelCoupon.setEnabled(true);
      holder.giftLayout.setClickable(true);
      holder.cep.getEditText().setEnabled(cart.isCanEditData());
    }
  }

  /**
   * Returns 0 when there is no cart or no non-gift item, so the footer is not shown alone.
   * Otherwise, for example, three items give four rows with the footer at position 3.
   */
  @Override
  public int getItemCount() {
    if (cart != null && cartItems != null && cartItems.size() > 0) {
      return cartItems.size() + 1;
    } else {
      return 0;
    }
  }

  @Override
  public int getItemViewType(int position) {
    return isPositionFooter(position) ? FOOTER : OTHER;
  }


  /**
   * Entries are matched by CartItem.getPosition(). A match only receives the new quantity, and an
   * unmatched item is appended, so the batch holds one entry per cart position.
   */
  protected void updateItem(CartItem cartItem) {
    for (int i = 0; i < updateItems.size(); i++) {
      if (updateItems.get(i).getPosition() == cartItem.getPosition()) {
        updateItems.get(i).setQuantity((cartItem.getQuantity()));
        return;
      }
    }

    updateItems.add(cartItem);
  }

  private boolean isPositionFooter(int position) {
    return position == cartItems.size();
  }

  /**
   * The runnable first copies every current row into a ProductItem snapshot for the add-to-cart
   * event. It then hands the batch to updateCartItem even when the batch is empty, as after a
   * delete confirmation. Each entry above its baseline sends increase and add-to-cart events, and
   * each below sends a decrease event. For example, a baseline of 2 clicked up to 4 reports 4 as
   * an increase.
   */
  private void createTimers() {
    handler = new Handler();
    runnable = new Runnable() {
      @Override
      public void run() {
        final List<ProductItem> items = new ArrayList<>();
        if (!cartItems.isEmpty()) {
          for (CartItem cartItem : cartItems) {
            items.add(new ProductItem(cartItem.getId(), cartItem.getName(), cartItem.getBrand(), cartItem.getCategory(), cartItem.getPrice(), cartItem.getQuantity()));
          }
        }
        listener.updateCartItem(updateItems);
        for (CartItem cartItem : updateItems) {
          if (cartItem.getQuantity() > cartItem.getLastQuantity()) {
            ExternalApis.INSTANCE.sendIncreaseProductQuantity(cartItem.getName(), cartItem.getQuantity());
            ExternalApis.INSTANCE.sendAddProductToCart(
                cartItem.getName(),
                cartItem.getRealId(),
                cartItem.getPrice(),
                cartItem.getCategory(),
                cartItem.getBrand(),
                cartItem.getQuantity(),
                context.getString(R.string.screen_name_cart),
                cart.getTotal(),
                items);
          } else if (cartItem.getQuantity() < cartItem.getLastQuantity()) {
            ExternalApis.INSTANCE.sendDecreaseProductQuantity(cartItem.getName(), cartItem.getQuantity());
          }
        }
        // A new list is assigned instead of clearing the old one, so the list just passed to
        // updateCartItem is not emptied under the listener.
        updateItems = new ArrayList<>();
      }
    };
  }

  /**
   * Returns a new list of the selected rows. Gift items are never in cartItems, so they are never
   * returned.
   */
  public List<CartItem> getDeleteItens() {
    List<CartItem> selected = new ArrayList<>();
    for (CartItem cartItem : cartItems) {
      if (cartItem.isSelected()) {
        selected.add(cartItem);
      }
    }

    return selected;
  }

  /**
   * Unselects every row and rebinds them all, which also hides the selection overlays.
   */
  public void clearDeleteItens() {
    for (int i = 0; i < cartItems.size(); i++) {
      cartItems.get(i).setSelected(false);
    }
    notifyDataSetChanged();
  }

  /**
   * Keeps the same list instance, clears it, and refills it with the non-gift items. A null cart
   * or a null item list leaves it empty, so getItemCount returns 0.
   */
  public void setItem(Cart cart) {
    this.cart = cart;
    this.cartItems.clear();

    if (cart != null && cart.getItems() != null) {
      for (CartItem cartItem : cart.getItems()) {
        if (!cartItem.isGift()) {
          this.cartItems.add(cartItem);
        }
      }
    }

    notifyDataSetChanged();
  }

  public Cart getItem() {
    return cart;
  }

  /**
   * The position must be an item row below cartItems.size(), or get throws. Non-removable items
   * ignore the toggle, and only the changed row is rebound.
   */
  public void selectedCartItem(int position) {
    CartItem cartItem = this.cartItems.get(position);
    if (cartItem.notRemovableFromCart) {
      return;
    }
    cartItem.setSelected(!cartItem.isSelected());
    notifyItemChanged(position);
  }

  public List<CartItem> getCartItems() {
    return cartItems;
  }

  /**
   * Implemented by the Context passed to the constructor. getActionMode is read on every item and
   * footer bind to enable or disable controls.
   */
  public interface CartListener extends CartItemInteraction {
    /**
     * Receives the batched items from the delayed runnable, with at most one per cart position.
     */
    void updateCartItem(List<CartItem> items);

    void addEmployee(String employee);

    void removeEmployee(Employee employee);

    void showAvailableFreights(List<? extends FreightByGroup> results, String CEP);

    void applyCoupon(String code);

    void removeCoupon(String code);

    void clickCartItem(CartItem cartItem);

    void clickGift();

    void startOffering(CartItem cartItem);

    void addOffering(Offering offering, int position);

    void removeOffering(CartItem cartItem, int position);



    // Delete
    void deleteCartItem(List<CartItem> items, String label);
    /**
     * Called with the raw postal code once the field reports completion and validates.
     */
    void calculateFreight(String cep);
    boolean getActionMode();

    /**
     * Opened when the attachment observer is created and closed by either of its callbacks.
     */
    void showDialog();

    void dismissDialog();
  }

  /**
   * Views are looked up once per holder. canUpdateFreight, addEmployeeDisposable and
   * addEmployeeWatcher carry state from one bind of the same footer to the next.
   */
  public static class Footer extends RecyclerView.ViewHolder {

    private final RecyclerView freightMoreSellers;
    private final TextView freightPrice;
    private final TextView freightMoreOptions;
    private final TextView freightNoAvailable;
    private final TextView freightLabel;
    private final TextView freightDescription;
    private final MibevelCoupon mibevelCoupon;
    private final LinearLayout freightLayout;
    private final View freightView;
    private final View freightResultsLayout;
    private final LinearLayout addEmployeeLayout;
    private final TextView employeeName;
    private final TextInputLayout employeeFormContainer;
    private final LinearLayout removeEmployeeContainer;
    private final LinearLayout employeeCompleteContainer;
    public TextView askGiftCard;
    public ImageView imageAskGiftCard;
    public CartGiftsWidget giftLayout;
    public View giftCardButton;
    private ImageButton employeeDelete;
    /**
     * Gate for the postal code completion listener. It is lowered during programmatic writes and
     * while a requested calculation is pending.
     */
    private boolean canUpdateFreight = true;
    private TextView addEmployeeLabel;
    private MibevelEditText addEmployee;
    private Disposable addEmployeeDisposable;
    private TextWatcher addEmployeeWatcher;
    private FieldHelper cep;
    private LinearLayout parent;
    private TextView titleEmployee;
    private TextView withdrawCartDescription;
    private LinearLayout withdrawCartContainer;

    public Footer(View itemView) {
      super(itemView);
      parent = itemView.findViewById(R.id.adapter_cart_footer_parent);
      giftLayout = itemView.findViewById(R.id.adapter_cart_footer_gift);
      // The helper wraps the postal code EditText and provides the raw value, validation and
      // completion callback used by showFreight.
      cep = FieldHelper.Utils.getInstance().forPostalCode((EditText) itemView.findViewById(R.id.adapter_cart_footer_cep));
      this.freightMoreSellers = itemView.findViewById(R.id.adapter_cart_footer_rv_more_sellers);
      this.freightLayout = itemView.findViewById(R.id.adapter_cart_footer_freight_layout);
      this.freightResultsLayout = itemView.findViewById(R.id.adapter_cart_footer_freight_results);
      this.freightLabel = itemView.findViewById(R.id.adapter_cart_footer_freight_text);
      this.freightDescription = itemView.findViewById(R.id.adapter_cart_footer_freight_description);
      this.employeeName = itemView.findViewById(R.id.adapter_cart_footer_add_employee_name);
      this.freightView = itemView.findViewById(R.id.adapter_cart_footer_cl_freight);
      this.freightPrice = itemView.findViewById(R.id.adapter_cart_footer_freight_price);
      this.freightMoreOptions = itemView.findViewById(R.id.adapter_cart_footer_more_options);
      this.freightNoAvailable = itemView.findViewById(R.id.adapter_cart_footer_show_no_available_freight);
      this.addEmployee = itemView.findViewById(R.id.adapter_cart_footer_add_employee);
      this.addEmployeeLayout = itemView.findViewById(R.id.adapter_cart_footer_add_employee_layout);
      this.removeEmployeeContainer = itemView.findViewById(R.id.adapter_payment_footer_remove_employee_button);
      this.addEmployeeLabel = itemView.findViewById(R.id.adapter_cart_footer_add_employee_label);
      this.employeeCompleteContainer = itemView.findViewById(R.id.adapter_cart_footer_add_employee_complete_container);
      this.employeeFormContainer = itemView.findViewById(R.id.adapter_cart_footer_add_employee_form_container);
      this.giftCardButton = itemView.findViewById(R.id.adapter_cart_footer_gift_card_layout);
      this.withdrawCartDescription = itemView.findViewById(R.id.withdraw_cart_description);
      this.withdrawCartContainer = itemView.findViewById(R.id.withdraw_cart_container);
      this.askGiftCard = itemView.findViewById(R.id.button_ask_gift_card);
      this.imageAskGiftCard = itemView.findViewById(R.id.image_ask_gift_card);
      this.mibevelCoupon = itemView.findViewById(R.id.adapter_cart_footer_mibevel_coupon);
      this.titleEmployee = itemView.findViewById(R.id.title_employee);

      // Optional views are added once per holder. The favorites view goes at index 0, and a
      // subscription footer view, if any, at index 1 of the same parent.
      if (StoreConfig.getBoolean(ConfigurationEnum.showFavoriteOnCartScreen)) {
        parent.addView(new FavoriteView(parent.getContext()), 0);
      }

      SubscriptionCartItemListFooterView footerView = SubscriptionCartItemListFooterView.Companion.getInstance();
      if (footerView != null) {
        View view = footerView.getCartItemListFooterView(parent);
        if (view != null) {
          parent.addView(view, 1);
        }
      }
    }
  }

  /**
   * Item row views, looked up once. showHolder rebinds all of them for each position.
   */
  public static class Holder extends RecyclerView.ViewHolder {

    private final ImageView image;
    private final RelativeLayout loading;
    private final ImageView delete;
    public ImageView moreQuantity;
    public ImageView lessQuantity;
    private final TextView name;
    private final TextView listPrice;
    public TextView price;
    private final TextView quantity;
    private final LinearLayout offeringLayout;
    private final int offeringLayoutHeight;
    private final TextView offeringTitle;
    private final TextView offeringDescription;
    private final RelativeLayout selectedLayout;

    public View quantityLayout;
    private final LinearLayout moreOptions;
    private final TextView measurement;
    private final TextView measurementPrice;
    private final LinearLayout productSellersLayout;
    private final TextView productSellersDescription;
    private final ImageView imagePacking;
    private final ImageView closeIconImage;
    private final LinearLayout layoutPacking;
    private final LinearLayout containerAttachment;
    private final TextView attachmentTitle;
    private final TextInputEditText attachmentTextInputEditText;
    private final MibevelInformationView attachmentWarn;

    public Holder(View itemView) {
      super(itemView);
      this.image = itemView.findViewById(R.id.adapter_cart_product_image);
      this.loading = itemView.findViewById(R.id.adapter_cart_product_image_loading);
      this.delete = itemView.findViewById(R.id.adapter_cart_product_delete_button);
      this.moreQuantity = itemView.findViewById(R.id.adapter_cart_product_more_quantity);
      this.lessQuantity = itemView.findViewById(R.id.adapter_cart_product_less_quantity);
      this.name = itemView.findViewById(R.id.adapter_cart_product_name);
      this.listPrice = itemView.findViewById(R.id.adapter_cart_product_list_price);
      this.price = itemView.findViewById(R.id.adapter_cart_product_price);
      this.quantity = itemView.findViewById(R.id.adapter_cart_product_quantity);
      this.offeringLayout = itemView.findViewById(R.id.adapter_cart_product_offering_layout);
      // Captures the layout's offering height before any bind. configureOffering sets the height
      // to 0 to collapse the offering and restores it from this value.
      this.offeringLayoutHeight = offeringLayout.getLayoutParams().height;
      this.offeringTitle = itemView.findViewById(R.id.adapter_cart_product_offering_title);
      this.measurement = itemView.findViewById(R.id.adapter_cart_measurement);
      this.measurementPrice = itemView.findViewById(R.id.adapter_cart_product_price_per_unity);
      this.offeringDescription = itemView.findViewById(R.id.adapter_cart_product_offering_description);
      this.selectedLayout = itemView.findViewById(R.id.adapter_cart_product_selected);
      this.quantityLayout = itemView.findViewById(R.id.quantity_selector);
      this.moreOptions = itemView.findViewById(R.id.adapter_cart_product_options);
      this.productSellersLayout = itemView.findViewById(R.id.adapter_cart_product_sellers);
      this.productSellersDescription = itemView.findViewById(R.id.adapter_cart_product_sellers_description);
      this.imagePacking = (ImageView) itemView.findViewById(R.id.image_packing);
      this.closeIconImage = (ImageView) itemView.findViewById(R.id.close_icon);
      this.layoutPacking = itemView.findViewById(R.id.layout_packing);
      this.containerAttachment = itemView.findViewById(R.id.container_attachment);
      this.attachmentTitle = itemView.findViewById(R.id.attachment_title);
      this.attachmentTextInputEditText = itemView.findViewById(R.id.attachment_input);
      this.attachmentWarn = itemView.findViewById(R.id.attachment_warn);

      // The options container is emptied at creation and may get one subscription view. showHolder
      // shows the container only when such a child is visible.
      moreOptions.removeAllViews();

      SubscriptionCartItemView subItemView = SubscriptionCartItemView.Companion.getInstance();

      if (subItemView != null) {
        View view = subItemView.getCartItemView(moreOptions);
        if (view != null) {
          moreOptions.addView(view);
        }
      }

    }
  }


}
