// Stand-in for gdx-pay's Information (the billing library is not on Maven Central): a SKU's
// name and price text as the store gives them.
package com.badlogic.gdx.pay;

public final class Information {
    public static final Information UNAVAILABLE = new Information(null, null);

    private final String localName;
    private final String localPricing;

    public Information(String localName, String localPricing) {
        this.localName = localName;
        this.localPricing = localPricing;
    }

    public String getLocalName() {
        return localName;
    }

    public String getLocalPricing() {
        return localPricing;
    }
}
