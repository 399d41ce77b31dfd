// Stand-in of the shop backend for tests and local runs: an error reply, sent as {"Code":..,"Message":..}.
package br.com.mibevel.backend;

public class BackendError extends RuntimeException {
    final int status;

    public BackendError(int status, String message) {
        super(message);
        this.status = status;
    }
}
