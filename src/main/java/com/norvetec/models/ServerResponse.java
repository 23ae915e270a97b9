package com.norvetec.models;

import com.norvetec.R;

/**
 * Common envelope for all server replies: a numeric status, an error text and a subclass-specific
 * data object.
 */
public abstract class ServerResponse {
    public static final int API_STATUS__SUCCESS = 0;
    public static final int API_STATUS__ERROR_GENERAL_ERROR = 1;
    public static final int API_STATUS__ERROR_INVALID_API_KEY = 2;
    public static final int API_STATUS__ERROR_INVALID_INPUT_JSON_DATA = 3;
    public static final int API_STATUS__ERROR_MISSING_MANDATORY_FIELDS = 4;
    public static final int API_STATUS__ERROR_INVALID_FIELD_ID = 5;

    /**
     * Status will be 0 for success otherwise some error number
     */
    public int status = API_STATUS__SUCCESS;
    /**
     * Error message will contain descriptive message about the error
     */
    public String error = null;

    @Override
    public String toString() {
        // When data is null this prints the int resource id, not the resolved string, since no
        // Context is available here.
        return String.format("<ServerResponse (%d, %s): %s>",
                this.status,
                this.error != null ? this.error : "null error",
                this.getData() != null ? this.getData().toString() : R.string.null_data);
    }

    /**
     * Gets the data retured from the server
     * @return data returned from the server
     */
    protected abstract Object getData();
}
