/*
 * Gson target for an order reply that carries only a complete flag under data, which getData hands
 * to the shared toString.
 */
package com.norvetec.models;

public class OrderProductResponse extends ServerResponse {

    public OrderStatus data;

    public class OrderStatus {
        public boolean complete;

        @Override
        public String toString() {
            return String.format("<OrderStatus: Successful: %b>", complete);
        }
    }

    @Override
    protected Object getData() {
        return data;
    }
}
