// Stand-in of the shop backend for tests and local runs: an error reply, sent as {"Code":..,"Message":..}.
package br.com.mibevel.backend;

public class BackendError extends RuntimeException {
    final int status;
    /** The reply's Code: the status, unless the app is told a code of the backend's own. */
    final int code;

    public BackendError(int status, String message) {
        this(status, status, message);
    }

    public BackendError(int status, int code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }
}
