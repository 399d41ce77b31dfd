// Stand-in of the map that Google Play services draws. play-services-maps hands GoogleMap a
// delegate that lives in the Play services program, which this host lacks, so a map never becomes
// ready. This delegate (and the camera and marker-icon factories the library asks for) records the
// markers, the camera moves and the marker click listener; the run hands its GoogleMap to the
// app's OnMapReadyCallback as Play services would.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzd;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class MapStandIn {
    public final GoogleMap map;
    /** The markers added, in order, and the icon each shows now (what the factory was given). */
    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<Object> icons = new ArrayList<>();
    public final List<CameraPosition> cameraMoves = new ArrayList<>();
    private final List<zzx> markerDelegates = new ArrayList<>();
    private zzat markerClickListener;

    public MapStandIn() {
        // Other camera updates, such as newLatLng or scrollBy, wrap the current camera, so the map
        // stays where Google Maps would move it.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (self, method, args) -> ObjectWrapper.wrap(
                "newLatLngZoom".equals(method.getName()) ? new CameraPosition((LatLng) args[0], (Float) args[1], 0, 0)
                        : "newCameraPosition".equals(method.getName()) ? args[0] : camera())));
        BitmapDescriptorFactory.zza(proxy(zzi.class, (self, method, args) -> ObjectWrapper.wrap(args == null ? "default" : args[0])));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, (self, method, args) -> {
            switch (method.getName()) {
                case "addMarker":
                    return addMarker((MarkerOptions) args[0]);
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    cameraMoves.add((CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                    // an animation ends later, on the main thread
                    if (args[args.length - 1] instanceof zzd) {
                        zzd callback = (zzd) args[args.length - 1];
                        new Handler(Looper.getMainLooper()).post(() -> call(() -> {
                            callback.zzc();
                            return null;
                        }));
                    }
                    return null;
                case "setOnMarkerClickListener":
                    markerClickListener = (zzat) args[0];
                    return null;
                case "getCameraPosition":
                    return camera();
                case "getProjection":
                    return proxy(IProjectionDelegate.class, (p, m, a) -> "toScreenLocation".equals(m.getName()) ? ObjectWrapper.wrap(toScreen((LatLng) a[0])) : null);
                default:
                    // Other map calls do nothing here; clear, unlike on Google Maps, leaves every
                    // marker in markers.
                    return none(method.getReturnType());
            }
        }));
    }

    /** Taps the marker as a user would; false when no click listener is set. */
    public boolean clickMarker(int index) {
        // Returns the listener's answer only; on false Google Maps would also centre the marker
        // and open its info window.
        return markerClickListener != null && call(() -> markerClickListener.zzb(markerDelegates.get(index)));
    }

    private zzx addMarker(MarkerOptions options) {
        int index = markers.size();
        markers.add(options);
        icons.add(options.getIcon() == null ? null : ObjectWrapper.unwrap(options.getIcon().zza()));
        zzx marker = proxy(zzx.class, (self, method, args) -> {
            switch (method.getName()) {
                case "zzi": return options.getPosition();
                case "zzj": return "m" + index;
                case "zzk": return options.getSnippet();
                case "zzl": return options.getTitle();
                case "zzs": icons.set(index, ObjectWrapper.unwrap((IObjectWrapper) args[0])); return null;
                case "zzC": return args[0] == self;
                case "zzg":
                case "hashCode": return index;
                case "equals": return args[0] == self;
                // Other marker calls, remove and setPosition among them, are ignored, so a removed
                // marker stays in markers.
                default: return none(method.getReturnType());
            }
        });
        markerDelegates.add(marker);
        return marker;
    }

    private CameraPosition camera() {
        return cameraMoves.isEmpty() ? new CameraPosition(new LatLng(0, 0), 2, 0, 0) : cameraMoves.get(cameraMoves.size() - 1);
    }

    /** Web Mercator pixels of a 256 px world tile at the camera's zoom, relative to the camera's target. */
    private Point toScreen(LatLng position) {
        // Google Maps counts pixels from the map view's top-left corner; here the camera target
        // lands at (0, 0), and bearing and tilt are ignored.
        CameraPosition camera = camera();
        double scale = 256 * Math.pow(2, camera.zoom);
        return new Point((int) ((x(position) - x(camera.target)) * scale), (int) ((y(position) - y(camera.target)) * scale));
    }

    private static double x(LatLng position) {
        return (position.longitude + 180) / 360;
    }

    private static double y(LatLng position) {
        double sin = Math.sin(Math.toRadians(position.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private interface Call {
        Object run() throws RemoteException;
    }

    private static boolean call(Call call) {
        try {
            return Boolean.TRUE.equals(call.run());
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object none(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
