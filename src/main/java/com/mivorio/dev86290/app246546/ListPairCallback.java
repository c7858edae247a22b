package com.mivorio.dev86290.app246546;

import java.util.List;

public interface ListPairCallback {

    /**
     * Receives a list of items and the history of past uses to weigh them by, as raw lists.
     */
    void combine(List items, List history);

}
