/*
 * A stand-in for the app-store billing helper's inventory (see g): the purchases the user owns, by SKU.
 * The stand-in's own queries return it empty.
 */
package b.a.a;

import java.util.HashMap;
import java.util.Map;

public class i {
    private final Map<String, j> purchases = new HashMap<>();

    public i(j... owned) {
        for (j purchase : owned) {
            purchases.put(purchase.c(), purchase);
        }
    }

    /** The owned purchase of this SKU, or null. */
    public j b(String sku) {
        return purchases.get(sku);
    }
}
