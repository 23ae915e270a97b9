/*
 * Gson target for the product list reply. The server's data object decodes into
 * ApplicationResponse, whose serialized names map snake_case JSON keys, and getData hands it to
 * the shared toString.
 */
package com.norvetec.models;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public class GetProductsResponse extends ServerResponse {
    /**
     * Server response data:
     */
	public ApplicationResponse data;

    public class ApplicationResponse {
        public boolean sandbox;
        /**
         * Zooz API key
         */
        @SerializedName("zooz_api_key")
        public String zoozApiKey;
        /**
         * Collection of products
         */
        public Collection<Product> products;
        public String country;

        @Override
        public String toString() {
            // A null product collection prints as "None"; the other fields print as they are,
            // nulls included.
            return String.format("<GetProductsResponse: Sandbox: %b; Zooz API Key: %s; Products: %s; Country: %s>",
                    this.sandbox,
                    this.zoozApiKey,
                    this.products != null ? this.products.toString() : "None",
                    this.country);
        }
    }

    @Override
    protected Object getData() {
        return data;
    }
}
