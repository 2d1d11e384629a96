/*
 * Immutable holder of one product's details, set once in the constructor and read back through
 * getters. ProductFormatter writes its six values in constructor order and turns null strings into
 * empty text.
 */
package com.cyvirio.ace;

/**
 * 전송할 상품 정보.
 */
public final class ACProduct {
    private final String name;
    private final String category;
    /**
     * Kept as text and returned exactly as given, with no number parsing or formatting here.
     */
    private final String price;
    private final int quantity;
    private final String productId;
    private final String optionCodeName;

    public ACProduct(String name, String category, String price, int quantity, String productId, String optionCodeName) {
        this.name = name;
        this.category = category;
        this.price = price;
        this.quantity = quantity;
        this.productId = productId;
        this.optionCodeName = optionCodeName;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getProductId() {
        return productId;
    }

    public String getOptionCodeName() {
        return optionCodeName;
    }
}
