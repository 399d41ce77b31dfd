package br.com.mibevel.provider.type_adapter;

import br.com.mibevel.provider.model.PaymentMethod;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a payment method given either as an object or as its bare id (number or string), and
 * writes it as an object.
 */
public class PaymentMethodTypeAdapter extends TypeAdapter<PaymentMethod> {
    private final TypeAdapter<PaymentMethod> delegate = new Gson().getAdapter(PaymentMethod.class);

    @Override
    public void write(JsonWriter out, PaymentMethod value) throws IOException {
        delegate.write(out, value);
    }

    @Override
    public PaymentMethod read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
            PaymentMethod method = new PaymentMethod();
            method.setId(Integer.parseInt(in.nextString().trim()));
            return method;
        }
        return delegate.read(in);
    }
}
