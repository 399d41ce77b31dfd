/*
 * Shows the checkout review step and places the order from it. init reads the cart from
 * CartManager, and createScreen fills each section: totals, products, coupon, address, payment,
 * gifts, employee and cashback. Employee and coupon edits go through CartService, and their
 * callbacks save the returned cart and call createScreen again. Tapping finish sends either the
 * digital payment types to DigitalsPaymentActivity or a PlaceOrder request, with card data
 * encrypted when it is not masked. The success path clears and reloads the cart, then opens
 * PlaceOrderViewActivity or a transparent-checkout URL. The fields payment, sellers,
 * loadingRequest and jsonOrder carry state between these steps, and the progress button animation
 * frames the whole request.
 */
package br.com.mibevel.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.PlaceOrderViewActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.ResumeProductsActivity;
import br.com.mibevel.base.adapter.CheckoutResumeFreightBySellerAdapter;
import br.com.mibevel.base.adapter.CheckoutResumeProductsAdapter;
import br.com.mibevel.base.adapter.CheckoutResumeProductsBySellerAdapter;
import br.com.mibevel.base.dialog.BankSlipAlertDialog;
import br.com.mibevel.base.interfaces.CheckoutBackgroundOverlay;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.widget.MibevelCartPricesFooter;
import br.com.mibevel.base.widget.MibevelCheckoutController;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.cart.utils.CartAutoClientHelper;
import br.com.mibevel.cart.utils.CartConsumeMessages;
import br.com.mibevel.cart.utils.CartCouponHelper;
import br.com.mibevel.cart.widget.CartGiftsWidget;
import br.com.mibevel.cart.widget.MibevelCoupon;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.cartpresenter.utils.recaptcha.RecaptchaCallback;
import br.com.mibevel.cartpresenter.utils.recaptcha.RecaptchaService;
import br.com.mibevel.checkout.manager.CheckoutPaymentManager;
import br.com.mibevel.checkout.model.PaymentOptionViewModel;
import br.com.mibevel.checkout.presentation.digitalsPayment.DigitalsPaymentActivity;
import br.com.mibevel.checkout.presentation.resume.CheckoutResumePaymentAdapter;
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager;
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.gift.interfaces.GiftDialogBuilder;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Coupon;
import br.com.mibevel.provider.model.CreditCard;
import br.com.mibevel.provider.model.Employee;
import br.com.mibevel.provider.model.Freight;
import br.com.mibevel.provider.model.FreightBySellerV2;
import br.com.mibevel.provider.model.Gift;
import br.com.mibevel.provider.model.GiftCard;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.PlaceOrder;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.saleschannel.controller.SalesChannelController;
import br.com.mibevel.saleschannel.model.SalesChannelSimple;
import br.com.mibevel.service.EncryptionUtils;
import br.com.mibevel.service.FormatLog;
import br.com.mibevel.service.StackTraceSingleton;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.MibevelBaseFragment;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.extensions.FloatExtensionsKt;
import br.com.mibevel.utils.ui.formatter.DateFormatter;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;
import br.com.mibevel.utils.ui.helper.KeyboardHelper;
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface;
import br.com.mibevel.utils.ui.widget.MibevelImageView;
import br.com.mibevel.utils.ui.widget.MibevelProgressButton;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.Base64Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Adapters call back into this fragment through the two implemented interfaces, both to build the
 * intent for ResumeProductsActivity and to open a product list.
 */
