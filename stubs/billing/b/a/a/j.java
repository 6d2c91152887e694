/*
 * A stand-in for the app-store billing helper's purchase (see g): the SKU bought and the developer
 * payload sent with it.
 */
package b.a.a;

public class j {
    private final String sku;
    private final String payload;

    public j(String sku, String payload) {
        this.sku = sku;
        this.payload = payload;
    }

    /** The developer payload. */
    public String a() {
        return payload;
    }

    /** The SKU. */
    public String c() {
        return sku;
    }
}
