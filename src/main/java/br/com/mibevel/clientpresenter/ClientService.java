/*
 * Client-side gateway to the backend's customer endpoints: login and PIN flows, profile, addresses
 * and address lookup, orders, and e-mail checks. Each method serialises its request with the
 * shared Gson, sends it through Service.post or Service.get to baseUrl plus a fixed path, and
 * translates the generic ServiceCallback into a typed answer. Most methods deserialise the JSON
 * into a model for a ClientCallback interface. Methods taking a ServiceObserver pass the raw
 * response string instead. getInstance must run before any call so that baseUrl is set.
 */
package br.com.mibevel.clientpresenter;

import android.content.Context;
import android.net.Uri;

import br.com.mibevel.provider.model.AddRegisterClientSalesChannel;
import br.com.mibevel.provider.model.AddressPredictions;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.ClientMapper;
import br.com.mibevel.provider.model.ClientToken;
import br.com.mibevel.provider.model.ConsultEmail;
import br.com.mibevel.provider.model.DTOAddDeviceEmails;
import br.com.mibevel.provider.model.DTOGetOrders;
import br.com.mibevel.provider.model.DataContainerForeignAddress;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.PlaceDetails;
import br.com.mibevel.provider.model.ProvincesAddress;
import br.com.mibevel.provider.model.RegisterClientBody;
import br.com.mibevel.provider.model.ResetPassword;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClientService {

    private static ClientService instance;

    private String baseUrl;

    /**
     * One Gson instance is shared by every request and response in this service. This is safe
     * because Gson instances are thread-safe.
     */
    final Gson gson = new Gson();

    /**
     * Lazy and unsynchronized. baseUrl is read from MibevelServiceConfig only on first access and
     * then kept.
     */
    public static ClientService getInstance() {
        if (instance == null) {
            instance = new ClientService();
            instance.baseUrl = MibevelServiceConfig.getUrl();
        }
        return instance;
    }

    /**
     * Delegates to the no-argument getInstance, so both overloads return the same instance and
     * base URL.
     */
    public static ClientService getInstance(Context applicationContext) {
        return getInstance();
    }


    /**
     * Posts the login body and expects ClientData. An empty body makes Gson return null, which is
     * reported as MibevelError(-3) instead of a success with null.
     */
    public void userLogin(LoginBody body, final ClientCallback.ClientReturn callback) {
        Service.post(baseUrl + "/auth/login", gson.toJson(body), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                ClientData data = gson.fromJson(response, ClientData.class);

                if (data != null) {
                    callback.returnSuccess(data);
                } else {
                    callback.returnError(new MibevelError(-3));
                }
            }
        });
    }

    /**
     * Uses the same request body as userLogin on a different path. It has no null check, so an
     * empty response reaches returnSuccess as null.
     */
    public void validateClient(LoginBody body, final ClientCallback.ClientReturn callback) {
        Service.post(baseUrl + "/auth/ValidateClient", gson.toJson(body), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                ClientData data = gson.fromJson(response, ClientData.class);
                callback.returnSuccess(data);
            }
        });
    }

    /**
     * Posts the whole ClientData as the request. A null parse result maps to MibevelError(-3), as
     * in userLogin.
     */
    public void getClient(ClientData user, final ClientCallback.ClientReturn callback) {
        Service.post(baseUrl + "/client/get", gson.toJson(user), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                ClientData data = gson.fromJson(response, ClientData.class);
                if (data != null) {
                    callback.returnSuccess(data);
                } else {
                    callback.returnError(new MibevelError(-3));
                }
            }
        });
    }

    /**
     * The response is parsed as ClientData; an empty body is passed on as null.
     */
    public void registerNewClient(RegisterClientBody user, final ClientCallback.ClientReturn callback) {
        Service.post(baseUrl + "/client/new", gson.toJson(user), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                ClientData data = gson.fromJson(response, ClientData.class);
                callback.returnSuccess(data);
            }
        });
    }

    /**
     * Posts the mapper to the CL data-entity documents path and reads the answer as ClientData.
     * Fields the response lacks stay at their Java defaults.
     */
    public void registerNewClientByConsultEmail(ClientMapper mapper, final ClientCallback.ClientReturn callback) {
        Service.post(baseUrl + "/dataentities/CL/documents/", gson.toJson(mapper), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                ClientData data = gson.fromJson(response, ClientData.class);
                callback.returnSuccess(data);
            }
        });
    }

    /**
     * Shares RegisterClientBody with registerNewClient but targets the update path. The response
     * is again parsed as ClientData.
     */
    public void updateClientData(RegisterClientBody user, final ClientCallback.ClientReturn callback) {
        Service.post(baseUrl + "/client/update", gson.toJson(user), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                ClientData data = gson.fromJson(response, ClientData.class);
                callback.returnSuccess(data);
            }
        });
    }

    /**
     * Looks up an address by postal code. The ClientAddress sent carries the code, and the parsed
     * ClientAddress returned is a different object from the argument.
     */
    public void getAddressFromCep(ClientAddress address, final ClientCallback.ClientAddressReturn callback) {
        Service.post(baseUrl + "/client/address/getbypostalcode", gson.toJson(address), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                // This local shadows the method parameter of the same name. The callback receives
                // the parsed server response, not the request object.
                ClientAddress address = gson.fromJson(response, ClientAddress.class);
                callback.returnSuccess(address);
            }
        });
    }

    /**
     * Takes no input; the whole province list comes back as one ProvincesAddress.
     */
    public void getProvinces(final ClientCallback.ClientAddressProvincesReturn callback) {
        Service.get(baseUrl + "/cart/address/ecuador-provinces/get", new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                ProvincesAddress address = gson.fromJson(response, ProvincesAddress.class);
                callback.returnSuccess(address);
            }
        });
    }

    /**
     * The text goes through Uri.encode before it joins the query. For example, "Av. Brasil 10"
     * becomes "Av.%20Brasil%2010", and '&' or '=' inside the text cannot start a new parameter.
     */
    public void getPredictions(final String address, final ClientCallback.ClientAddressPredictions callback) {
        Service.get(baseUrl + "/cart/address/place/autocomplete?input=" + Uri.encode(address), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                AddressPredictions theReturn = gson.fromJson(response, AddressPredictions.class);
                callback.returnSuccess(theReturn);
            }
        });
    }

    /**
     * placeId is encoded the same way as the autocomplete input, and the JSON is read as
     * PlaceDetails.
     */
    public void getPredictionDetails(final String placeId, final ClientCallback.ClientAddressPredictionsDetails callback) {
        Service.get(baseUrl + "/cart/address/place/details?place_id=" + Uri.encode(placeId), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                PlaceDetails theReturn = gson.fromJson(response, PlaceDetails.class);
                callback.returnSuccess(theReturn);
            }
        });
    }


    public void getForeignAddress(final String address, final ClientCallback.ClientForeignAddress callback) {
        // The address is URI-encoded before it is placed in the path, so a value containing '/'
        // or '?' cannot change the requested URL.
        Service.get(baseUrl + "/cart/postal-code/" + Uri.encode(address) + "/get", new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                // The response is parsed into a container type rather than a ClientAddress.
                DataContainerForeignAddress theReturn = gson.fromJson(response, DataContainerForeignAddress.class);
                callback.returnSuccess(theReturn);
            }
        });
    }

    /**
     * Same endpoint and body as the ClientCallback overload. Here the raw JSON string goes to the
     * observer without deserialisation, and errors arrive through onError.
     */
    public void getAddressFromCep(ClientAddress address, final ServiceObserver<ClientAddress> callback) {
        Service.post(baseUrl + "/client/address/getbypostalcode", gson.toJson(address), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.onError(error);
            }

            @Override
            public void returnSuccess(String response) {
                callback.returnSuccess(response);
            }
        });
    }

    /**
     * Creates an address and returns the server's copy parsed as ClientAddress. That copy may
     * carry fields the request did not.
     */
    public void registerNewAddress(ClientAddress address, final ClientCallback.ClientAddressReturn callback) {
        Service.post(baseUrl + "/client/address/new", gson.toJson(address), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                ClientAddress address = gson.fromJson(response, ClientAddress.class);
                callback.returnSuccess(address);
            }
        });
    }

    /**
     * Within this service, this is the only method that tolerates a null callback: with null, the
     * delete request is still sent and the outcome is dropped.
     */
    public void removeAddress(ClientAddress address, final ServiceObserver<String> callback) {
        Service.post(baseUrl + "/client/address/delete", gson.toJson(address), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                if (callback != null)
                    callback.onError(error);
            }

            @Override
            public void returnSuccess(String response) {
                if (callback != null)
                    callback.returnSuccess(response);
            }
        });
    }

    /**
     * A TypeToken keeps the element type. Without it, Gson would fill the list with generic maps
     * instead of ClientAddress objects.
     */
    public void getAddresses(final ClientData clientData, final ClientCallback.AddressesReturn callback) {
        Service.post(baseUrl + "/client/address/get", gson.toJson(clientData), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                Type type = new TypeToken<ArrayList<ClientAddress>>() {
                }.getType();
                List<ClientAddress> addresses = gson.fromJson(response, type);
                callback.returnSuccess(addresses);
            }
        });
    }

    /**
     * Uses the same request and response shape as registerNewAddress, but on the update path.
     */
    public void updateAddress(ClientAddress address, final ClientCallback.ClientAddressReturn callback) {
        Service.post(baseUrl + "/client/address/update", gson.toJson(address), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                ClientAddress address = gson.fromJson(response, ClientAddress.class);
                callback.returnSuccess(address);
            }
        });
    }

    /**
     * Posts registration data to the external-login path and treats the answer as ClientData. An
     * empty body arrives as null.
     */
    public void performExternalLogin(RegisterClientBody body, final ClientCallback.ClientReturn callback) {
        Service.post(baseUrl + "/auth/externallogin", gson.toJson(body), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                ClientData data = gson.fromJson(response, ClientData.class);
                callback.returnSuccess(data);
            }
        });
    }

    /**
     * Returns the raw response string; no model is parsed for the PIN request.
     */
    public void sendPin(LoginBody body, final ClientCallback.StringReturn callback) {
        Service.post(baseUrl + "/auth/sendpin", gson.toJson(body), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                callback.returnSuccess(response);
            }
        });
    }

    /**
     * Same request as the overload above. This overload reports success through onSuccess. The
     * other observer methods here (getAddressFromCep, removeAddress, addDeviceEmails) call
     * returnSuccess.
     */
    public void sendPin(LoginBody body, final ServiceObserver<String> callback) {
        Service.post(baseUrl + "/auth/sendpin", gson.toJson(body), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.onError(error);
            }

            @Override
            public void returnSuccess(String response) {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * Uses the forgetpassword path, not sendpin. The answer is parsed as ClientData.
     */
    public void forgetPassword(LoginBody body, final ClientCallback.ClientReturn callback) {
        Service.post(baseUrl + "/auth/forgetpassword", gson.toJson(body), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                ClientData data = gson.fromJson(response, ClientData.class);
                callback.returnSuccess(data);
            }
        });
    }

    /**
     * Builds a LoginBody holding only the email and reuses the observer overload of sendPin. A
     * password reset therefore sends a request to the PIN endpoint.
     */
    public void resetPassword(String email, ServiceObserver<String> callback) {
        LoginBody body = new LoginBody();
        body.setEmail(email);
        sendPin(body, callback);
    }

    /**
     * This path sits under the api_v2 prefix, unlike the others. The response is read as a
     * ClientToken rather than ClientData.
     */
    public void loginPin(ResetPassword data, final ClientCallback.ClientTokenReturn callback) {
        Service.post(baseUrl + "/api_v2/client/PinAuthentication", gson.toJson(data), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                ClientToken clientToken = gson.fromJson(response, ClientToken.class);
                callback.returnSuccess(clientToken);
            }
        });
    }

    /**
     * The filter DTO is posted as is. The reply is a JSON array read as Order objects through a
     * TypeToken, for the same erasure reason as getAddresses.
     */
    public void getOrders(
            DTOGetOrders body,
            final ClientCallback.OrdersReturn callback
    ) {
        Service.post(baseUrl + "/client/orders", gson.toJson(body), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                Type type = new TypeToken<ArrayList<Order>>() {
                }.getType();
                List<Order> orders = gson.fromJson(response, type);
                callback.returnSuccess(orders);
            }
        });
    }

    /**
     * The request is an Order, presumably one carrying the identifier to look up. The reply is
     * parsed as a single Order.
     */
    public void getOrder(Order body, final ClientCallback.OrderReturn callback) {
        Service.post(baseUrl + "/client/orders/detail", gson.toJson(body), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                Order order = gson.fromJson(response, Order.class);
                callback.returnSuccess(order);
            }
        });
    }

    /**
     * Posts the corporate registration and passes the raw response string on without parsing it.
     */
    public void registerClientSalesChannel(AddRegisterClientSalesChannel body, final ClientCallback.RegisterClientSalesChannelReturn callback) {
        Service.post(baseUrl + "/client/corporate/new", gson.toJson(body), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                callback.returnSuccess(response);
            }
        });
    }

    /**
     * Forwards the raw response to the observer's returnSuccess and any error to onError.
     */
    public void addDeviceEmails(
            DTOAddDeviceEmails body,
            final ServiceObserver<String> serviceObserver
    ) {
        Service.post(baseUrl + "/client/adddeviceemails", gson.toJson(body), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                serviceObserver.onError(error);
            }

            @Override
            public void returnSuccess(String response) {
                serviceObserver.returnSuccess(response);
            }
        });
    }

    public void consultEmail(String email, final ClientCallback.ConsultEmailReturn callback){
        Service.get(baseUrl + "/dataentities/CL/search?email="+Uri.encode(email)+"&_fields=approved", new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                ConsultEmail consultEmail = gson.fromJson(response, ConsultEmail.class);
                callback.returnSuccess(consultEmail);
            }
        });
    }
}
