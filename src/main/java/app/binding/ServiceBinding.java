/*
 * Immutable holder that pairs a client with a handler in public final fields.
 */
package app.binding;

import n.w_2;

import window.z_2;

public final class ServiceBinding {
    public final w_2 client;
    public final z_2 handler;

    public ServiceBinding(w_2 client, z_2 handler) {
        this.client = client;
        this.handler = handler;
    }
}
