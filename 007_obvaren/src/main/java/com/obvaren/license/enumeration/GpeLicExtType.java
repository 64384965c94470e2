package com.obvaren.license.enumeration;

import java.util.EnumSet;

/**
 * Types de produits licencés.
 * 
 */
public enum GpeLicExtType {
	
	// TOUJOURS AJOUTER PRUDEMENT LES NOUVEAUX TYPES A LA FIN : l'index identifie le produit
    cpad(GpeAuthorship.Obvaren, GpeLicenseWay.UNLICENSED),
    /**
     * The ordinal is the product id passed to getProduct and getIndex. Inserting, removing or
     * reordering constants shifts the id of every product after it.
     */
    trac_vl(GpeAuthorship.Obvaren, GpeLicenseWay.UNLICENSED),
    drc10(GpeAuthorship.Obvaren, GpeLicenseWay.UNLICENSED),
    mobile(GpeAuthorship.Obvaren, GpeLicenseWay.UNLICENSED),
    km(GpeAuthorship.Obvaren, GpeLicenseWay.DEVICE),
    ui(GpeAuthorship.Geps, GpeLicenseWay.UNLICENSED),
    tosh(GpeAuthorship.Geps, GpeLicenseWay.DEVICE),
    xerox(GpeAuthorship.Geps, GpeLicenseWay.DEVICE),
    webshop(GpeAuthorship.Geps, GpeLicenseWay.GLOBAL),
    cp(GpeAuthorship.Geps, GpeLicenseWay.UNLICENSED),
    oki(GpeAuthorship.Geps, GpeLicenseWay.DEVICE),
    ipdm(GpeAuthorship.Geps, GpeLicenseWay.GLOBAL),
    followprint(GpeAuthorship.Geps, GpeLicenseWay.DEVICE),
    sharp(GpeAuthorship.Obvaren, GpeLicenseWay.DEVICE),
    ricoh(GpeAuthorship.Obvaren, GpeLicenseWay.DEVICE),
    lexmark(GpeAuthorship.Obvaren, GpeLicenseWay.DEVICE), 
    kyocera(GpeAuthorship.Obvaren, GpeLicenseWay.DEVICE),
    brother(GpeAuthorship.Obvaren, GpeLicenseWay.DEVICE),
    hp(GpeAuthorship.Obvaren, GpeLicenseWay.DEVICE),
    copyshop(GpeAuthorship.Obvaren, GpeLicenseWay.UNLICENSED),
    tosh_v3(GpeAuthorship.Obvaren, GpeLicenseWay.DEVICE),
    cPad_pay(GpeAuthorship.Obvaren, GpeLicenseWay.UNLICENSED),
    remote(GpeAuthorship.Obvaren, GpeLicenseWay.UNLICENSED),
    samsung(GpeAuthorship.Obvaren, GpeLicenseWay.DEVICE),
    epson(GpeAuthorship.Obvaren, GpeLicenseWay.DEVICE),
    pelecard(GpeAuthorship.Obvaren, GpeLicenseWay.GLOBAL),
	cmdb(GpeAuthorship.Obvaren, GpeLicenseWay.UNLICENSED),
	cBot(GpeAuthorship.Obvaren, GpeLicenseWay.UNLICENSED),
	canon(GpeAuthorship.Obvaren, GpeLicenseWay.DEVICE)
	;

	/**
	 * Auteur du produit.
	 */
	private final GpeAuthorship authorship;
	/**
	 * Manière de que le produit est lié à une licence.
	 */
	private GpeLicenseWay licenseWay;

	/**
	 * Constructeur
	 * @param authorship Auteur du produit
	 * @param licenseWay Manière de que le produit est lié à une licence
	 */
	private GpeLicExtType(GpeAuthorship authorship, GpeLicenseWay licenseWay) {
	    // licenseWay is not final, and setLicenseWay changes it on the shared constant for the
	    // whole JVM.
	    this.licenseWay = licenseWay;
	    this.authorship = authorship;
    }

	/**
	 * @return Auteur du produit
	 */
	public GpeAuthorship getAuthorship() {
		return this.authorship;
	}

	/**
	 * Retourne le produit par rapport à l'index.
	 *
	 * @param _i index
	 * @return Type de produit ou null si l'index est invalide
	 */
	public static GpeLicExtType getProduct(Integer _i) {
		EnumSet<GpeLicExtType> ens = EnumSet.allOf(GpeLicExtType.class);

		GpeLicExtType es = null;
		try {
			// Indexing allOf in declaration order makes the array position equal to the ordinal.
			es = (GpeLicExtType) ens.toArray()[_i];
		} catch(ArrayIndexOutOfBoundsException ex) {
        }

		return es;
	}

	/**
	 * Retourne l'index du produit.
	 *
	 * @param _t Le produit
	 * @return son index
	 */
	public static Integer getIndex(GpeLicExtType _t) {
	    // Returns the same id that getProduct accepts.
	    return _t.ordinal();
    }

    /**
     * @return Manière de que le produit est lié à une licence
     */
    public GpeLicenseWay getLicenseWay() {
        return licenseWay;
    }

    /**
     * @param licenseWay Manière de que le produit est lié à une licence
     */
    public void setLicenseWay(GpeLicenseWay licenseWay) {
        this.licenseWay = licenseWay;
    }
 
}
