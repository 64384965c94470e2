package com.obvaren.license.enumeration;

/**
 * Définie les auteurs qui détiennent un produit.
 * Les auteurs sont utilisées pour définir le produit correspondant à activer.
 * 
 */
public enum GpeAuthorship {
	/**
	 * Each name, lowercased, forms the public key file name, so renaming a constant changes the
	 * file looked up.
	 */
	Obvaren, 
	Geps
}
