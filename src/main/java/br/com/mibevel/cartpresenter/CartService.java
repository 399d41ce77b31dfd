/*
 * Wraps the backend cart endpoints. Each public method appends a fixed path to the singleton's
 * baseUrl, turns its argument into JSON with Gson and sends it through Service.post, or through
 * Service.get for reads without a body. On success it parses the response into a model and passes
 * it to the matching CartCallback interface; on error it passes the MibevelError on unchanged.
 * Results arrive only through these callbacks, never as return values. The only shared state is
 * the lazily created instance and its baseUrl. placeOrder may first fetch a recaptcha token and
 * attach it to the order before posting.
 */
package br.com.mibevel.cartpresenter;

import br.com.mibevel.cartpresenter.utils.recaptcha.RecaptchaService;
import br.com.mibevel.cartpresenter.utils.recaptcha.RecaptchaTokenCallback;
import br.com.mibevel.provider.model.AddClient;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.Coupon;
import br.com.mibevel.provider.model.CouponsOrderList;
import br.com.mibevel.provider.model.DigitalPaymentStatus;
import br.com.mibevel.provider.model.Employee;
import br.com.mibevel.provider.model.Freight;
import br.com.mibevel.provider.model.FreightSimulation;
import br.com.mibevel.provider.model.GiftRequest;
import br.com.mibevel.provider.model.MessageCheckout;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MultiFreightRequest;
import br.com.mibevel.provider.model.Offering;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.PaymentMethod;
import br.com.mibevel.provider.model.PaymentRequest;
import br.com.mibevel.provider.model.PlaceOrder;
import br.com.mibevel.provider.model.RequestCardRemove;
import br.com.mibevel.provider.model.State;
import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.provider.model.Webview;
import br.com.mibevel.provider.model.viewmodel.CheckoutTerms;
import br.com.mibevel.provider.type_adapter.PaymentMethodTypeAdapter;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Get the object through getInstance, which is what sets baseUrl. An instance made with the
 * implicit public constructor keeps baseUrl null, and string concatenation would then start every
 * URL with the text "null".
 */
public class CartService {
	private static CartService instance;
	private String baseUrl;

	private static RecaptchaService recaptchaService;


	///////////////////////////////////////////////////////////////////////////
	// Public
	///////////////////////////////////////////////////////////////////////////
	public static Gson getGsonToCartService(){
		// Builds a fresh Gson on every call, so each request owns its instance. The registered
		// TypeAdapter handles PaymentMethod both when writing request bodies and when reading
		// responses. Pretty printing only changes the layout of the outgoing JSON.
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(PaymentMethod.class, new PaymentMethodTypeAdapter());
		builder.setPrettyPrinting();
		return builder.create();
	}

	///////////////////////////////////////////////////////////////////////////
	// Singleton
	///////////////////////////////////////////////////////////////////////////
	public static CartService getInstance() {
		// Lazy creation without locking. baseUrl is read from MibevelServiceConfig only on the
		// first call, so a later change to the configured URL does not reach this instance.
		if (instance == null) {
			instance = new CartService();
			instance.baseUrl = MibevelServiceConfig.getUrl();
		}
		return instance;
	}

