package br.com.mibevel.provider.utils;

import br.com.mibevel.provider.model.MibevelError;

import com.google.gson.Gson;

/**
 * A request answer parsed into type: a String type gets the raw reply.
 */
public abstract class ServiceObserver<T> {
    private final Class<?> type;

    public ServiceObserver(Class<?> type) {
        this.type = type;
    }

    public abstract void onSuccess(T result);

    public abstract void onError(MibevelError error);

    @SuppressWarnings("unchecked")
    public void returnSuccess(String json) {
        if (type == String.class) {
            onSuccess((T) json);
        } else {
            onSuccess((T) new Gson().fromJson(json, type));
        }
    }
}
