/*
 * Sorts product SKU strings into prod, period and subscription kinds by substring. It also derives
 * a validity length from a yearly or monthly suffix.
 */
package net.alromex.protocols.payment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alromex.util.NoObfuscation;

public class ProductData implements NoObfuscation {
    
    
    public static boolean isProdSku(String sku) {
        return sku.contains(".prod.");
    }

    public static boolean isPeriodSku(String sku) {
        return sku.contains(".period.");
    }

    /**
     * Any SKU that contains neither marker counts as a subscription, including one with no
     * recognised suffix at all.
     */
    public static boolean isSubscriptionSku(String sku) {
        return (!isPeriodSku(sku)) && (!isProdSku(sku));
    }
    
    public static boolean isYearly(String sku) {
        return sku.endsWith(".y");
    }
    
    /**
     * Matches a final '.m' or '.<n>m' with n in 1, 2, 3, 4, 6 or 12. For example '.6m' captures 6,
     * while '.m' captures nothing.
     */
    static Pattern monthPat = Pattern.compile("\\.(1|2|3|4|6|12)?m$");
    
    
    public static int getValidityPeriodMonth(String sku) {
        if (isYearly(sku)) return 12;        
        Matcher matchMonth = monthPat.matcher(sku);
        boolean isMonth = matchMonth.find();
        // Other suffixes such as '.5m' don't match and give 0 months.
        if (!isMonth) return 0;
        String p = matchMonth.group(1);
        return (p==null || p.length()==0) ? 1 : Integer.parseInt(p);
    }
    
    public static long getValidityPeriodMs(String sku) {
        // Uses 31-day months, so '.y' gives 12*31 days = 32140800000 ms. The 31L forces long
        // arithmetic before the product could overflow an int.
        return getValidityPeriodMonth(sku) * 31L * 24L * 3600 * 1000;
    }
    
}
