/*
 * Builds the product text in a single loop. A ^ goes before every product except the first, so one
 * product has no separator and an empty list gives an empty string.
 */
package com.cyvirio.android.acetm.common.internal;

import com.cyvirio.ace.ACProduct;

import java.util.List;

/**
 * 상품 목록을 쿼리 "ll" 값으로 쓸 평문으로 만든다. 상품마다
 * "name|category|price|quantity|productId|optionCodeName" 이고 상품 사이는 "^" 로 잇는다.
 */
public final class ProductFormatter {

    private ProductFormatter() {
    }

    /**
     * @param products 상품 목록, 비어 있으면 ""
     * @param source   로그 소스 (102/103/110/111). 구분은 md 값이 담당하므로 글에는 넣지 않는다.
     * @return 상품 평문
     */
    public static String format(final List<ACProduct> products, final int source) {
        final StringBuilder sb = new StringBuilder();
        for (ACProduct product : products) {
            if (sb.length() > 0) {
                sb.append('^');
            }
            // Example: products (A, c, 1000, 2, p1, null) and (B, null, 500, 1, p2, o) give
            // A|c|1000|2|p1|^B||500|1|p2|o.
            sb.append(plain(product.getName())).append('|')
                    .append(plain(product.getCategory())).append('|')
                    .append(plain(product.getPrice())).append('|')
                    .append(product.getQuantity()).append('|')
                    .append(plain(product.getProductId())).append('|')
                    .append(plain(product.getOptionCodeName()));
        }
        return sb.toString();
    }

    private static String plain(final String value) {
        // Null fields become empty text, so each product always keeps its six positions.
        return value == null ? "" : value;
    }
}
