package br.com.mibevel.environmentpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.BugReport;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.DeviceInfo;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.PostalCodeRangeResponse;
import br.com.mibevel.provider.model.ReturnMessage;
import br.com.mibevel.provider.model.SetEvent;
import br.com.mibevel.provider.model.SurveyAnswer;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

/**
 * Singleton for environment calls: events, devices, postal codes, bug reports and surveys. Every
 * method POSTs its model serialized as JSON.
 */
public class EnvironmentService {
    private String baseUrl;
    private static EnvironmentService instance;

    /**
     * The base URL is captured once, on the first call. The context argument is not used.
     */
    public static EnvironmentService getInstance(Context context){
        if(instance == null) {
            instance = new EnvironmentService();
            instance.baseUrl = MibevelServiceConfig.getUrl();
        }
        return instance;
    }

    /**
     * Sends a SetEvent to the store preference service.
     *
     * @param setEvent SetEvent Model
     * @param callback Callback that has the methods to return a success and if happens any errors.
     */
    public void setEvent(final SetEvent setEvent, final EnvironmentCallback.StringReturn callback){
        String uri = baseUrl + "/storepreference/setevent";

        final Gson gson = new Gson();
        // The reply is forwarded as a raw string, not parsed into a model.
        Service.post(uri, gson.toJson(setEvent), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String result) {
                callback.returnSuccess(result);
            }
        });
    }

    /**
     * Verify and saving device ID.
     *
     * @param deviceInfo DeviceInfo Model
     * @param callback Callback that has the methods to return a success and if happens any errors.
     */
    public void addDevice(DeviceInfo deviceInfo,final EnvironmentCallback.DeviceInfoReturn callback){
        String uri = baseUrl + "/client/adddevice";

        final Gson gson = new Gson();
        Service.post(uri, gson.toJson(deviceInfo), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String result) {
                // The server's reply is parsed into a new DeviceInfo. The caller gets that object,
                // not the one it sent.
                DeviceInfo device = gson.fromJson(result, DeviceInfo.class);
                callback.returnSuccess(device);
            }
        });
    }

    /**
     * Checking if the Postal Code is contained into the configured range.
     *
     * @param clientAddress ClientAddress Model
     * @param callback Callback that has the methods to return a success and if happens any errors.
     */
    public void checkPostalCode(ClientAddress clientAddress, final EnvironmentCallback.PostalCodeRangeReturn callback){
        String uri = baseUrl + "/storepreference/checkpostalcode";

        final Gson gson = new Gson();
        Service.post(uri, gson.toJson(clientAddress), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String result) {
                PostalCodeRangeResponse postalCodeResponse = gson.fromJson(result, PostalCodeRangeResponse.class);
                callback.returnSuccess(postalCodeResponse);
            }
        });
    }

    /**
     * Sending the crash or bug report.
     *
     * @param bugReport BugReport Model
     * @param callback Callback that has the methods to return a success and if happens any errors.
     */
    public void bugReport(BugReport bugReport, final EnvironmentCallback.MessageReturn callback){
        String uri = baseUrl + "/bugreport";

        final Gson gson = new Gson();
        Service.post(uri, gson.toJson(bugReport), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String result) {
                // The reply is read as a ReturnMessage. saveFeatureSurvey parses its reply the
                // same way.
                ReturnMessage returnMessage = gson.fromJson(result, ReturnMessage.class);
                callback.returnSuccess(returnMessage);
            }
        });
    }

    /**
     * Sending answer feature survey
     *
     * @param answer SurveyAnswer
     * @param callback Callback that has the methods to return a success and if happens any errors.
     */
    public void saveFeatureSurvey(SurveyAnswer answer, final EnvironmentCallback.MessageReturn callback){
        String uri = baseUrl + "/storepreference/saveFeatureSurvey";

        final Gson gson = new Gson();
        Service.post(uri, gson.toJson(answer), new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String result) {
                ReturnMessage returnMessage = gson.fromJson(result, ReturnMessage.class);
                callback.returnSuccess(returnMessage);
            }
        });
    }

}
