/*
 * Holds one sku's details for an analytics event; setters fill the fields and getters return them
 * as stored, with no checks or conversion.
 */
package com.torsatix.model;

/**
 * The product part of an ecommerce analytics event.
 */
public class ProductsAnalytics {

    /**
     * The sku id.
     */
    private int id = 0;
    /**
     * The strings start empty and the numbers at 0, so a field that is never set reads as empty or
     * 0 rather than null.
     */
    private String brand = "";
    private String name = "";
    private String category = "";

    /**
     * Weight and unit of the sku, e.g. "500 g".
     */
    private String variant = "";
    /**
     * Holds the price of one unit, with quantity kept separately; the setters accept any value,
     * negatives included.
     */
    private double price = 0;
    private int quantity = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
