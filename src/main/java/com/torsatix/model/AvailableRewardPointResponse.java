/*
 * Adds banyaPoints and sodexo to what EcouponResponse carries; both are boxed Doubles with no
 * initializer, so they read null until set.
 */
package com.torsatix.model;

public class AvailableRewardPointResponse extends EcouponResponse
{
	private Double banyaPoints;
	private Double sodexo;

	public Double getBanyaPoints()
	{
		return banyaPoints;
	}

	public void setBanyaPoints(Double banyaPoints)
	{
		this.banyaPoints = banyaPoints;
	}

	public Double getSodexo()
	{
		return sodexo;
	}

	public void setSodexo(Double sodexo)
	{
		this.sodexo = sodexo;
	}

}
