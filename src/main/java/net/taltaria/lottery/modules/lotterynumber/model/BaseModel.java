/*
 * Base of API replies such as Event, with status and message kept as strings.
 */
package net.taltaria.lottery.modules.lotterynumber.model;

import java.io.Serializable;

/** The status and message of an API reply; status "1" is success. */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private String message;

    public boolean isSuccess() {
        // Only the exact text "1" counts: null, "01" and " 1" are all failures.
        return "1".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
