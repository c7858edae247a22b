package com.mivorio.dev86290.app246546;

import java.util.List;

public interface ListPairCallback {

    /**
     * Receives the items that passed a filter and those it removed, as raw lists.
     */
    void combine(List filteredItems, List discardedItems);

}