	/**
	 * Posts the whole list as one JSON array. The Gson captured by the anonymous callback is the
	 * same one that wrote the body, so the returned Cart is parsed with the PaymentMethod adapter
	 * too.
	 */
	public void addProduct(List<CartItem> list, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/product/add";
		Gson gson = getGsonToCartService();
		// Both callback branches only translate. Errors reach the caller's CartReturn as received,
		// and on success the JSON is mapped to a Cart before it is handed over.
		Service.post(url, gson.toJson(list), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}


	public void addGift() {

	}


	/**
	 * Same request and response shape as addProduct, but the body is a JSON array of GiftRequest
	 * objects sent to the gifts endpoint.
	 */
	public void addGifts(List<GiftRequest> list, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/gifts/add";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(list), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * Despite the parameter name, a single ClientAddress object is written, so the body is a JSON
	 * object, not an array.
	 */
	public void addAddress(ClientAddress list, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/address/add";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(list), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * Sends one AddClient object and answers with the cart as the server returns it after the
	 * change.
	 */
	public void addClient(AddClient list, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/client/add";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(list), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * The only cart mutation here whose response is not a Cart. It is parsed into MessageCheckout
	 * and delivered through CheckoutTermsReturn instead.
	 */
	public void addCheckout(CheckoutTerms list, CartCallback.CheckoutTermsReturn callback) {
		String url = baseUrl + "/cart/savecheckoutterms";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(list), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				MessageCheckout result = gson.fromJson(json, MessageCheckout.class);
				callback.returnSuccess(result);
			}
		});
	}



	/**
	 * addCoupon and removeCoupon send the same Coupon body and differ only in the path segment,
	 * add or remove.
	 */
	public void addCoupon(Coupon coupon, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/coupon/add";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(coupon), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	public void removeCoupon(Coupon coupon, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/coupon/remove";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(coupon), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	public void addOffering(Offering offering, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/offering/add";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(offering), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * Writes a single Freight. addMultiFreight below follows the same flow with a
	 * MultiFreightRequest and its own endpoint.
	 */
	@Deprecated
	public void addFreight(Freight freight, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/freight/add";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(freight), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	public void addMultiFreight(MultiFreightRequest freight, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/multfreight/add";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(freight), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * Reading the cart is a POST whose body is the caller's Cart serialized in full. The Cart
	 * passed to the callback is a new object parsed from the response, not the argument.
	 */
	public void getCart(Cart cart, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/get";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(cart), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * Removes items by posting the CartItem list. The server decides which entries match, and the
	 * updated cart comes back.
	 */
	public void deleteProducts(List<CartItem> list, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/product/remove";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(list), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * Same body format as addProduct and deleteProducts. Only the endpoint changes, so the list
	 * contents decide what each call means.
	 */
	public void updateProduct(List<CartItem> list, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/product/update";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(list), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * Counterpart of addOffering: the same Offering body goes to the remove path.
	 */
	public void removeOffering(Offering offering, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/offering/remove";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(offering), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * The whole Cart is posted as the body, and the resulting cart is parsed from the response.
	 */
	public void removeClient(Cart cart, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/client/remove";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(cart), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * The response body is not read. RemoveCreditCardReturn.returnSuccess takes no arguments, so
	 * callers learn only that the request succeeded.
	 */
	public void removeCreditCard(RequestCardRemove requestCardRemove, CartCallback.RemoveCreditCardReturn callback) {
		String url = baseUrl + "/cart/credit-card/remove";
		Gson gson = getGsonToCartService();

		Service.post(url, gson.toJson(requestCardRemove), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				callback.returnSuccess();
			}
		});
	}

	/**
	 * Posts the PaymentRequest and returns the cart as updated by the server.
	 */
	public void setPayment(PaymentRequest paymentRequest, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/payment/set";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(paymentRequest), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * When RecaptchaService.hasEnabled() is true, no request is sent until the token arrives
	 * through the executor. If that fails, the callback gets a MibevelError with code -1002 and
	 * the order endpoint is never called. When recaptcha is off, the order is posted at once
	 * without a token.
	 */
	public void placeOrder(PlaceOrder placeOrder, CartCallback.OrderReturn callback, Executor executor) {

		//Verificar se o recaptcha está habilitado
		if (RecaptchaService.hasEnabled()) {
			RecaptchaService.executeAction(executor, new RecaptchaTokenCallback() {
				@Override
				public void onSuccess(String tokenResult) {

					// The token is written into the caller's PlaceOrder object itself. It must be
					// set before fetchPlaceOrder, because serialization happens inside that call.
					placeOrder.setRecaptchaToken(tokenResult);
					fetchPlaceOrder(placeOrder, callback);
				}

				@Override
				public void onFailure() {
					final MibevelError error = new MibevelError(-1002);
					callback.returnError(error);
				}
			});
		} else {
			fetchPlaceOrder(placeOrder, callback);
		}

	}

	/**
	 * Uses a plain new Gson() rather than getGsonToCartService, so PaymentMethod fields here use
	 * Gson's default reflection mapping in both directions. The response becomes an Order.
	 */
	private void fetchPlaceOrder(PlaceOrder placeOrder, CartCallback.OrderReturn callback) {
		String url = baseUrl + "/cart/placeorder";
		final Gson gson = new Gson();
		Service.post(url, gson.toJson(placeOrder), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Order result = gson.fromJson(json, Order.class);
				callback.returnSuccess(result);
			}
		});
	}


	/**
	 * Also uses a default Gson: the Order is posted, and the server's answer is parsed into a new
	 * Order.
	 */
	public void generateBankSlip(Order order, CartCallback.OrderReturn callback) {
		String url = baseUrl + "/cart/generatebankslip";
		final Gson gson = new Gson();
		Service.post(url, gson.toJson(order), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Order result = gson.fromJson(json, Order.class);
				callback.returnSuccess(result);
			}
		});
	}


	/**
	 * The response is a JSON array of freight options, not a cart, so it is delivered as a list
	 * through FreightsReturn.
	 */
	public void simulateFreight(FreightSimulation freightSimulation, CartCallback.FreightsReturn callback) {
		String url = baseUrl + "/cart/freight/simulation";
		final Gson gson = new Gson();
		Service.post(url, gson.toJson(freightSimulation),new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				// A TypeToken is needed because generic types are erased at runtime. Parsing with
				// List.class alone would give Gson's map objects as elements instead of Freight
				// instances.
				Type freightslistType = new TypeToken<ArrayList<Freight>>(){}.getType();
				List<Freight> result = gson.fromJson(json, freightslistType);
				callback.returnSuccess(result);
			}
		});
	}


	/**
	 * Plain GET with no body. The response is mapped to a Webview.
	 */
	public void getWebview(CartCallback.WebviewReturn callback) {
		String url = baseUrl + "/cart/webview";
		final Gson gson = new Gson();
		Service.get(url, new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Webview result = gson.fromJson(json, Webview.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * GET to a path under /api rather than /cart. The response is one CouponsOrderList object.
	 */
	public void getCoupons(String personId, CartCallback.CouponsOrderListReturn callback) {
		String url = baseUrl + "/api/coupons";
		final Gson gson = new Gson();
		Service.get(url, new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				CouponsOrderList result = gson.fromJson(json, CouponsOrderList.class);
				callback.returnSuccess(result);
			}
		});
	}


	/**
	 * Posts the State and parses the answer as a JSON array of StoreLocation, using the same
	 * TypeToken technique as simulateFreight.
	 */
	public void getStores(State state, CartCallback.StoreLocationsReturn callback) {
		String url = baseUrl + "/cart/getstores";
		final Gson gson = new Gson();
		Service.post(url,  gson.toJson(state), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Type freightslistType = new TypeToken<ArrayList<StoreLocation>>(){}.getType();
				List<StoreLocation> result = gson.fromJson(json, freightslistType);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * Calls the two-argument Service.post overload, so no JSON body is built here. Like getCart,
	 * it targets /cart/get and parses the response as a Cart.
	 */
	public void loginTeleSales(String cpf, String password, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/get";
		Gson gson = getGsonToCartService();
		Service.post(url, new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * Same request as loginTeleSales: the two-argument post to /cart/get, with the reply read as a
	 * Cart.
	 */
	public void setUtmTeleSales(String cpf, String passwordTol, String password, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/get";
		Gson gson = getGsonToCartService();
		Service.post(url, new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * addEmployee and removeEmployee post the same Employee body to add and remove paths. Both
	 * return the updated cart.
	 */
	public void addEmployee(Employee employee, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/employee/add";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(employee), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	public void removeEmployee(Employee employee, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/employee/remove";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(employee), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * Same path, body and parsing as getCart, so both methods send identical requests for the same
	 * Cart argument.
	 */
	public void getClient(Cart cart, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/get";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(cart), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}




	/**
	 * Posts only the nested Cart.CustomData, not the whole cart. The path segment is capitalized
	 * and must be sent exactly as written.
	 */
	public void setCustomData(Cart.CustomData customData, CartCallback.CartReturn callback) {
		String url = baseUrl + "/cart/CustomData";
		Gson gson = getGsonToCartService();
		Service.post(url, gson.toJson(customData), new ServiceCallback() {
			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}

			@Override
			public void returnSuccess(String json) {
				Cart result = gson.fromJson(json, Cart.class);
				callback.returnSuccess(result);
			}
		});
	}

	/**
	 * paymentTypeId is unboxed with intValue, so a null value throws NullPointerException before
	 * any request is made. The arguments are joined into the path as given. For example, type 21
	 * with paymentId "p", orderId "o" and accessKey1 null gives baseUrl +
	 * "/cart/payment/pixstatus/p/o", and accessKey1 "k" adds "/k". Any other type, such as 5 with
	 * statusId "s", gives "/cart/payment/status/s" and ignores paymentId, orderId and accessKey1.
	 */
	public void returnDigitalPaymentStatus(String paymentId, String orderId, CartCallback.CartDigitalPaymentStatusReturn callback, String accessKey1, Integer paymentTypeId, String statusId){
		String url;
		// 21: pagamento via Pix
		if(paymentTypeId.intValue() == 21) {
			url = baseUrl + "/cart/payment/pixstatus/" + paymentId + "/" + orderId;
			if(accessKey1!=null){
				url += "/" + accessKey1;
			}
		}else{
			url = baseUrl + "/cart/payment/status/" + statusId;
		}
		// This is a GET, so the URL built above is all the server receives.
		Service.get(url, new ServiceCallback() {
			@Override
			public void returnSuccess(String json) {
				// A Gson is built per response with getGsonToCartService, so any PaymentMethod in
				// the status payload goes through the custom adapter.
				DigitalPaymentStatus digitalPaymentStatus = getGsonToCartService().fromJson(json, DigitalPaymentStatus.class);
				callback.returnSuccess(digitalPaymentStatus);
			}

			@Override
			public void returnError(MibevelError message) {
				callback.returnError(message);
			}
		});

	}

}
