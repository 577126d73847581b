/*
 * Serializable purchase option holding an id, a price and a diamond amount as strings, plus
 * optional promotion text and a diamond_channel map. Price and diamond default to "0" and
 * promotion to an empty string.
 */
package vn.com.quadeno.mp.platform.zalo;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class PaymentModel implements Serializable{

	private static final long serialVersionUID = -8538754374870010467L;

	public String id;
    public String price = "0";
    public String diamond = "0";
    public String promotion = "";
    public LinkedHashMap<String, String> diamond_channel;


    public PaymentModel() {

    }

    public PaymentModel(String id, String price, String diamond) {
        super();
        this.id = id;
        this.price = price;
        this.diamond = diamond;
    }
    public PaymentModel(String id, String price, String diamond, String promotion) {
        super();
        this.id = id;
        this.price = price;
        this.diamond = diamond;
        this.promotion = promotion;
    }


}
