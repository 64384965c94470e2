/*
 * Holds mutable accounting output for a single paper format: ink, duplex flag, total, price and
 * discount. Ink is stored as a GpeInk enum but read and written as a string through GpeInk's
 * getValue and fromValue. The no-arg constructor, the copy constructor and clone all produce
 * independent instances that have the same field values.
 */
package com.obvaren.gespage.accounting;

public class Counter {

    //*****
    // Output
    private String format; // A4, A5, ...
    private GpeInk ink;
    private int total;
    private boolean duplex;
    private int price;
    private int discount;

    // ********************************************************************
    // Consructor

    public Counter() {
        // Fills every field with a usable default, so getInk and toString work on a fresh
        // instance: empty format, BW ink, and zero for all numbers.
        this.format = "";
        this.ink = GpeInk.BW;
        this.total = 0;
        this.duplex = false;
        this.price = 0;
        this.discount = 0;
    }

    /**
     * Copies field by field, giving the same result as clone().
     */
    public Counter(final Counter ctr) {
        this.format = ctr.format;
        this.ink = ctr.ink;
        this.total = ctr.total;
        this.duplex = ctr.duplex;
        this.price = ctr.price;
        this.discount = ctr.discount;
    }

    public Counter(final CopyFormat cpyFormat) {
    }

    // ********************************************************************
    // Accessor methods

    public String getInk() {
        // Returns the enum's string value. A value passed back to setInk goes through
        // GpeInk.fromValue to become the enum again.
        return ink.getValue();
    }

    public void setInk(final String ink) {
        this.ink = GpeInk.fromValue(ink);
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(final int price) {
        this.price = price;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(final String format) {
        this.format = format;
    }

    public boolean isDuplex() {
        return duplex;
    }

    public void setDuplex(final boolean duplex) {
        this.duplex = duplex;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(final int discount) {
        this.discount = discount;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(final int total) {
        this.total = total;
    }

    /**
     * Builds the copy through the no-arg constructor and then overwrites every field, rather than
     * calling super.clone(). The return type is narrowed to Counter, so callers need no cast.
     */
    @Override
    public Counter clone() {
        final Counter clone = new Counter();
        clone.format = format;
        clone.ink = ink;
        clone.total = total;
        clone.duplex = duplex;
        clone.price = price;
        clone.discount = discount;

        return clone;
    }

    @Override
    public String toString() {
        // The string concatenation uses the enum's own toString() for ink, not getValue().
        final String s = "format = " + format +
                ", ink = " +  ink +
                ", duplex = " +  duplex +
                ", price = " + price + " (discount = " + discount + " ,total = " + total + ")";
        return s;
    }
}
