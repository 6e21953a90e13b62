/*
 * Stand-in for the Autonomy ACI client and its DRE and AutoIndexer servers (not served by any
 * package registry): only the members this project calls, working on a small file store (see Dre).
 */
package com.autonomy.client;

/**
 * Stand-in for the Autonomy ACI client: it makes the objects that hold a server connection (type
 * 1) or a command (type 2).
 */
public class client {

    public aciObject aciObjectCreate(int type) {
        return new aciObject(null, null);
    }
}
