package com.obvaren.gespage.impl.data.copies;

/**
 * <p>Data class, Contador </p>
 *
 */
public class Counter {

	private String ink;
	/**
	 * price and discount are floats, so any sums made from them can carry rounding error.
	 */
	private float price;
	private String format;
	private boolean duplex;
	private boolean access;
	private float discount;

	/**
	 * Devuelve el tipo de tinta
	 * @return the ink
	 */
	public String getInk() {
		return ink;
	}

	/**
	 * Establece el tipo de tinta
	 * @param ink the ink to set
	 */
	public void setInk(String ink) {
		this.ink = ink;
	}

	/**
	 * Devuelve el precio.
	 * @return float
	 */
	public float getPrice() {
		return price;
	}

	/**
	 * Establece el precio.
	 * @param price float
	 */
	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * Formato de impresión.
	 * @return String
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Establece el formato de impresión.
	 * @param format String
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Devuelve si la impresión es doble cara.
	 * @return boolean
	 */
	public boolean isDuplex() {
		return duplex;
	}

	/**
	 * Establece si la impresión es doble cara.
	 * @param duplex boolean
	 */
	public void setDuplex(boolean duplex) {
		this.duplex = duplex;
	}

	/**
	 * Devuelve el porcentaje de descuento.
	 * @return float
	 */
	public float getDiscount() {
		return discount;
	}

	/**
	 * Establece el porcentaje de descuento.
	 * @param discount float
	 */
	public void setDiscount(float discount) {
		this.discount = discount;
	}

	/**
	 * Devuelve si el usuario tiene acceso o no al contador.
	 * @return boolean
	 */
	public boolean isAccess() {
		return access;
	}

	/**
	 * Establece si el usuario tiene acceso o no al contador.
	 * @param access boolean
	 */
	public void setAccess(boolean access) {
		this.access = access;
	}

	/**
	 * Devuelve el clone de la clase.
	 * @see java.lang.Object#clone()
	 * @return Object
	 */
	public Object clone() {

		// A field-by-field copy that does not call super.clone(). The Strings are shared, which is
		// harmless because Strings are immutable.
		Counter i = new Counter();
		i.setInk(this.ink);
		i.setPrice(this.price);
		i.setFormat(this.format);
		i.setDuplex(this.duplex);
		i.setAccess(this.access);
		i.setDiscount(this.discount);
		return i;
	}

	/**
	 * Devuelve un String con el formato con el que se muestra en el log.
	 * @return String
	 */
	public String toString() {

		return "format = " + format + ", ink = " + ink + ", price = " + price
				+ ", access = " + access + ", duplex = " + duplex
				+ ", discount = " + discount;

	}

}
