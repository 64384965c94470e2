/*
 * Holds an immutable description of a paper copy: paper size, duplex and grayscale. Equality and
 * hashing cover all three fields, so two formats built from the same normalised input compare
 * equal.
 */
package com.obvaren.gespage.accounting;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Definition of a format of a paper
 *
 */
public class CopyFormat implements Serializable {

    // ********************************************************************
    // Member
    //*****
    // Serialization
    private static final long serialVersionUID = 1L;

    //*****
    // GPE Input
    protected final String paperSize; // A4, A5, ...
    protected final boolean duplex;
    protected final boolean grayScale;

    public CopyFormat(final String paperSizeP, final boolean duplexP, final boolean grayScaleP) {
        // Normalises the size before storing it. Null becomes "" and " a4 " becomes "A4", so "a4"
        // and "A4 " give equal formats.
        paperSize = StringUtils.upperCase(StringUtils.trimToEmpty(paperSizeP));
        duplex = duplexP;
        grayScale = grayScaleP;
    }

    /**
     * Copies the fields directly, since they are already normalised and final; a null argument
     * throws NullPointerException.
     */
    public CopyFormat(final CopyFormat copyFormat) {
        this.paperSize = copyFormat.paperSize;
        this.duplex = copyFormat.duplex;
        this.grayScale = copyFormat.grayScale;
    }

    public String getPaperSize() {
        return paperSize;
    }

    public boolean isDuplex() {
        return duplex;
    }

    public boolean isGrayScale() {
        return grayScale;
    }

    @Override
    public boolean equals(final Object obj) {
        // instanceof is false for null, so equals(null) returns false; subclasses pass this check.
        if (obj instanceof CopyFormat == false) {
            return false;
        }

        final CopyFormat rhs = (CopyFormat) obj;
        return new EqualsBuilder().append(this.paperSize, rhs.paperSize).append(this.duplex, rhs.duplex).append(this.grayScale, rhs.grayScale).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps equal formats at equal
        // hash codes.
        return new HashCodeBuilder(5623, 5099).append(this.paperSize).append(this.duplex).append(this.grayScale).toHashCode();
    }

    @Override
    public String toString() {
        // true prints "bw" and false prints "colour".
        final String ink = grayScale ? "bw" : "colour";
        final String s = "paperSize = " + paperSize + ", ink = " + ink + ", duplex = " + duplex;
        return s;
    }


}
