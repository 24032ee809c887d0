/*
 * The shop server's replacement, for the start and the tests: the catalogue it serves. These
 * classes mirror catalogue.json (beside this file), which Gson reads once when a ShopServer is
 * made; the lookups below are what the server's handlers ask of it.
 */
package com.torsatix.stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's fixed data: cities and areas, categories, filter tags, products with their pack
 * sizes, the delivery-slot rules, coupons, reward and charge rules, the app-version rules and the
 * accounts that exist when the server starts.
 */
final class Catalogue {

    List<City> cities = new ArrayList<City>();
    List<Area> areas = new ArrayList<Area>();
    List<Category> categories = new ArrayList<Category>();
    List<Tag> tags = new ArrayList<Tag>();
    List<Product> products = new ArrayList<Product>();
    Delivery delivery = new Delivery();
    List<Coupon> coupons = new ArrayList<Coupon>();
    Rewards rewards = new Rewards();
    Charges charges = new Charges();
    AppVersion appVersion = new AppVersion();
    Nps nps = new Nps();
    List<UserSeed> users = new ArrayList<UserSeed>();
    /** How long the app may reuse the categories reply. */
    int categoriesTtlMinutes;
    /** The smallest bill taken, except for deliver-now-only areas. */
    double minimumBill;
    /** Signs the online-payment requests (HMAC) between the shop and its payment page. */
    String merchantSecret = "";

    // Filled by load(): lookups by id
    transient Map<Integer, Product> productById = new LinkedHashMap<Integer, Product>();
    transient Map<Integer, Sku> skuById = new LinkedHashMap<Integer, Sku>();
    transient Map<Integer, Category> categoryBySub = new LinkedHashMap<Integer, Category>();
    transient Map<Integer, SubCategory> subById = new LinkedHashMap<Integer, SubCategory>();

    static final class City {
        int cityCode;
        String cityName;
        String stateName;
        String countryName;
    }

    /**
     * An area; cityCode differs from parentCityCode for a deliver-now-only zone, which the app
     * then sends as its city code.
     */
    static final class Area {
        int areaId;
        String areaName;
        int pincode;
        int cityCode;
        int parentCityCode;
        int isSuperExpressAvailable;
        int isOnlyInstabanya;
        /** Minutes a deliver-now order takes here. */
        int deliveryTime;
        String message = "";
        boolean cashOnDelivery = true;
    }

    static final class Category {
        int catId;
        String catName;
        /** The cities that have this aisle; null for all. */
        List<Integer> cities;
        List<SubCategory> subCategories = new ArrayList<SubCategory>();
    }

    /**
     * A sub-category. One with a tag lists every product carrying that tag (the special lists
     * 10001 to 10003) instead of products of its own.
     */
    static final class SubCategory {
        int subCatId;
        String name;
        String tag;
    }

    /** A filter tag: 1 a feature, 2 an offer, 100 a price order ("asc" or "desc"). */
    static final class Tag {
        int tagId;
        String tagName;
        String imagePath = "";
        int filterTypeId;
        String sort;
    }

    static final class Product {
        int productId;
        String productName;
        String brandName;
        int subcatId;
        String nutrientValue = "";
        String description = "";
        /** "new", "featured", "hotselling", "outofstock", ... */
        List<String> tags = new ArrayList<String>();
        List<Integer> features = new ArrayList<Integer>();
        List<Integer> offers = new ArrayList<Integer>();
        List<Sku> skus = new ArrayList<Sku>();
    }

    static final class Sku {
        int skuId;
        String weight;
        String unit;
        String weightCode;
        double mrp;
        double amount;
        int maxCart;
        transient Product product;
    }

    static final class Delivery {
        int days;
        /** A slot starting sooner than this is closed. */
        int leadMinutes;
        /** An open slot starting sooner than this is an express slot. */
        int expressMinutes;
        /** Orders a slot takes. */
        int capacity;
        List<Slot> slots = new ArrayList<Slot>();
        /** The hours deliver-now orders are taken, "HH:mm". */
        String deliverNowFrom;
        String deliverNowTo;
    }

