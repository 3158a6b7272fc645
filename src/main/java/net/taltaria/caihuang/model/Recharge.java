/*
 * Carries one recharge order as a plain set of strings with get/set pairs. It is Serializable, so
 * a whole order can be put into an Intent or Bundle and passed between screens.
 */
package net.taltaria.caihuang.model;

import java.io.Serializable;

/** A recharge order and its status ("1" paid, "-99" rejected). */
public class Recharge implements Serializable {
    /**
     * A fixed serial version keeps serialized orders readable after compatible field changes;
     * change it only when old serialized forms must be rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a string, so test it with "1".equals(status) or "-99".equals(status); == would
     * compare references and be false for parsed values.
     */
    private String status;
    private String orderid;
    private String orderno;
    private String orderuid;
    private String url;
    private String goodsname;
    private String istype;
    /**
     * The price is text, so parse it before any arithmetic; it is not checked against the amounts
     * offered in Paytype here.
     */
    private String price;
    private String key;
    private String notify_url;
    private String return_url;

    public String getStatus() {
        return status;
    }

    /**
     * Setters exist for every field, so an order can be built or updated on the client before it
     * is passed along.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getOrderuid() {
        return orderuid;
    }

    public void setOrderuid(String orderuid) {
        this.orderuid = orderuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getIstype() {
        return istype;
    }

    public void setIstype(String istype) {
        this.istype = istype;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getReturn_url() {
        return return_url;
    }

    public void setReturn_url(String return_url) {
        this.return_url = return_url;
    }
}
