/*
 * Response payload that adds a list of tsumego collection descriptions to the fields inherited
 * from HactarResponse, with a toString that prints the list first and then the parent's text.
 */
package net.alromex.protocols.json.tsumego;

import java.util.List;

import net.alromex.protocols.json.session.HactarResponse;

public class TsumegoCatalogResponse extends HactarResponse {
    
    private List<TsumegoCollectionInfo> tsumegocatalog;
    
    public List<TsumegoCollectionInfo> getTsumegoCatalog() {
        return tsumegocatalog;
    }
    
    public void setTsumegoCatalog(List<TsumegoCollectionInfo> subs) {
        tsumegocatalog = subs;
    }
    
    @Override
    public String toString() {
        // A null list prints as an empty string inside the brackets, so the word null never
        // appears for it.
        return "Catalog[tsumegocatalog=[" + String.valueOf(tsumegocatalog!=null?tsumegocatalog:"") + "]"
                +","+super.toString()  +"]";
    }
    
}
