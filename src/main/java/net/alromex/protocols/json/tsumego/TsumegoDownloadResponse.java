/*
 * Response payload for a collection download that adds one collection description and the list of
 * its tsumego entries to the HactarResponse fields.
 */
package net.alromex.protocols.json.tsumego;

import java.util.List;

import net.alromex.protocols.json.session.HactarResponse;

public class TsumegoDownloadResponse extends HactarResponse {
    
    private TsumegoCollectionInfo collection;         
    private List<TsumegoInfo> tsumegos;

    public TsumegoCollectionInfo getCollection() {
        return collection;
    }

    public void setCollection(TsumegoCollectionInfo collection) {
        this.collection = collection;
    }

    public List<TsumegoInfo> getTsumegos() {
        return tsumegos;
    }

    public void setTsumegos(List<TsumegoInfo> tsumegos) {
        this.tsumegos = tsumegos;
    }

    @Override
    public String toString() {
        // Only the collection is printed and the tsumego list is left out of the text. A null
        // collection shows as empty brackets.
        return "Download[collection=[" + String.valueOf(collection!=null?collection:"") + "]"
                +","+super.toString()  +"]";
    }
        
}
