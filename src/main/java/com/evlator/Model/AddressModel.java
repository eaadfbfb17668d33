package com.evlator.Model;

/**
 * One saved delivery address, held as the server's JSON text of the address fields. The ID
 * argument is not kept: nothing reads it and the app passes "".
 */
public class AddressModel {
    private String address;

    public AddressModel(String id, String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
