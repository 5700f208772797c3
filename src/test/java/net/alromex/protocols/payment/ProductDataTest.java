/*
 * Checks that SKU strings are sorted into product, period and subscription kinds, and that a
 * validity length in months and milliseconds is derived from the SKU's suffix. An unrecognised
 * count such as 5m gives 0 months.
 */
package net.alromex.protocols.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProductDataTest {
    @Test
    void skuHelpers() {
        assertTrue(ProductData.isProdSku("go.prod.book"));
        assertTrue(ProductData.isPeriodSku("go.period.3m"));
        assertTrue(ProductData.isSubscriptionSku("go.subs.y"));
        assertFalse(ProductData.isSubscriptionSku("go.prod.book"));
        assertEquals(12, ProductData.getValidityPeriodMonth("go.subs.y"));
        assertEquals(6, ProductData.getValidityPeriodMonth("go.period.6m"));
        assertEquals(1, ProductData.getValidityPeriodMonth("go.period.m"));
        assertEquals(0, ProductData.getValidityPeriodMonth("go.period.5m"));
        // Three months come out as 93 days: 93 × 86,400,000 ms = 8,035,200,000 ms.
        assertEquals(8035200000L, ProductData.getValidityPeriodMs("go.period.3m"));
    }
}