    static final class Slot {
        int slotId;
        String name;
        String start;
        String end;
    }

    static final class Coupon {
        String code;
        /** "flat" or "percent". */
        String type;
        double value;
        double maxDiscount;
        double minBill;
        String validFrom;
        String validTo;
        boolean oncePerUser;
    }

    static final class Rewards {
        int signupBonus;
        /** Rupees of a paid bill that earn one point. */
        double rupeesPerPoint;
        /** Rupees one point takes off a bill. */
        double pointValue;
    }

    static final class Charges {
        double packaging;
        double express;
        double deliverNow;
        /** Bills from this amount pay no deliver-now charge. */
        double deliverNowFreeFrom;
        String expressHeader;
        String expressMessage;
    }

    static final class AppVersion {
        int latestVersionCode;
        int minimumVersionCode;
        int remindAfterHours;
        String message;
        List<String> bulletPoints = new ArrayList<String>();
    }

    static final class Nps {
        String ratingQuestion;
        int minRating;
        String question;
        List<String> reasons = new ArrayList<String>();
    }

    static final class UserSeed {
        String email;
        /** In clear here; the server keeps its MD5, as the app sends it. */
        String password;
        String firstname = "";
        String lastname = "";
        String gender = "";
        /** "yyyy-MM-dd", or absent. */
        String dateOfBirth;
        String mobile = "";
        double points;
        List<AddressSeed> addresses = new ArrayList<AddressSeed>();
        List<ListSeed> lists = new ArrayList<ListSeed>();
    }

    static final class AddressSeed {
        String flatNo;
        String buildingName;
        String streetName;
        String landmark;
        int areaId;
        String pincode;
    }

    static final class ListSeed {
        String name;
        /** Pairs of skuId and quantity. */
        List<int[]> items = new ArrayList<int[]>();
    }

    static Catalogue load(Path file) throws IOException {
        Catalogue catalogue;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            catalogue = new Gson().fromJson(reader, Catalogue.class);
        }
        catalogue.productById = new LinkedHashMap<Integer, Product>();
        catalogue.skuById = new LinkedHashMap<Integer, Sku>();
        catalogue.categoryBySub = new LinkedHashMap<Integer, Category>();
        catalogue.subById = new LinkedHashMap<Integer, SubCategory>();
        for (Category category : catalogue.categories) {
            for (SubCategory sub : category.subCategories) {
                catalogue.categoryBySub.put(sub.subCatId, category);
                catalogue.subById.put(sub.subCatId, sub);
            }
        }
        for (Product product : catalogue.products) {
            catalogue.productById.put(product.productId, product);
            for (Sku sku : product.skus) {
                sku.product = product;
                catalogue.skuById.put(sku.skuId, sku);
            }
        }
        return catalogue;
    }

    Area area(int areaId) {
        for (Area area : areas) {
            if (area.areaId == areaId)
                return area;
        }
        return null;
    }

    City city(int cityCode) {
        for (City city : cities) {
            if (city.cityCode == cityCode)
                return city;
        }
        return null;
    }

    /**
     * The city a code sent by the app belongs to: the city itself, or the parent of a
     * deliver-now-only zone. Unknown codes give 0.
     */
    int parentCity(int code) {
        if (city(code) != null)
            return code;
        for (Area area : areas) {
            if (area.cityCode == code)
                return area.parentCityCode;
        }
        return 0;
    }

    Tag tag(int tagId) {
        for (Tag tag : tags) {
            if (tag.tagId == tagId)
                return tag;
        }
        return null;
    }

    Coupon coupon(String code) {
        for (Coupon coupon : coupons) {
            if (coupon.code.equalsIgnoreCase(code.trim()))
                return coupon;
        }
        return null;
    }
}
