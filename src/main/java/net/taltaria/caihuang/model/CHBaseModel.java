package net.taltaria.caihuang.model;

/** The status and message of an API reply; status "1" is success. */
public class CHBaseModel {

    private String status;
    private String message;

    public boolean isSuccess() {
        return "1".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
