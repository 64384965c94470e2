/*
 * Plain data holder for one copy counter: ink, format, unit price, duplex flag, discount and
 * access flag. Every field has a getter and setter, and none of them validates its input. The
 * clone method builds an independent copy field by field, and toString lists every field on one
 * line.
 */
package com.obvaren.gespage.impl.copy;

public class Counter
{
	private String ink;
	/**
	 * Copy tracks the lowest price among non-SCAN, non-FAX counters through this value, and a SCAN
	 * price of 0 marks scanning as free.
	 */
	private float price;
	private String format;
	/**
	 * Together with format and ink, this flag forms the format_ink_duplex key under which
	 * Copy.addCopyToCounter groups counters.
	 */
	private boolean duplex;
	private float discount;
	private boolean access;

	public String getInk()
	{
		return ink;
	}

	public void setInk(String ink)
	{
		this.ink = ink;
	}

	public float getPrice()
	{
		return price;
	}

	public void setPrice(float price)
	{
		this.price = price;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public boolean isDuplex()
	{
		return duplex;
	}

	public void setDuplex(boolean duplex)
	{
		this.duplex = duplex;
	}

	public float getDiscount()
	{
		return discount;
	}

	public void setDiscount(float discount)
	{
		this.discount = discount;
	}

	public boolean isAccess()
	{
		return access;
	}

	public void setAccess(boolean access)
	{
		this.access = access;
	}

	/**
	 * Builds the new object field by field without calling super.clone, so no
	 * CloneNotSupportedException can arise even though Cloneable is not implemented.
	 */
	@Override
	public Object clone()
	{
		Counter tmp = new Counter();

		tmp.setInk(this.ink);
		tmp.setPrice(this.price);
		tmp.setFormat(this.format);
		tmp.setDuplex(this.duplex);
		tmp.setAccess(this.access);
		tmp.setDiscount(this.discount);

		return tmp;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("format = ");
		sb.append(format).append(", ");
		sb.append("ink = ");
		sb.append(ink).append(", ");
		sb.append("price = ");
		sb.append(price).append(", ");
		sb.append("access = ");
		sb.append(access).append(", ");
		sb.append("duplex = ");
		sb.append(duplex).append(", ");
		sb.append("discount = ");
		sb.append(discount);

		return sb.toString();
	}
}
