/*
 * Maps the JSON keys LbCartId and time to a cart id and a server timestamp; both default to 0 when
 * the key is absent.
 */
package com.torsatix.model;

import com.google.gson.annotations.SerializedName;

public class CartID
{
	@SerializedName("LbCartId")
	private int cartId = 0;

	@SerializedName("time")
	private long serverUtcTimeStamp = 0;

	public long getServerUtcTimeStamp()
	{
		return serverUtcTimeStamp;
	}

	public void setServerUtcTimeStamp(long serverUtcTimeStamp)
	{
		this.serverUtcTimeStamp = serverUtcTimeStamp;
	}

	public int getCartId()
	{
		return cartId;
	}

	public void setCartId(int cartId)
	{
		this.cartId = cartId;
	}

}
