/*
 * Holds one product's data: a base set of fields (ids, names, images, price figures, weight and
 * unit) filled by the constructor, plus four parallel groups of fields whose names end in GM0 to
 * GM3. Every field has a plain getter and setter with no checks, so any value, including null,
 * zero or negative, is stored as given. The constructor leaves all GM-suffixed fields and
 * grammageSize at Java defaults (0 or null), so callers must fill them through setters before
 * reading them. grammageSelected and quantity start at 1.
 */
package com.torsatix.classes;

public class Item {
    /**
     * Written by the constructor's image argument and by setImage; it is separate from mainImage,
     * which comes from the main_image argument.
     */
    String image;

    public int getGrammageSize() {
        return grammageSize;
    }

    public int getGrammageSelected() {
        return grammageSelected;
    }

    /**
     * Only its getter and setter touch it; the constructor leaves it at 0.
     */
    int grammageSize;

    /**
     * The class never reads this value or links it to any GM-suffixed field; it only stores what
     * callers set, starting from 1.
     */
    int grammageSelected;

    /**
     * Starts at 1 from the constructor; setQuantity stores any int, so no limit such as a maxCart
     * value is applied here.
     */
    int quantity;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setGrammageSelected(int grammageSelected) {
        this.grammageSelected = grammageSelected;
    }

    public void setGrammageSize(int grammageSize) {
        this.grammageSize = grammageSize;
    }



    /**
     * Grouped by suffix GM0 to GM3, one group per index for mrp, amount, discount, weight, unit,
     * sku id and maxCart; the class keeps no link between them and the constructor sets none, so
     * ints read 0 and Strings null until their setters run.
     */
    int mrpGM0;
    int mrpGM1;
    int mrpGM2;
    int mrpGM3;
    int amountGM0;
    int amountGM1;
    int amountGM2;
    int amountGM3;
    int discountGM0;
    int discountGM1;
    int discountGM2;
    int discountGM3;
    String weightGM0;
    String weightGM1;
    String weightGM2;
    String weightGM3;
    String unitGM0;
    String unitGM1;
    String unitGM2;
    String unitGM3;
    int skuIdGM1;
    int skuIdGM2;
    int skuIdGM3;
    /**
     * Spelled with an extra t; its getter is getSkuIdGM0 while its setter is setSkuIdtGM0, so the
     * two accessors for this one field use different names.
     */
    int skuIdtGM0;
    int maxCartGM0;
    int maxCartGM1;
    int maxCartGM2;
    int maxCartGM3;


    public int getMrpGM0() {
        return mrpGM0;
    }

    public void setMrpGM0(int mrpGM0) {
        this.mrpGM0 = mrpGM0;
    }

    public int getMrpGM1() {
        return mrpGM1;
    }

    public void setMrpGM1(int mrpGM1) {
        this.mrpGM1 = mrpGM1;
    }

    public int getMrpGM2() {
        return mrpGM2;
    }

    public void setMrpGM2(int mrpGM2) {
        this.mrpGM2 = mrpGM2;
    }

    public int getMrpGM3() {
        return mrpGM3;
    }

    public void setMrpGM3(int mrpGM3) {
        this.mrpGM3 = mrpGM3;
    }

    public int getAmountGM0() {
        return amountGM0;
    }

    public void setAmountGM0(int amountGM0) {
        this.amountGM0 = amountGM0;
    }

    public int getAmountGM1() {
        return amountGM1;
    }

    public void setAmountGM1(int amountGM1) {
        this.amountGM1 = amountGM1;
    }

    public int getAmountGM2() {
        return amountGM2;
    }

    public void setAmountGM2(int amountGM2) {
        this.amountGM2 = amountGM2;
    }

    public int getAmountGM3() {
        return amountGM3;
    }

    public void setAmountGM3(int amountGM3) {
        this.amountGM3 = amountGM3;
    }

    public int getDiscountGM0() {
        return discountGM0;
    }

    public void setDiscountGM0(int discountGM0) {
        this.discountGM0 = discountGM0;
    }

    public int getDiscountGM1() {
        return discountGM1;
    }

    public void setDiscountGM1(int discountGM1) {
        this.discountGM1 = discountGM1;
    }

    public int getDiscountGM2() {
        return discountGM2;
    }

    public void setDiscountGM2(int discountGM2) {
        this.discountGM2 = discountGM2;
    }

    public int getDiscountGM3() {
        return discountGM3;
    }

    public void setDiscountGM3(int discountGM3) {
        this.discountGM3 = discountGM3;
    }

