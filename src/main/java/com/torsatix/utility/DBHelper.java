/*
 * Opens the app's SQLite database through ORMLite, creates its tables on first install, migrates
 * older schemas step by step, and hands out a cached DAO for each model. One helper is shared by
 * all callers. getInstance counts each acquisition and close closes only when that count falls
 * back to zero, so each getInstance needs one matching close. DAOs are fetched lazily and kept on
 * the helper until it is closed.
 */
package com.torsatix.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.torsatix.model.Address;
import com.torsatix.model.Cart;
import com.torsatix.model.CartSku;
import com.torsatix.model.Categories;
import com.torsatix.model.Filters;
import com.torsatix.model.Grocery;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.SearchAutoSuggest;
import com.torsatix.model.SubCategoriesData;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The database file; changing the name makes the app open a new, empty file.
     */
    private static String DATABASE_NAME = "TorsaTixDB.db";

    /**
     * Raising this makes the helper call onUpgrade with the stored version as oldVersion, so each
     * new step needs its own oldVersion check there.
     */
    private static int DATABASE_VERSION = 8;
    private static DBHelper mDbHelper;
    private Dao<Categories, Integer> mCategories = null;
    private Dao<SubCategoriesData, Integer> mSubCategories = null;
    private Dao<Grocery, Integer> mGrocery = null;
    private Dao<Cart, Integer> mCart = null;
    private Dao<CartSku, Integer> mCartSku = null;
    private Dao<ProfileDetails, Integer> mUserProfile = null;
    private Dao<Address, Integer> mAddress = null;
    private Dao<SearchAutoSuggest, Integer> mSearch = null;
    private Dao<ProductData,Integer> mProductData = null;
    private Dao<Filters.Filter, Integer> mFilter = null;

    /**
     * Static, so it counts getInstance calls not yet matched by close across the life of the
     * process.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);


    /**
     * Public, so instances can be built directly; those are not counted by usageCounter.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads cannot each create a helper; once one exists, the context passed
     * in is not used.
     */
    public static synchronized DBHelper getInstance(Context mContext) {
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(mContext);
        }
        usageCounter.incrementAndGet();
        return mDbHelper;
    }


    /**
     * Creates the current tables for a fresh install. A SQLException stops at the failing table,
     * leaves later tables uncreated, and is only printed.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Grocery.class);
            TableUtils.createTable(connectionSource, Cart.class);
            TableUtils.createTable(connectionSource, CartSku.class);
            TableUtils.createTable(connectionSource, ProfileDetails.class);
            TableUtils.createTable(connectionSource, SearchAutoSuggest.class);
            TableUtils.createTable(connectionSource, ProductData.class);
            TableUtils.createTable(connectionSource, Filters.Filter.class);
            TableUtils.createTable(connectionSource, Address.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Stores older than version 5 are rebuilt completely. Grocery rows are read before the
            // drop and written back afterward; rows in the other dropped tables are lost.
            if (oldVersion < 5) {
                Dao<Grocery, Integer> groceryDao = getGroceryDao();
                List<Grocery> groceries = groceryDao.queryForAll();
                TableUtils.dropTable(connectionSource, Grocery.class, true);
                TableUtils.dropTable(connectionSource, Cart.class, true);
                TableUtils.dropTable(connectionSource, CartSku.class, true);
                TableUtils.dropTable(connectionSource, ProfileDetails.class, true);
                TableUtils.dropTable(connectionSource, SearchAutoSuggest.class, true);
                // onCreate builds the current schema, so the step-by-step blocks below are not
                // needed on this path.
                onCreate(sqLiteDatabase, connectionSource);
                for (Grocery grocery : groceries) {
                    groceryDao.createOrUpdate(grocery);
                }

            } else {

                // Each block runs when the stored version is older than its number. Example: an
                // upgrade from 6 to 8 runs the < 7 and < 8 blocks, and one from 5 runs all three.
                if (oldVersion < 6) {
                    Dao<ProfileDetails, Integer> profileDao = getUserProfileDao();
                    // Columns are added in place with raw statements so existing profile rows are kept.
                    profileDao.executeRawNoArgs("alter table profiledetails add column cityCode integer");
                    profileDao.executeRawNoArgs("alter table profiledetails add column cityCode2 integer");
                    profileDao.executeRawNoArgs("alter table profiledetails add column cityCode3 integer");
                    profileDao.executeRawNoArgs("alter table profiledetails add column cityName text");
                    profileDao.executeRawNoArgs("alter table profiledetails add column cityName2 text");
                    profileDao.executeRawNoArgs("alter table profiledetails add column cityName3 text");
                }
                // Version 7 adds state and country columns and the ProductData and Filter tables.
                if (oldVersion < 7) {
                    Dao<ProfileDetails, Integer> profileDao = getUserProfileDao();
                    profileDao.executeRawNoArgs("alter table profiledetails add column stateName text");
                    profileDao.executeRawNoArgs("alter table profiledetails add column stateName2 text");
                    profileDao.executeRawNoArgs("alter table profiledetails add column stateName3 text");
                    profileDao.executeRawNoArgs("alter table profiledetails add column countryName text");
                    profileDao.executeRawNoArgs("alter table profiledetails add column countryName2 text");
                    profileDao.executeRawNoArgs("alter table profiledetails add column countryName3 text");

                    TableUtils.createTable(connectionSource, ProductData.class);
                    TableUtils.createTable(connectionSource, Filters.Filter.class);
                }

                // Version 8 adds the Address table and rebuilds the profile table from its model,
                // dropping all stored profile rows and the columns added by raw statements above.
                if (oldVersion < 8) {
                    TableUtils.createTable(connectionSource, Address.class);

                    TableUtils.dropTable(connectionSource, ProfileDetails.class, true);
                    TableUtils.createTable(connectionSource, ProfileDetails.class);
                }
            }
        } catch (SQLException e) {
            // A failed step is only printed, and the steps after it in the same upgrade are
            // skipped.
            e.printStackTrace();
        }
    }

    /**
     * Each DAO getter follows this pattern: it creates the DAO on first use and caches it. If
     * getDao throws, the field stays null, null is returned, and the next call tries again.
     */
    public Dao<Categories, Integer> getCategoryDao() {
        if (mCategories == null) {
            try {
                mCategories = getDao(Categories.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mCategories;
    }

    public Dao<SearchAutoSuggest, Integer> getSearchedDao() {
        if (mSearch == null) {
            try {
                mSearch = getDao(SearchAutoSuggest.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mSearch;
    }


    public Dao<SubCategoriesData, Integer> getSubCategoryDao() {
        if (mSubCategories == null) {
            try {
                mSubCategories = getDao(SubCategoriesData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mSubCategories;
    }

    public Dao<Grocery, Integer> getGroceryDao() {
        if (mGrocery == null) {
            try {
                mGrocery = getDao(Grocery.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mGrocery;
    }

    public Dao<Cart, Integer> getCartDao() {
        if (mCart == null) {
            try {
                mCart = getDao(Cart.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mCart;
    }

    public Dao<CartSku, Integer> getCartSkuDao() {
        if (mCartSku == null) {
            try {
                mCartSku = getDao(CartSku.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mCartSku;
    }

    public Dao<ProfileDetails, Integer> getUserProfileDao() {
        if (mUserProfile == null) {
            try {
                mUserProfile = getDao(ProfileDetails.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mUserProfile;
    }

    public Dao<Address, Integer> getAddressDao() {
        if (mAddress == null) {
            try {
                mAddress = getDao(Address.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mAddress;
    }

    public Dao<ProductData, Integer> getProductDataDao() {
        if (mProductData == null) {
            try {
                mProductData = getDao(ProductData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mProductData;
    }

    public Dao<Filters.Filter, Integer> getFilterDao() {
        if (mFilter == null) {
            try {
                mFilter = getDao(Filters.Filter.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mFilter;
    }

    @Override
    public void close() {
        // Closes the database and clears the shared helper only when the counter reaches 0 after
        // the decrement. Every other call just decrements.
        synchronized (DBHelper.class) {
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                // Only these two DAO caches and the shared reference are cleared; the next
                // getInstance builds a new helper with empty caches.
                mCategories = null;
                mSubCategories = null;
                mDbHelper = null;
            }
        }
    }
}
