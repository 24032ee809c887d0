/*
 * Describes one SKU: its id, prices, descriptions, weight and unit, a cart limit, image paths and
 * several tag lists. It is plain data with getter and setter pairs and Java serialization. Every
 * number starts at 0, every String at empty and each list as an empty ArrayList, so a freshly
 * built object returns no null from its getters. Getters hand back the stored list itself, so
 * changes made through a returned list change this object.
 */
package com.torsatix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductSku implements Serializable
{
	/**
	 * With the UID fixed, streams written before a field was added still load, but the added field
	 * then holds its type default (null for Strings and lists), because initializers do not run
	 * during deserialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * skuId defaults to 0, so an object whose id was never set reads as SKU 0.
	 */
	private int skuId = 0;
	/**
	 * mrp, amount and discount are independent doubles; nothing here derives one from another, so
	 * callers keep them consistent.
	 */
	private double mrp = 0;
	private double amount = 0.0;
	private double discount = 0.0;
	private String description = "";
	private String skuDescription = "";
	private String masterDescription = "";

	private String weight = "";
	private String unit = "";
	private String weightCode = "";
	/**
	 * maxCart defaults to 0 and carries no bound or check in this class.
	 */
	private int maxCart = 0;
	private String imagePath = "";

	private List<String> productTag = new ArrayList<String>();
	/**
	 * The field is named imagePathList2 while its accessors use imagePathList, so reflection-based
	 * JSON mapping keys it as imagePathList2 and bean tools as imagePathList.
	 */
	private List<String> imagePathList2 = new ArrayList<String>();

	/**
	 * Id lists and text tag lists are stored independently; nothing here keeps, for example,
	 * productTagGridVisibleId and productTagGridVisible the same length or order.
	 */
	private List<Integer> productTagSpecialFeaturesId = new ArrayList<Integer>();
	private List<Integer> productTagAddtionalInfoId = new ArrayList<Integer>();
	private List<Integer> productTagGridVisibleId = new ArrayList<Integer>();
	private List<String> productTagGridVisible = new ArrayList<String>();

	public int getMaxCart()
	{
		return maxCart;
	}

	public void setMaxCart(int maxCart)
	{
		this.maxCart = maxCart;
	}

	/**
	 * 
	 * @return The skuId
	 */
	public int getSkuId()
	{
		return skuId;
	}

	/**
	 * 
	 * @param skuId
	 *            The skuId
	 */
	public void setSkuId(int skuId)
	{
		this.skuId = skuId;
	}

	/**
	 * 
	 * @return The mrp
	 */
	public double getMrp()
	{
		return mrp;
	}

	/**
	 * 
	 * @param mrp
	 *            The mrp
	 */
	public void setMrp(double mrp)
	{
		this.mrp = mrp;
	}

	/**
	 * 
	 * @return The amount
	 */
	public double getAmount()
	{
		return amount;
	}

	/**
	 * 
	 * @param amount
	 *            The amount
	 */
	public void setAmount(double amount)
	{
		this.amount = amount;
	}

	/**
	 * 
	 * @return The discount
	 */
	public double getDiscount()
	{
		return discount;
	}

	/**
	 * 
	 * @param discount
	 *            The discount
	 */
	public void setDiscount(double discount)
	{
		this.discount = discount;
	}

	/**
	 * 
	 * @return The description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * 
	 * @param description
	 *            The description
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * 
	 * @return The skuDescription
	 */
	public String getSkuDescription()
	{
		return skuDescription;
	}

	/**
	 * 
	 * @param skuDescription
	 *            The skuDescription
	 */
	public void setSkuDescription(String skuDescription)
	{
		this.skuDescription = skuDescription;
	}

	/**
	 * 
	 * @return The masterDescription
	 */
	public String getMasterDescription()
	{
		return masterDescription;
	}

	/**
	 *
	 * @param masterDescription
	 *            The masterDescription
	 */
	public void setMasterDescription(String masterDescription)
	{
		this.masterDescription = masterDescription;
	}

	/**
	 * 
	 * @return The weight
	 */
	public String getWeight()
	{
		return weight;
	}

	/**
	 * 
	 * @param weight
	 *            The weight
	 */
	public void setWeight(String weight)
	{
		this.weight = weight;
	}

	/**
	 * 
	 * @return The unit
	 */
	public String getUnit()
	{
		return unit;
	}

	/**
	 * 
	 * @param unit
	 *            The unit
	 */
	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	/**
	 * 
	 * @return The weightCode
	 */
	public String getWeightCode()
	{
		return weightCode;
	}

	/**
	 * 
	 * @param weightCode
	 *            The weightCode
	 */
	public void setWeightCode(String weightCode)
	{
		this.weightCode = weightCode;
	}

	/**
	 * 
	 * @return The imagePath
	 */
	public String getImagePath()
	{
		return imagePath;
	}

	/**
	 * 
	 * @param imagePath
	 *            The imagePath
	 */
	public void setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
	}

	/**
	 * 
	 * @return The productTag
	 */
	public List<String> getProductTag()
	{
		return productTag;
	}

	/**
	 * 
	 * @param productTag
	 *            The productTag
	 */
	public void setProductTag(List<String> productTag)
	{
		// Like every list setter here, this stores the caller's reference, so passing a List
		// implementation that is not serializable makes Java serialization of the whole object
		// fail with NotSerializableException.
		this.productTag = productTag;
	}

	/**
	 * @return the imagePathList
	 */
	public List<String> getImagePathList()
	{
		return imagePathList2;
	}

	/**
	 * @param imagePathList
	 *            the imagePathList to set
	 */
	public void setImagePathList(List<String> imagePathList)
	{
		this.imagePathList2 = imagePathList;
	}

	public List<Integer> getProductTagSpecialFeaturesId()
	{
		return productTagSpecialFeaturesId;
	}

	public void setProductTagSpecialFeaturesId(
			List<Integer> productTagSpecialFeaturesId)
	{
		this.productTagSpecialFeaturesId = productTagSpecialFeaturesId;
	}

	public List<Integer> getProductTagAddtionalInfoId()
	{
		return productTagAddtionalInfoId;
	}

	public void setProductTagAddtionalInfoId(
			List<Integer> productTagAddtionalInfoId)
	{
		this.productTagAddtionalInfoId = productTagAddtionalInfoId;
	}

	public List<Integer> getProductTagGridVisibleId()
	{
		return productTagGridVisibleId;
	}

	public void setProductTagGridVisibleId(List<Integer> productTagGridVisibleId)
	{
		this.productTagGridVisibleId = productTagGridVisibleId;
	}

	public List<String> getProductTagGridVisible()
	{
		return productTagGridVisible;
	}

	public void setProductTagGridVisible(List<String> productTagGridVisible)
	{
		this.productTagGridVisible = productTagGridVisible;
	}
}
