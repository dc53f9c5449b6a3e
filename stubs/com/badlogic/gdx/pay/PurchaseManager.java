// Stand-in for gdx-pay's PurchaseManager (the billing library is not on Maven Central): no store
// is reached, so every SKU answers Information.UNAVAILABLE unless a test gives it a price.
package com.badlogic.gdx.pay;

import java.util.HashMap;
import java.util.Map;

public class PurchaseManager {
    private final Map<String, Information> prices = new HashMap<String, Information>();

    /**
     * Answers only from prices given through setInformation, a method the gdx-pay interface lacks;
     * the real manager asks the store.
     */
    public Information getInformation(String identifier) {
        Information information = prices.get(identifier);
        return information != null ? information : Information.UNAVAILABLE;
    }

    /** For tests only: what the store would answer for this SKU. */
    public void setInformation(String identifier, Information information) {
        prices.put(identifier, information);
    }

    /**
     * Only forgets the test prices.
     */
    public void dispose() {
        prices.clear();
    }
}