public class CheckoutResumeFragment extends MibevelBaseFragment
        implements CheckoutResumeProductsAdapter.IntentForResumeProductsActivity, CheckoutResumeProductsBySellerAdapter.Listener {

    /**
     * Request code that onActivityResult checks before it rebuilds the screen from the repository
     * cart.
     */
    private static final int BLOCKED_USER_RESULT = 456;
    private CartManager cartManager;
    private MibevelCheckoutController.Listener checkoutListener;
    private View fragmentParent;
    private MibevelCartPricesFooter footer;
    protected MibevelProgressButton finish;
    private TextView subtotalPrice;
    private TextView discountPrice;
    protected RelativeLayout discountLayout;
    private TextView deliveryPrice;
    private TextView deliveryAddress;
    private boolean disableChangeAddress = false;
    private TextView taxPrice;
    private RelativeLayout taxContainer;
    private PaymentOptionViewModel payment;

    private RelativeLayout interestContainer;
    private TextView interestText;
    private CardController cardController;
    private RecyclerView paymentList;
    private CheckoutResumePaymentAdapter paymentAdapter;
    private MibevelCoupon mibevelCoupon;
    private TextView totalPrice;

    private CartGiftsWidget giftLayout;
    private TextView employeeName;
    private View employeeBlock;
    private EditText employeeCode;
    private TextView titleEmployee;
    private TextInputLayout employeeCodeBlock;
    private View employeeNameBlock;
    private View employeeRemoveButton;
    private RecyclerView deliveryFreightView;
    /**
     * Per-seller freight groups built from the cart at the start of createScreen; showProducts and
     * showAddress both read it, so it must be set before they run.
     */
    private List<FreightBySellerV2> sellers;
    private View cashbackView;
    /**
     * Order serialized to JSON in placeOrderReturn and passed to PlaceOrderViewActivity once the
     * cart reload completes in getCartReturn.
     */
    private String jsonOrder;

    private Order orderReturn;
    private String SECRET_KEY;
    private TextView cashbackValue;
    private ImageView deliveryTypeImage;
    private SellerWhiteLabelManager sellerWhiteLabel = SellerWhiteLabelManager.Companion.getInstance();
    private FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
    /**
     * Set just before the order request is sent and cleared by resetFinishButtonAnimation or right
     * before PlaceOrderViewActivity starts, so a second tap while it is set does not send another
     * request.
     */
    private Boolean loadingRequest = false;

    /**
     * Start time of the progress animation in milliseconds; the eased progress curve is measured
     * from it.
     */
    private long finishAnimationStartTime = 0L;
    /**
     * Bound to the main looper, so every posted animation frame runs on the UI thread and may
     * touch the button.
     */
    private final Handler finishAnimationHandler = new Handler(Looper.getMainLooper());
    /**
     * One animation frame, reposted every 33 ms (about 30 frames per second) until the bar reaches
     * 95 percent. The rest of the bar is filled only by finalizeFinishButtonAnimation, once the
     * server has answered.
     */
    private final Runnable finishAnimationRunnable = new Runnable() {
        @Override
        public void run() {

            // The check uses the progress from the previous frame. The bar passes 70 percent after
            // roughly 7.9 s, since 1 - exp(-t*4.6/30000) = 0.7 gives t ≈ 1.204*30000/4.6 ≈ 7852
            // ms.
            if (finish.getProgress() > finish.getMax() * .7f) {
                finish.setText(R.string.checkout_label_still_processing_payment);
            }

            if (finish.getProgress() < finish.getMax() * .95f) {
                // Exponential easing: the bar moves quickly at first and slows down, and it would
                // reach about 99 percent at 30 s because exp(-4.6) ≈ 0.01. It stops being reposted
                // at 95 percent, which takes about 19.5 s (ln 20 ≈ 3.0, and 3.0*30000/4.6 ≈ 19 540
                // ms).
                final double p = 1 - Math.exp((finishAnimationStartTime - System.currentTimeMillis()) * 4.6 / 30000);
                finish.setProgress(Double.valueOf(p * finish.getMax()).intValue());
                finishAnimationHandler.postDelayed(finishAnimationRunnable, 33);
            }
        }
    };
    private RecaptchaService recaptchaService;

    /**
     * Builds the fragment with an empty arguments bundle, so it reads all of its state from
     * singletons rather than from arguments.
     */
    public static CheckoutResumeFragment newInstance() {
        Bundle args = new Bundle();
        CheckoutResumeFragment fragment = new CheckoutResumeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves the shared cart and card singletons and casts the host context to the checkout
     * listener, so the host activity must implement MibevelCheckoutController.Listener or this
     * throws ClassCastException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cartManager = CartManager.INSTANCE;
        cardController = CardController.getInstance();
        checkoutListener = (MibevelCheckoutController.Listener) getContext();

        // When reCAPTCHA is enabled, the loading dialog blocks the screen until client setup
        // reports either success or failure. Both callbacks only dismiss the dialog.
        if (RecaptchaService.hasEnabled()) {
            showLoadingDialog();
            RecaptchaService.initializeRecaptchaClient(
                    ContextCompat.getMainExecutor(requireContext()),
                    new RecaptchaCallback() {
                        @Override
                        public void onSuccess() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onFailure() {
                            dismissLoadingDialog();
                        }
                    },
                    requireActivity().getApplication()
            );
        }
    }

    /**
     * Pairs with onPause: the external analytics APIs are set up and the screen view is sent each
     * time the fragment returns, and they are disposed each time it pauses.
     */
    @Override
    public void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(getContext());
        ExternalApis.INSTANCE.sendScreen(getActivity(), getString(R.string.screen_name_checkout_resume));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any keyboard that the employee code field opened before the screen goes to the
        // background.
        KeyboardHelper.hide(getContext(), employeeBlock);
        ExternalApis.INSTANCE.dispose(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout_resume, container, false);

        fragmentParent = view;

        footer = view.findViewById(R.id.cart_footer);
        finish = view.findViewById(R.id.go_to_paymenyt_button);
        deliveryAddress = view.findViewById(R.id.resume_delivery_address);
        MibevelImageView changeAddressIcon = view.findViewById(R.id.change_address_ic);
        subtotalPrice = view.findViewById(R.id.resume_subtotal_price);
        discountPrice = view.findViewById(R.id.resume_discount_price);
        discountLayout = view.findViewById(R.id.resume_discount_container);
        deliveryPrice = view.findViewById(R.id.resume_delivery_price);
        MibevelImageView changePaymentIcon = view.findViewById(R.id.change_payment_ic);

        giftLayout = view.findViewById(R.id.container_gift);

        taxContainer = view.findViewById(R.id.tax_container);
        taxPrice = view.findViewById(R.id.resume_tax_price);
        totalPrice = view.findViewById(R.id.price_label);

        interestContainer = view.findViewById(R.id.interest_container);
        interestText = view.findViewById(R.id.resume_interest_price);
        employeeName = view.findViewById(R.id.checkout_resume_employee_name);
        employeeBlock = view.findViewById(R.id.checkout_resume_employee_container);
        productList = view.findViewById(R.id.resume_checkout_products);
        deliveryTypeImage = view.findViewById(R.id.delivery_type_image);
        employeeNameBlock = view.findViewById(R.id.checkout_resume_employee_name_block);
        employeeRemoveButton = view.findViewById(R.id.checkout_resume_remove_employee_button);
        employeeCode = view.findViewById(R.id.checkout_resume_employee_code);
        employeeCodeBlock = view.findViewById(R.id.checkout_resume_employee_code_block);
        titleEmployee = view.findViewById(R.id.title_employee);
        deliveryFreightView = view.findViewById(R.id.resume_delivery_freight_by_seller);
        paymentList = view.findViewById(R.id.checkout_resume_payment_list);
        // The payment adapter receives the card controller and the store flag that hides
        // installments, and this view wires the adapter once; showPayment later only changes its
        // contents.
        paymentAdapter = new CheckoutResumePaymentAdapter(cardController, StoreConfig.getBoolean(ConfigurationEnum.shouldHideInstallmentsInCheckout));

        paymentList.setAdapter(paymentAdapter);
        paymentList.setLayoutManager(new LinearLayoutManager(getContext()));
        paymentList.setHasFixedSize(true);

        productList.setHasFixedSize(true);
        // Vertical scrolling is turned off in this list, so the product rows do not scroll inside
        // it.
        productList.setLayoutManager(new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        cashbackView = view.findViewById(R.id.widget_checkout_payment_cashback);
        cashbackValue = cashbackView.findViewById(R.id.widget_checkout_payment_cashback_value);
        mibevelCoupon = view.findViewById(R.id.adapter_cart_footer_mibevel_coupon);

        // Fills the screen from the cart saved in CartManager; when no cart is saved the views
        // keep their layout defaults.
        init();

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickFinish();
            }
        });

        Methods.hideKeyboard(getContext(), finish);

        changeAddressIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ExternalApis.INSTANCE.sendClickEditAddressInCheckoutResume();

                // Goes back two checkout steps, whereas the payment icon below goes back one.
                checkoutListener.previousStep();
                checkoutListener.previousStep();
            }
        });

        // Applies a flag that setDisableChangeAddress may have stored before this view existed,
        // when fragmentParent was still null.
        if (disableChangeAddress) {
            view.findViewById(R.id.change_address_box).setVisibility(View.GONE);
            view.findViewById(R.id.address_warning).setVisibility(View.GONE);
        }

        changePaymentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ExternalApis.INSTANCE.sendClickEditAddressInCheckoutResume();

                checkoutListener.previousStep();
            }
        });

        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the product list screen and marks it with the isGift extra.
                final Intent intent = intentForResumeProductsActivity();
                intent.putExtra("isGift", true);
                getActivity().startActivity(intent);
            }
        });

        employeeRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveEmployeeClick();
            }
        });

        employeeCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The code is submitted only on the Done action. Returning true consumes the
                // event, and any other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addEmployeeClick(employeeCode.getText().toString());
                    KeyboardHelper.hide(getContext(), employeeCode);
                    return true;
                }
                return false;
            }
        });

        deliveryFreightView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Runs after init(), so for stores that only offer pickup the selected sales channel's
        // address replaces any address that showAddress wrote, and the address change controls are
        // hidden.
        if (StoreConfig.getBoolean(ConfigurationEnum.hasOnlyWithdraw)) {
            final TextView labelAddressTitle = view.findViewById(R.id.label_address_title);
            setDisableChangeAddress(true);
            labelAddressTitle.setText(R.string.delivery_address_title_section);

            final SalesChannelSimple salesChannel = SalesChannelController.INSTANCE.getSelectedSalesChannel();
            if (salesChannel != null) {
                deliveryAddress.setText(salesChannel.getAddress());

                if (!TextUtils.isEmpty(salesChannel.getIcon())) {

                    Glide.with(getContext())
                            .load(salesChannel.getIcon())
                            .into(deliveryTypeImage);

                    // Tints the loaded sales channel icon one flat gray with SRC_IN, which keeps
                    // only the icon's shape.
                    deliveryTypeImage.setColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.SRC_IN);
                }
            }
        }

        return view;

    }

    @Override
    public Intent intentForResumeProductsActivity() {
        return new Intent(getContext(), ResumeProductsActivity.class);
    }

    /**
     * The items travel to ResumeProductsActivity as a Gson JSON string under CartItems, and the
     * title goes under ScreenTitleExtra.
     */
    public void openProductList(String listTitle, List<? extends CartItem> listCartItem) {
        Intent intent = intentForResumeProductsActivity();
        intent.putExtra("ScreenTitleExtra", listTitle);
        final Gson gson = new Gson();
        final String json = gson.toJson(listCartItem);
        intent.putExtra("CartItems", json);
        startActivity(intent);
    }

    /**
     * Works before or after the view exists: the flag is always stored, and the two views are
     * toggled right away only when the layout is already inflated. The box and the warning always
     * take opposite visibilities.
     */
    public void setDisableChangeAddress(boolean value) {
        disableChangeAddress = value;
        if (fragmentParent != null) {
            fragmentParent.findViewById(R.id.change_address_box).setVisibility(value ? View.GONE : View.VISIBLE);
            fragmentParent.findViewById(R.id.address_warning).setVisibility(!value ? View.VISIBLE : View.GONE);
        }
    }

    private RecyclerView productList;

    /**
     * Hook for subclasses; showProducts uses this flat list when the cart has exactly one seller
     * group.
     */
    protected RecyclerView.Adapter createProductAdapter(Cart cart) {
        return new CheckoutResumeProductsAdapter(getActivity(), cart.getItems(), this);
    }

    /**
     * Hook for subclasses; showProducts uses this grouped list when the number of seller groups is
     * not exactly one.
     */
    protected RecyclerView.Adapter createProductBySellerAdapter(Cart cart, List<FreightBySellerV2> sellers) {
        return new CheckoutResumeProductsBySellerAdapter(sellers, this);
    }

    /**
     * Disabling the button is what stops repeated taps while the payment is processing. The first
     * frame runs immediately instead of being posted, so the bar starts moving at once.
     */
    protected void startFinishButtonAnimation() {
        finish.setEnabled(false);
        finish.setProgress(0);
        finish.setText(R.string.chackout_label_processing_payment);

        if (getActivity() instanceof CheckoutBackgroundOverlay) {
            ((CheckoutBackgroundOverlay) getActivity()).showOverlay();
        }

        finishAnimationStartTime = System.currentTimeMillis();
        finishAnimationRunnable.run();
    }

    /**
     * Called once the server has answered. The eased animation is stopped, and the bar is then
     * filled in steps of one percent of max every 33 ms: with max 100 and the bar at 95, that is
     * about five ticks, or roughly 185 ms including the first 20 ms delay. The button is reset
     * first and exec runs after it, so exec sees an enabled idle button.
     */
    private void finalizeFinishButtonAnimation(final Function0 exec) {
        finishAnimationHandler.removeCallbacks(finishAnimationRunnable);
        finish.setText(R.string.checkout_label_still_processing_payment);
        finishAnimationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finish.getProgress() < finish.getMax()) {
                    finish.setProgress(finish.getProgress() + (int) (finish.getMax() * 0.01f));
                    finishAnimationHandler.postDelayed(this, 33);
                } else {
                    resetFinishButtonAnimation();
                    exec.invoke();
                }
            }
        }, 20);
    }

    /**
     * Brings the button back to its idle state, where a tap sends the order again, and removes the
     * overlay. The pending progress callback must be removed first, or it would keep advancing a bar
     * that was just set back to zero.
     */
    private void resetFinishButtonAnimation() {
        loadingRequest = false;
        finishAnimationHandler.removeCallbacks(finishAnimationRunnable);
        finish.setEnabled(true);
        finish.setProgress(0);
        finish.setText(R.string.close_order);

        if (getActivity() instanceof CheckoutBackgroundOverlay) {
            ((CheckoutBackgroundOverlay) getActivity()).dismissOverlay();
        }
    }


    /**
     * Entry point of the finish button. The listed payment type codes skip order placement
     * entirely and open DigitalsPaymentActivity; every other payment starts the animation and
     * sends a PlaceOrder for the current cart id.
     */
    protected void clickFinish() {

        if (payment != null && (payment.getType() == 21 || payment.getType() == 24 || payment.getType() == 27 || payment.getType() == 29 ||
            payment.getType() == 30 || payment.getType() == 33 || payment.getType() == 32 || payment.getType() == 34 ||
            payment.getType() == 35)) {

            final Intent intent = new Intent(getContext(), DigitalsPaymentActivity.class);
            intent.putExtra("TYPE_PAYMENT", payment.getType());
            startActivityForResult(intent, 0);
            return;
        }

        startFinishButtonAnimation();
        PlaceOrder placeOrder = new PlaceOrder();

        placeOrder.setCartId(cartManager.getCartId());

        // Matches a card number that holds nine or more '#' or '*' characters, meaning a masked
        // number such as "**** **** **** 1234", which has twelve. A number with no such
        // characters, such as "4111111111111111", does not match.
        Pattern ignoreCardNumberPatten = Pattern.compile("^(.*[#*].*){9,}$");

        final List<CreditCard> arrayCards = cardController.getArrayCards();

        if (arrayCards != null){

            // Each pass replaces the whole card list in placeOrder until a card that is not masked
            // is found: then the encrypted list is sent and the loop stops.
            for (CreditCard card : arrayCards) {

                // Example with two cards: when the first is unmasked, all cards are encrypted and
                // sent at once; when both are masked, the raw list is what gets sent.
                if (!ignoreCardNumberPatten.matcher(card.getCardNumber()).matches()){
                    placeOrder.setCreditCards(encryptedDataCreditCards());
                    break;
                }else{
                    placeOrder.setCreditCards(arrayCards);
                }

            }

        }

        // The animation has already started above even when a request is pending, but only one
        // placeOrder call is sent. Its result arrives through placeOrderReturn, delivered on the
        // main executor.
        if (!loadingRequest){
            loadingRequest = true;
            CartService.getInstance().placeOrder(placeOrder, placeOrderReturn, ContextCompat.getMainExecutor(requireContext()));
        }

    }

    /**
     * Builds encrypted copies of all stored cards. A new IV is generated for each card and shared
     * by that card's fields, and each card carries its IV in Base64 so the receiver can decrypt
     * it. Null fields become empty strings instead of being encrypted.
     */
    private List<CreditCard> encryptedDataCreditCards() {

        List<CreditCard> newListCard = new ArrayList<>();

        for (CreditCard card : cardController.getArrayCards()) {

            // getIv is called once per loop pass, so two cards never share the IV of this pass.
            final byte[] iv = getIv();

            CreditCard newCard = new CreditCard();

            newCard.setHolderName(
                    card.getHolderName() == null ? "" : encriptDataCard(card.getHolderName(), iv)
            );

            newCard.setCVV(
                    card.getCVV() == null ? "" : encriptDataCard(card.getCVV(), iv)
            );

            newCard.setDueDate(
                    card.getDueDate() == null ? "" : encriptDataCard(card.getDueDate(), iv)
            );

            newCard.setCardNumber(
                    card.getCardNumber() == null ? "" : encriptDataCard(card.getCardNumber(), iv)
            );

            newCard.setDocument(
                    card.getDocument() == null ? "" : encriptDataCard(card.getDocument(), iv)
            );

            // The IV is attached in Base64 next to the ciphertexts because decrypting them needs
            // the same bytes that encrypted them.
            newCard.setInitializationVector(Base64Utils.encode(iv));

            newListCard.add(newCard);
        }

        return newListCard;
    }

    /**
     * Reads the selected payment before drawing, so clickFinish can route digital payments even
     * before showPayment stores it again.
     */
    protected void init() {
        if (cartManager.getCart() != null) {

            payment = getPaymentManager().getSelectedPaymentOption(cartManager.getCart());

            createScreen(cartManager.getCart());
        }
    }

    /**
     * Rebuilds every section from the given cart, and runs again after each cart change (coupon,
     * employee, failed order, activity result). sellers is computed first because showProducts and
     * showAddress depend on it.
     */
    protected void createScreen(Cart cart) {
        sellers = FreightBySellerV2.Companion.create(cart);
        showTotal(cart);
        showProducts(cart);
        showCoupon(cart);
        showAddress(cart);
        showPayment(cart);
        showGift(cart);
        showEmployee(cart);
        showCashbackValue(cart);
    }

    /**
     * Cashback is a gift card whose provider equals the configured cashback provider. Example:
     * with provider "X" and cards from providers "X" and "Y", the value of "X" is shown. When
     * cards exist but none match, the view keeps its current visibility.
     */
    private void showCashbackValue(Cart cart) {
        final String validateCashback = getValidateCashback();
        final List<GiftCard> gifCards = cart.getPayment().getGiftCards();

        if (gifCards != null && !gifCards.isEmpty()) {

            for (GiftCard gift : gifCards) {
                if (gift.getProvider().equals(validateCashback)) {
                    cashbackValue.setText(FloatExtensionsKt.toCurrency(gift.getValue()));
                    cashbackView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            cashbackView.setVisibility(View.GONE);
        }
    }

    /**
     * The gift section appears only when at least one available item is selected across all gifts.
     * Example: two gifts with 0 and 1 selected items give a count of 1, so the section is shown.
     */
    private void showGift(Cart cart) {
        if (cart == null ||
            cart.getGifts() == null ||
            cart.getGifts().size() == 0 ||
            getGiftSelectedCount(cart.getGifts()) == 0) {
            giftLayout.setVisibility(View.GONE);
        } else {
            giftLayout.setVisibility(View.VISIBLE);
            giftLayout.setCart(cart);
        }
    }

    /**
     * The employee block is hidden for webview checkout or when the store has not enabled adding
     * an employee. Otherwise it shows either the linked employee's name with a remove button, or
     * an empty code field.
     */
    private void showEmployee(Cart cart) {
        if (StoreConfig.getBoolean(ConfigurationEnum.hasWebviewCheckout) ||
            !StoreConfig.getBoolean(ConfigurationEnum.HasAddEmployee)) {
            employeeBlock.setVisibility(View.GONE);
            return;
        }

        employeeBlock.setVisibility(View.VISIBLE);

        // A configured hint text replaces both the section title and the input hint; when it is
        // empty the layout defaults stay.
        if (!TextUtils.isEmpty(StoreConfig.getString(ConfigurationEnum.setHintEmployeeCode))) {
            titleEmployee.setText(StoreConfig.getString(ConfigurationEnum.setHintEmployeeCode));
            employeeCodeBlock.setHint(StoreConfig.getString(ConfigurationEnum.setHintEmployeeCode));
        }

        final Employee employee = cart.getEmployee();

        // An employee counts as linked only when both name and code are non-empty; a partial
        // employee falls back to the empty input state.
        if (employee == null || TextUtils.isEmpty(employee.getName()) || TextUtils.isEmpty(employee.getCode())) {
            employeeNameBlock.setVisibility(View.GONE);
            employeeRemoveButton.setVisibility(View.GONE);
            employeeCodeBlock.setVisibility(View.VISIBLE);
            employeeCode.setText("");
        } else {
            employeeNameBlock.setVisibility(View.VISIBLE);
            employeeRemoveButton.setVisibility(View.VISIBLE);
            employeeCodeBlock.setVisibility(View.GONE);
            employeeName.setText(employee.getName());
        }
    }

    /**
     * Counts selected items, not gifts: one gift with three selected items returns 3.
     */
    private int getGiftSelectedCount(List<Gift> gifts) {
        int count = 0;
        for (Gift gift : gifts) {
            for (CartItem cartItem : gift.getAvailableItems()) {
                if (cartItem.isSelected()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Also paints and fills the price rows. The address line is written only when street, state
     * and number are all non-empty; otherwise the view keeps its previous text, such as the sales
     * channel address.
     */
    protected void showAddress(Cart cart) {
        String postal = "";
        String neighborhood = "";

        // Postal code and neighborhood default to empty strings, so format_address always receives
        // seven arguments even when parts are missing.
        if (cart.getShipping().getSelectedAddress() != null && !TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getPostalCode())) {
            postal = getResources().getString(R.string.format_postal, cart.getShipping().getSelectedAddress().getPostalCode());
        }
        if (cart.getShipping().getSelectedAddress() != null && !TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getNeighborhood())) {
            neighborhood = cart.getShipping().getSelectedAddress().getNeighborhood();
        }

        if (cart.getShipping().getSelectedAddress() != null &&
            !TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getStreet()) &&
            !TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getState()) &&
            !TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getNumber())) {

            String complement = "";
            if (!TextUtils.isEmpty(cart.getShipping().getSelectedAddress().getComplement())) {
                complement = cart.getShipping().getSelectedAddress().getComplement();
            }

            deliveryAddress.setText(getResources().getString(R.string.format_address,
                    cart.getShipping().getSelectedAddress().getStreet(),
                    cart.getShipping().getSelectedAddress().getNumber(),
                    complement,
                    neighborhood,
                    cart.getShipping().getSelectedAddress().getCity(),
                    cart.getShipping().getSelectedAddress().getState(),
                    postal));

        }

        // The per-seller freight list is rebuilt on every call, using the sellers computed at the
        // start of createScreen.
        deliveryFreightView.setAdapter(new CheckoutResumeFreightBySellerAdapter(sellers));

        deliveryPrice.setTextColor(StoreTheme.getInstance().getMibevelTheme().getPriceLabelColor().getFormattedColor());
        subtotalPrice.setTextColor(StoreTheme.getInstance().getMibevelTheme().getPriceLabelColor().getFormattedColor());
        discountPrice.setTextColor(StoreTheme.getInstance().getMibevelTheme().getPriceLabelColor().getFormattedColor());
        taxPrice.setTextColor(StoreTheme.getInstance().getMibevelTheme().getPriceLabelColor().getFormattedColor());
        interestText.setTextColor(StoreTheme.getInstance().getMibevelTheme().getPriceLabelColor().getFormattedColor());

        deliveryPrice.setText(PriceFormatter.format(cart.getTotalShipping()));
        subtotalPrice.setText(PriceFormatter.format(cart.getTotalOfProducts()));
        // The discount always goes through discount_formatter_price, which wraps the formatted
        // amount in the resource's own format.
        discountPrice.setText(getString(R.string.discount_formatter_price, PriceFormatter.format(cart.getDiscount())));

        // The tax row is shown for any non-zero tax, negative values included, and is hidden only
        // at exactly zero.
        if (cart.getTax() != 0) {
            taxContainer.setVisibility(View.VISIBLE);
            taxPrice.setText(PriceFormatter.format(cart.getTax()));
        } else {
            taxContainer.setVisibility(View.GONE);
        }

    }

    private void showCoupon(Cart cart) {
        // A resource flag can turn the coupon widget off; the widget is then left unconfigured.
        if (getContext().getResources().getBoolean(R.bool.MIBEVEL_DISABLE_COUPON_IN_CHECKOUT))
            return;

        // The widget calls back with the code. The lambdas return null because they stand in for
        // Kotlin functions that return Unit.
        mibevelCoupon.config(
                cart,
                code -> {
                    applyCoupon(code);
                    return null;
                },
                code -> {
                    removeCoupon(code);
                    return null;
                });
    }

    /**
     * Shows the loading dialog for the duration of the call; addCouponReturn dismisses it on
     * success and on error.
     */
    public void applyCoupon(String code) {
        showLoadingDialog();
        Coupon coupon = new Coupon();
        coupon.setCartId(cartManager.getCartId());
        coupon.setCode(code);
        CartService.getInstance().addCoupon(coupon, addCouponReturn);
    }

    /**
     * Removal shares addCouponReturn with adding, so both paths save the cart and redraw the
     * screen in the same way.
     */
    public void removeCoupon(String code) {
        showLoadingDialog();
        Coupon coupon = new Coupon();
        coupon.setCartId(cartManager.getCartId());
        coupon.setCode(code);
        CartService.getInstance().removeCoupon(coupon, addCouponReturn);
    }

    private void showProducts(Cart cart) {
        // Example: a cart with items from two sellers gives two groups, so the grouped adapter is
        // used. Zero groups also take the grouped branch.
        if (sellers.size() == 1) {
            productList.setAdapter(createProductAdapter(cart));
        } else {
            productList.setAdapter(createProductBySellerAdapter(cart, sellers));
        }
    }

    private void showTotal(Cart cart) {

        // The footer is reused here without its installment and tax rows, since the tax row above
        // shows tax instead.
        totalPrice.setText(PriceFormatter.format(cart.getTotal()));
        footer.setCart(cart);
        footer.hideInstallment();
        footer.hideTax();

    }

    /**
     * Fills the payment adapter in this order: main option, then the option paid by a special gift
     * card, then the gift cards that are not cashback. The adapter is cleared only when a main
     * option exists. The result is also stored in payment, which clickFinish reads.
     */
    private void showPayment(Cart cart) {

        payment = getPaymentManager().getSelectedPaymentOption(cart);
        PaymentOptionViewModel paymentSpecialCard = getPaymentManager().getSelectedPaymentOptionBySpecialGiftCard(cart);

        if (payment != null) {
            paymentAdapter.clear();
            paymentAdapter.addPayment(payment);
        }

        if(paymentSpecialCard != null) {
            paymentAdapter.addPayment(paymentSpecialCard);
        }

        List<GiftCard> payments = getGiftCards(cart);

        if (payments.size() > 0) {
            paymentAdapter.addGiftCards(payments);
        }


    }

    /**
     * Returns the provider string from the cashback JSON config, or an empty string when that
     * config is missing.
     */
    private String getValidateCashback() {
        final JsonObject cashback = StoreConfig.getJson(ConfigurationEnum.cashback);
        String provider = "";

        if (cashback != null) {
           provider = cashback.get("provider").getAsString() == null ?  "" : cashback.get("provider").getAsString();
        }

        return provider;
    }

    /**
     * Keeps every gift card whose provider differs from the cashback provider; the cashback card
     * itself is shown separately by showCashbackValue.
     */
    private List<GiftCard> getGiftCards(Cart cart) {

        final String validateCashback = getValidateCashback();

        final List<GiftCard> giftCardsStore = cart.getPayment().getGiftCards();
        final List<GiftCard> giftCardsReturn = new ArrayList<>();

        for (GiftCard card : giftCardsStore) {
            if (!card.getProvider().equals(validateCashback)) {
                giftCardsReturn.add(card);
            }
        }
        return giftCardsReturn;
    }

    private CheckoutPaymentManager getPaymentManager() {
        return CheckoutPaymentManager.Companion.getInstance();
    }

    /**
     * Final step after an order is placed. A null cart finishes the bar and shows a toast.
     * Otherwise the reloaded cart is saved, and once the bar is full its messages are toasted and
     * PlaceOrderViewActivity opens with the serialized order.
     */
    public void getCartReturn(Cart cart) {
        if (cart == null) {
            finalizeFinishButtonAnimation(new Function0() {
                @Override
                public Object invoke() {
                    return null;
                }
            });
            Toast.makeText(getContext(), R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
            return;
        }

        cartManager.saveCart(cart);

        finalizeFinishButtonAnimation(new Function0() {
            @Override
            public Object invoke() {

                if (getActivity() instanceof MibevelToastInterface) {
                    if (cart.getMessages() != null && cart.getMessages().size() > 0) {
                        ((MibevelToastInterface) getActivity()).showToast(cart.getMessages());
                    }
                }

                doWhenHaveContext(new Function1<Context, Unit>() {
                    @Override
                    public Unit invoke(Context context) {
                        final Intent intent = new Intent(context, PlaceOrderViewActivity.class);
                        intent.putExtra(PlaceOrderViewActivity.Companion.getORDER(), jsonOrder);
                        // CLEAR_TOP, together with finishing the host activity, takes the checkout
                        // activity away once the order screen opens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loadingRequest = false;
                        startActivity(intent);
                        getActivity().finish();

                        return null;
                    }
                });

                return null;
            }
        });
    }

    /**
     * Shared result handler for adding and removing an employee: it saves the returned cart,
     * passes its messages to CartConsumeMessages and redraws every section.
     */
    final CartCallback.CartReturn cartEmployeeReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart cart) {
            dismissLoadingDialog();
            cartManager.saveCart(cart);
            new CartConsumeMessages(((MibevelBaseActivity) requireActivity()), cart);
            createScreen(cart);
        }

        @Override
        public void returnError(MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    /**
     * Does nothing when no employee is linked; otherwise the current employee is sent back with
     * the cart id so the server can remove it.
     */
    private void onRemoveEmployeeClick() {

        final Employee employee = cartManager.getCart().getEmployee();

        if (employee == null) {
            return;
        }

        showLoadingDialog();
        employee.setCartId(cartManager.getCartId());
        CartService.getInstance().removeEmployee(employee, cartEmployeeReturn);
    }

    /**
     * Ignores an empty code. On success the analytics event is sent first, then the branch depends
     * on whether the cart came back with messages.
     */
    private void addEmployeeClick(String code) {
        if (code.isEmpty()) {
            return;
        }

        final Employee employee = new Employee();
        employee.setCartId(cartManager.getCartId());
        employee.setCode(code);
        showLoadingDialog();
        CartService.getInstance().addEmployee(employee, new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(Cart cart) {
                ExternalApis.INSTANCE.addEmployee(code);
                // When the cart carries messages, only the first one is shown as an error. It is
                // removed from the cart before the dialog opens, and the screen is not redrawn in
                // this branch. Closing the dialog puts the focus back on the code field with the
                // keyboard open.
                if (cart.getMessages() != null && cart.getMessages().size() > 0) {
                    dismissLoadingDialog();
                    cartManager.saveCart(cart);
                    final MibevelError mibevelError = cart.getMessages().get(0);
                    final MibevelDialog mibevelDialog = new MibevelDialog(CheckoutResumeFragment.this.getContext(), MibevelDialog.Type.ERROR);
                    mibevelDialog.setTitle(mibevelError.getMessage());
                    mibevelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            employeeCode.requestFocus();
                            KeyboardHelper.show(CheckoutResumeFragment.this.getContext(), employeeCode);
                        }
                    });
                    cart.getMessages().remove(0);
                    mibevelDialog.show();
                } else {
                    cartEmployeeReturn.returnSuccess(cart);
                }
            }

            @Override
            public void returnError(MibevelError error) {
                cartEmployeeReturn.returnError(error);
            }
        });
    }

    /**
     * Handles the cart reload that follows a successful order. An error logs the stack trace to
     * Crashlytics, resets the button and shows an error dialog whose OK closes the activity.
     */
    CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart cart) {
            getCartReturn(cart);
        }

        @Override
        public void returnError(MibevelError error) {
            firebaseCrashlytics.log(FormatLog.format(error, StackTraceSingleton.getInstance().getStackTrace()));
            resetFinishButtonAnimation();
            dismissLoadingDialog();
            showErrorDialog(error);
        }
    };

    CartCallback.CartReturn addCouponReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart cart) {
            addCouponReturn(cart);
        }

        @Override
        public void returnError(MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    /**
     * Saves the cart and redraws. When the coupon grants a gift, a gift dialog also opens, and
     * closing it redraws again from the repository cart, which may have changed by then. The first
     * cart message, if it has text, is shown as an error dialog.
     */
    public void addCouponReturn(Cart cart) {
        dismissLoadingDialog();
        if (cart != null) {
            cartManager.saveCart(cart);

            Gift gift = CartCouponHelper.getGiftByCoupon(cart);

            if (gift != null) {
                GiftDialogBuilder.INSTANCE.open(getContext(), Collections.singletonList(gift), true,
                        new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                createScreen(CartRepository.Companion.getInstance().getCart());
                                return null;
                            }
                        });
            }

            // Passes the cart messages to CartConsumeMessages before the first message is also
            // shown in a dialog below.
            new CartConsumeMessages(this, cart);

            createScreen(cart);
            if (cart.getMessages() != null && cart.getMessages().size() > 0) {
                if (cart.getMessages().get(0).getMessage() != null) {
                    MibevelDialog dialog =
                            new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
                    dialog.setTitle(R.string.title_oops);
                    dialog.setDescription(cart.getMessages().get(0).getMessage());
                    dialog.show();
                }
            }
        }
    }

    /**
     * Errors are moved onto the UI thread because they touch views. Code 304 shows the bank slip
     * alert with the date of the first freight that holds a delivery window, code -1002 is a
     * reCAPTCHA failure, and any other code is logged and shown.
     */
    CartCallback.OrderReturn placeOrderReturn = new CartCallback.OrderReturn() {
        @Override
        public void returnSuccess(Order order) {
            placeOrderReturn(order);
        }

        @Override
        public void returnError(final MibevelError mibevelError) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetFinishButtonAnimation();
                    dismissLoadingDialog();

                    if (mibevelError.getCode() == 304) {

                        String delivery = null;
                        // Keeps the start date of the first available freight that has a selected
                        // delivery window; later freights are skipped once a date is found.
                        for (Freight freight : cartManager.getCart().getShipping().getAvailableFreights()) {
                            if (delivery == null && freight.getSelectedDeliveryWindows() != null) delivery = freight.getSelectedDeliveryWindows().getStartDate();
                        }
                        String deliveryDate = "";

                        if (!TextUtils.isEmpty(delivery)) {
                            Date date = DateFormatter.parse(delivery);
                            // Only the date part is shown; when no freight has a window the dialog
                            // receives an empty date.
                            deliveryDate = DateFormatter.format(getContext(), date, DateFormatter.Type.DATE_ONLY);
                        }

                        new BankSlipAlertDialog(getContext(), mibevelError.getMessage(), deliveryDate, checkoutListener).show();

                    } else if (mibevelError.getCode() == -1002) {
                        recaptchaError();
                    } else {
                        firebaseCrashlytics.log(FormatLog.format(mibevelError, StackTraceSingleton.getInstance().getStackTrace()));
                        showErrorDialog(mibevelError);
                    }
                }
            });
        }
    };

    /**
     * Handles three outcomes: no usable order gives a generic error, a "Fail" status (in any case)
     * with a cart lets the user retry, and anything else counts as placed. A placed order either
     * goes to transparent checkout or clears the cart and reloads it.
     */
    public void placeOrderReturn(Order order) {
        finish.setEnabled(true);

        if (order == null || order.getStatus() == null) {
            resetFinishButtonAnimation();
            showErrorDialog(new MibevelError(-1));
            return;
        }

        // A failed order comes back with the server's updated cart, so it is saved and drawn again
        // and the button is reset for another attempt. A "Fail" status without a cart does not
        // enter this branch.
        if (order.getStatus().equalsIgnoreCase("Fail") && order.getCart() != null) {
            resetFinishButtonAnimation();

            cartManager.saveCart(order.getCart());

            if (order.getCart().getMessages() != null && order.getCart().getMessages().size() > 0 &&
                    !TextUtils.isEmpty(order.getCart().getMessages().get(0).getMessage())) {

                MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
                dialog.setTitle(R.string.title_oops);
                dialog.setDescription(order.getCart().getMessages().get(0).getMessage());
                dialog.show();
            }
            createScreen(order.getCart());
            return;
        }

        if (hasTransparentCheckout(order)) {
            processTransparentCheckout(order);
        } else {

            CartRepository.Companion.getInstance().clearCart();
            // The cart is cleared and reloaded before leaving; on success, cartReturn passes the
            // new cart to getCartReturn, which starts the order screen.
            CartRepository.Companion.getInstance().forceGetCart(new CartAutoClientHelper(new ServiceObserver<Cart>(Cart.class) {
                @Override
                public void onSuccess(Cart cart) {
                    if (sellerWhiteLabel.hasSellerWhiteLabel()) { setSellerWhiteLabel(); }

                    ExternalApis.INSTANCE.sendAddAddress(cart.getShipping().getAvailableAddresses());

                    cartReturn.returnSuccess(cart);
                }

                @Override
                public void onError(MibevelError error) {
                    cartReturn.returnError(error);
                    firebaseCrashlytics.log(FormatLog.format(error, StackTraceSingleton.getInstance().getStackTrace()));
                }
            }));

            // Assigned right after the reload is requested; getCartReturn reads it when the
            // reload's success path completes the progress bar.
            jsonOrder = new Gson().toJson(order);
        }
    }

    /**
     * Sends the white-label postal code and store as a sales channel header. The result is
     * ignored, and any exception is only logged, so the order flow goes on either way.
     */
    private void setSellerWhiteLabel() {
        // Ativar o sellerWhiteLabel
        try {
            sellerWhiteLabel.setHeaderSalesChannel(
                    MibevelServiceConfig.getWhiteLabelSelectedPostalCode(),
                    sellerWhiteLabel.getSellerWhiteLabelStore(),
                    new ServiceObserver<ResponseMessageSwlModel>(ResponseMessageSwlModel.class) {
                        @Override
                        public void onSuccess(ResponseMessageSwlModel result) {
                            // no action required;
                        }

                        @Override
                        public void onError(MibevelError error) {
                            // no action required;
                        }
                    });
        } catch (Exception exception) {
            // no action required;
            Log.i("Error set swl", "error:" + exception.toString());
        }
    }

    /**
     * A missing transparent checkout block, or a type of 0, keeps the normal flow of reloading the
     * cart and opening the order screen.
     */
    private boolean hasTransparentCheckout(Order order) {
        return order.getTransparentCheckout() != null && order.getTransparentCheckout().getType() != 0;
    }

    private void processTransparentCheckout(Order order) {
        // Only types 1 to 4 lead to a URL checkout; any other non-zero type takes no action in
        // this switch.
        switch (order.getTransparentCheckout().getType()) {
            case 1:
            case 2:
            case 3:
            case 4:
                startTransparentUrlCheckout(order);
                break;
        }
    }

    /**
     * Clears and reloads the cart, then restarts at the splash module. The order's URL is passed
     * as data when present; a null or empty URL restarts without data. A reload error resets the
     * button and shows the error.
     */
    private void startTransparentUrlCheckout(Order order) {
        CartRepository.Companion.getInstance().clearCart();
        CartRepository.Companion.getInstance().forceGetCart(new CartAutoClientHelper(new ServiceObserver<Cart>(Cart.class) {
            @Override
            public void onSuccess(Cart cart) {
                ExternalApis.INSTANCE.sendAddAddress(cart.getShipping().getAvailableAddresses());

                final String url = order.getTransparentCheckout().getUrl();
                if (url == null || url.isEmpty()) {
                    RedirectController.redirect(getContext(), ModuleName.SPLASH_SCREEN);
                } else {
                    RedirectController.redirect(getContext(), ModuleName.SPLASH_SCREEN, Uri.parse(url));
                }
            }

            @Override
            public void onError(MibevelError error) {
                resetFinishButtonAnimation();
                dismissLoadingDialog();
                showError(error);
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result for BLOCKED_USER_RESULT redraws, using the repository cart; any
        // other request code is only logged.
        if (requestCode == BLOCKED_USER_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                final Cart cart = CartRepository.Companion.getInstance().getCart();

                if (cart != null) {
                    createScreen(cart);
                }
            }
        } else {
            Log.i("retorno mercadopago", "outro request");
            //outro request code
        }
    }

    /**
     * Shows a generic error, then leaves the finish button disabled and dimmed to 40 percent
     * opacity, so the order cannot be sent again from this screen.
     */
    private void recaptchaError() {
        showError(new MibevelError(-1));
        finish.setEnabled(false);
        finish.setAlpha(0.4f);
    }

    /**
     * Each field is encrypted with the same key, decoded from Base64, and the IV of the current
     * card; the output string is what is stored on the copied card.
     */
    private String encriptDataCard(String plainText, byte[] iv) {
        return EncryptionUtils.Companion.encrypt(
                EncryptionUtils.Companion.getSecretKeyFromBase64(getSecretKey()),
                iv,
                plainText
        );
    }

    private byte[] getIv() {
        return EncryptionUtils.Companion.getIv();
    }

    /**
     * Lazily reads and caches the key resource, so the first call needs the fragment to be
     * attached to a context.
     */
    private String getSecretKey() {
        if (SECRET_KEY == null) {
            initSecretKey();
        }
        return SECRET_KEY;
    }

    private void initSecretKey() {
        if (SECRET_KEY == null) {
            SECRET_KEY = getContext().getString(R.string.MIBEVEL_SECRET_KEY);
        }
    }

    /**
     * Shows the error's message, or the generic message when it has none. Pressing OK finishes the
     * host activity, so every error shown here ends the checkout screen.
     */
    public void showErrorDialog(MibevelError error) {
        final MibevelDialog mibevelDialog = new MibevelDialog(requireContext(), MibevelDialog.Type.ERROR);

        mibevelDialog.setTitle(R.string.label_attention);
        mibevelDialog.setDescription(
                error.getMessage() != null ? error.getMessage() : getString(R.string.error_message_unexpected)
        );

        mibevelDialog.setOnOkClickListener(view -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        mibevelDialog.show();
    }

}