    public String getWeightGM0() {
        return weightGM0;
    }

    public void setWeightGM0(String weightGM0) {
        this.weightGM0 = weightGM0;
    }

    public String getWeightGM1() {
        return weightGM1;
    }

    public void setWeightGM1(String weightGM1) {
        this.weightGM1 = weightGM1;
    }

    public String getWeightGM2() {
        return weightGM2;
    }

    public void setWeightGM2(String weightGM2) {
        this.weightGM2 = weightGM2;
    }

    public String getWeightGM3() {
        return weightGM3;
    }

    public void setWeightGM3(String weightGM3) {
        this.weightGM3 = weightGM3;
    }

    public String getUnitGM0() {
        return unitGM0;
    }

    public void setUnitGM0(String unitGM0) {
        this.unitGM0 = unitGM0;
    }

    public String getUnitGM1() {
        return unitGM1;
    }

    public void setUnitGM1(String unitGM1) {
        this.unitGM1 = unitGM1;
    }

    public String getUnitGM2() {
        return unitGM2;
    }

    public void setUnitGM2(String unitGM2) {
        this.unitGM2 = unitGM2;
    }

    public String getUnitGM3() {
        return unitGM3;
    }

    public void setUnitGM3(String unitGM3) {
        this.unitGM3 = unitGM3;
    }

    public int getSkuIdGM0() {
        return skuIdtGM0;
    }

    public void setSkuIdtGM0(int skuIdtGM0) {
        this.skuIdtGM0 = skuIdtGM0;
    }

    public int getSkuIdGM1() {
        return skuIdGM1;
    }

    public void setSkuIdGM1(int skuIdGM1) {
        this.skuIdGM1 = skuIdGM1;
    }

    public int getSkuIdGM2() {
        return skuIdGM2;
    }

    public void setSkuIdGM2(int skuIdGM2) {
        this.skuIdGM2 = skuIdGM2;
    }

    public int getSkuIdGM3() {
        return skuIdGM3;
    }

    public void setSkuIdGM3(int skuIdGM3) {
        this.skuIdGM3 = skuIdGM3;
    }

    public int getMaxCartGM0() {
        return maxCartGM0;
    }

    public void setMaxCartGM0(int maxCartGM0) {
        this.maxCartGM0 = maxCartGM0;
    }

    public int getMaxCartGM1() {
        return maxCartGM1;
    }

    public void setMaxCartGM1(int maxCartGM1) {
        this.maxCartGM1 = maxCartGM1;
    }

    public int getMaxCartGM2() {
        return maxCartGM2;
    }

    public void setMaxCartGM2(int maxCartGM2) {
        this.maxCartGM2 = maxCartGM2;
    }

    public int getMaxCartGM3() {
        return maxCartGM3;
    }

    public void setMaxCartGM3(int maxCartGM3) {
        this.maxCartGM3 = maxCartGM3;
    }

    /**
     * Copies each argument into its base field (sku_id into skuId, main_image into mainImage,
     * weight_code into weight_code); no GM-suffixed field is touched, so a new Item has every GM
     * slot at 0 or null.
     */
    public Item(int product_id, String brand_name, String product_name, String main_image, int sku_id, int mrp, int amount, int discount, String description, String weight, String unit, String weight_code, String image) {
        this.image = image;

        productId = product_id;
        this.brandName = brand_name;
        productName = product_name;
        mainImage = main_image;
        skuId = sku_id;
        this.mrp = mrp;
        this.amount = amount;
        this.discount = discount;
        this.description = description;
        this.weight = weight;
        this.unit = unit;
        this.weight_code = weight_code;
        this.image = image;
        // Both start at 1 rather than Java's default 0, so a fresh Item already has a quantity of
        // one.
        grammageSelected=1;
        quantity=1;
    }

    /**
     * Base product fields; each is written once by the constructor and can later be changed
     * through its setter.
     */
    int productId;
    String brandName;
    String productName;
    String mainImage;
    int skuId;
    int mrp;
    int amount;
    int discount;
    String description;
    String weight;
    String unit;
    /**
     * Keeps its snake_case name, and its accessors getWeight_code and setWeight_code follow it.
     */
    String weight_code;

    public String getImage() {
        return image;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getWeight_code() {
        return weight_code;
    }

    public void setWeight_code(String weight_code) {
        this.weight_code = weight_code;
    }


    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public int getMrp() {
        return mrp;
    }

    public void setMrp(int mrp) {
        this.mrp = mrp;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setImage(String image) {
         this.image = image;
    }

}
