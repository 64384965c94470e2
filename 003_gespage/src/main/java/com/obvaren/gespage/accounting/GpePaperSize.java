/*
 * Lists the ISO A, B and C sheet sizes and six US sizes, each as width and height in millimetres.
 * fits() reports whether a measured width and height match a size within one percent, in portrait
 * or in landscape.
 */
package com.obvaren.gespage.accounting;

public enum GpePaperSize {
	
  A0(841,1189), A1(594,841), A2(420,594), A3(297,420), A4(210,297), A5(148,210), A6(105,148), A7(74,105),
	
  B0(1000,1414), B1(707,1000), B2(500,707), B3(353,500), B4(250,353), B5(176,250), B6(125,176), B7(88,125),
  
  C4(229,324), C5(162,229), C6(114,162),
  
  //US Paper Sizes.
  LEGAL(215.9f,355.6f), FOLIO(215.9f,330.2f), LETTER(215.9f,279.4f), EXECUTIVE(184.1f,266.7f), STATEMENT(139.7f,215.9f), LEDGER(279.4f,431.8f);
									// widthMM, heightMM
  private final float widthMM;
  private final float heightMM;
 
  private GpePaperSize(float widthMM, float heightMM){
	  this.widthMM = widthMM;
	  this.heightMM = heightMM;
  }
  
  /**
   * Both ratios must lie strictly between 0.99 and 1.01, either in order or swapped. For A4
   * (210×297), fits(211, 297) gives 211/210 ≈ 1.005 and is true, and fits(297, 210) is true
   * through the swapped check. fits(213, 297) gives ≈ 1.014 and is false.
   */
  public boolean fits(float widthMM, float heightMM){
	  double distMin = 0.99;
	  double distMax = 1.01;

	  // Check in order
	  double ratioWidth = widthMM/this.widthMM;
	  double ratioHeight = heightMM/this.heightMM;

	  // Check rotated
	  double ratioWidthRot = heightMM/this.widthMM;
	  double ratioHeightRot = widthMM/this.heightMM;

	  // If this papersize fits the values in either order/rotation
	  if ((distMin < ratioHeight && ratioHeight < distMax && distMin < ratioWidth && ratioWidth < distMax)
		  || (distMin < ratioHeightRot && ratioHeightRot < distMax && distMin < ratioWidthRot && ratioWidthRot < distMax)){
		  return true;
	  }
	  return false;
  } 
}
