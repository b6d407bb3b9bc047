/*
 * Plain holder pairing an integer id with a description.
 */
package com.example.rdttel;

public class clsAddSpe {
    public int id;
    public String descr;

    public clsAddSpe(int id, String descr) {

        this.id = id;
        this.descr = descr;
    }
}
