/*
 * Pool entry pairing a Convert instance with an id and idle flag.
 */
package com.synovel.jacobConverter;

import application.dcs.Convert;

public class YzConvertorObject {
    public YzConvertorObject(int id) {
        this.id = id;
    }

    public int id;
    public Convert convertor;
    public boolean available;
}
