/*
 * Runs one ORMLite read or write on a background thread and reports the result to a
 * DatabaseCallBack on the main thread. The Config.Records type given to a constructor chooses the
 * kind of operation in doInBackground. The integer tag chooses the table and the variant of query
 * or write. Worker methods record failures only in the shared mErrorOccured flag and put
 * user-facing messages in msg. onPostExecute turns these into either an error code or a completion
 * callback. Call the column and value setters before execute, because the background step reads
 * them for filtered queries and cart updates.
 */
package com.torsatix.utility;

import android.app.Activity;
import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.table.TableUtils;
import com.torsatix.model.Address;
import com.torsatix.model.Cart;
import com.torsatix.model.CartSku;
import com.torsatix.model.Grocery;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.SearchAutoSuggest;
import com.torsatix.model.SubCategoriesData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Casts to T are unchecked. A tag that does not match the passed object fails at the explicit
 * entity casts inside each worker method, such as (Cart) obj. Those exceptions are caught there
 * and reported to the receiver as a database error.
 */
public class DatabaseOperation<T> extends AsyncTask<Object, Integer, Void> {
    private Activity mContext;
    private DatabaseCallBack mReceiver ;
    private DBHelper mInstance;
    /**
     * Single entity used by INSERT, UPDATE and DELETE. It stays null when the list constructor is
     * used.
     */
    private T obj;
    /**
     * Input for INSERT_ALL only. It stays null when the single-object constructor is used.
     */
    private ArrayList<T> mArrObj;
    /**
     * Starts as an empty list, so a SELECT whose tag matches no case still hands the receiver an
     * empty list.
     */
    private ArrayList<T> mRetrievedArray=new ArrayList<T>();
    /**
     * Chooses the table and query variant in every worker method. It is also passed back in each
     * completion callback so the receiver can tell operations apart.
     */
    private int tag;
    private Config.Records Type;
    /**
     * Set by any exception caught in a worker method. onPostExecute checks it first and, when it
     * is set, sends an error callback instead of the completion callback.
     */
    private boolean mErrorOccured = false;
    private int error_code = 0;
    /**
     * Stays empty unless a cart quantity was capped. In that case it holds the limit message
     * passed to the completion callback.
     */
    private String msg="";
    /**
     * Filter column for SELECT tags 7 and 30. It defaults to an empty string, so set it before
     * execute for those tags.
     */
    private String column_name="";
    /**
     * Filter value for SELECT tags 7 and 30. For UPDATE tag 6 it is the target skuId instead.
     */
    private int value=0;
    private int prodValue=0;

    /**
     * Used for INSERT, UPDATE, DELETE and SELECT. SELECT reads no input object and needs only the
     * tag, plus the column and value for the filtered tags.
     */
    public DatabaseOperation(DatabaseCallBack receiver,Activity context,Object obj,int tag,Config.Records type){
        this.mContext = context;
        this.mReceiver = receiver;
        // All database access goes through the DAO getters of this helper instance, obtained once
        // per task.
        this.mInstance = DBHelper.getInstance(context);
        this.Type = type;
        this.obj=(T)obj;
        this.tag=tag;
    }

    public void setProdValue(int prodValue) {
        this.prodValue = prodValue;
    }

    public void setValue(int value){
        this.value=value;
    }
    public void setColumn_name(String column_name){
        this.column_name=column_name;
    }
    /**
     * Needed for INSERT_ALL, because only this constructor fills mArrObj.
     */
    public DatabaseOperation(DatabaseCallBack receiver,Activity context,ArrayList obj,int tag,Config.Records type){
        this.mContext = context;
        this.mReceiver = receiver;
        this.mInstance = DBHelper.getInstance(context);
        this.Type = type;
        this.mArrObj=obj;
        this.tag=tag;
        if(mArrObj!=null){
            Config.debug("Inside Constructor "+mArrObj.size());
        }
    }

    @Override
    protected Void doInBackground(Object... params) {
        if(Type==Config.Records.INSERT_ALL){
            insertAllRecord(mArrObj,tag);
        }else if(Type==Config.Records.INSERT){
            insertRecord(obj,tag);
        }else if(Type==Config.Records.UPDATE){
            updateRecord(obj,tag);
        }else if(Type==Config.Records.DELETE){
            deleteRecord(obj, tag);
        }else if(Type==Config.Records.SELECT){
            mRetrievedArray=retriveAllRecords(tag);
        }else if(Type==Config.Records.RAW_QUERY){
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground. Each type maps to one error code: insert
        // and bulk insert report -100, update -101, and select, raw query and delete -103.
        // Otherwise the matching completion callback receives the tag and msg.
        super.onPostExecute(result);
        if(Type==Config.Records.INSERT||Type==Config.Records.INSERT_ALL){
            if(mErrorOccured){
                mReceiver.onDatabaseError(-100, "Error while inserting");
                Config.error("Error while inserting");
            }
            else
                mReceiver.onCompleteInsertion(tag,msg);
        }else if(Type==Config.Records.UPDATE){
            if(mErrorOccured){
                mReceiver.onDatabaseError(-101, "Error while updating");
                Config.error("Error while updating");
            }
            else
                mReceiver.onCompleteUpdation(tag,msg);
        }

        else if(Type==Config.Records.SELECT){
            if(mErrorOccured){
                mReceiver.onDatabaseError(-103, "Error while retriving");
                Config.error("Error while retriving");

            }
            else
                mReceiver.onCompleteRetrieval(tag,mRetrievedArray,msg);
        }else if(Type==Config.Records.RAW_QUERY){
            if(mErrorOccured){
                mReceiver.onDatabaseError(-103, "Error while retriving");
            }
        }else if(Type==Config.Records.DELETE){
            if(mErrorOccured){
                mReceiver.onDatabaseError(-103, "Error while Deleting");
                Config.error("Error while Deleting");
            }else{
                mReceiver.onCompleteDeletion(tag, msg);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns the rows for the given tag, using column_name and value where a filter is needed. An
     * unknown tag returns an empty list. On an exception it returns whatever list was already
     * assigned and sets mErrorOccured, so the callback reports an error.
     */
    ArrayList<T> retriveAllRecords(int tag){
        ArrayList<T> mArr = new ArrayList<T>();
        try {
            switch (tag) {
                case 7:
                    Dao<CartSku, Integer> mCartSku = mInstance.getCartSkuDao();
                    // Filters CartSku rows with column_name equal to value. For example, a column
                    // of "skuId" and a value of 12 returns the rows whose skuId is 12.
                    mArr = (ArrayList<T>) mCartSku.queryBuilder().where().eq(column_name, value).query();
                    break;

                case 6:
                case 60:
                    Dao<Cart,Integer> mCart=mInstance.getCartDao();
                    // Returns only live cart rows (deleted == 0), newest modifiedDateTime first.
                    // Soft-deleted rows written by deleteRecord tag 6 are excluded here.
                    mArr=(ArrayList<T>) mCart.queryBuilder().orderBy("modifiedDateTime",false).where().eq("deleted", 0).query();
                    break;

                case 30:
                    Config.debug("Cart By Row id "+column_name+" "+value);
                    mCart=mInstance.getCartDao();
                    mArr=(ArrayList<T>) mCart.queryBuilder().where().eq(column_name, value).query();
                    Config.debug("Size of Cart By Row id "+mArr.size());
                    break;

                case 45:
                    mCart=mInstance.getCartDao();
                    // Unlike tags 6 and 60, this returns soft-deleted rows too, newest first.
                    mArr=(ArrayList<T>) mCart.queryBuilder().orderBy("modifiedDateTime",false).query();
                    break;

                case 8:
                case 36:
                case 52:
                    Dao<ProfileDetails,Integer> mProfile = mInstance.getUserProfileDao();
                    Dao<Address,Integer> mAddressDao = mInstance.getAddressDao();
                    // Profiles are loaded first, and then each one gets its addresses attached.
                    mArr=(ArrayList<T>) mProfile.queryForAll();

                    // every profile gets the full stored address list
                    ProfileDetails obj;
                    for(T t : mArr){
                        obj=(ProfileDetails) t;
                        // The address table is queried once per profile. Each profile gets its own
                        // new ArrayList, so the lists are not shared between profiles.
                        List<Address> addressList = mAddressDao.queryForAll();
                        ArrayList<Address> addresses = new ArrayList<Address>();
                        addresses.addAll(addressList);
                        obj.setAddressList(addresses);
                    }
                    break;
                case 19:
                    mProfile = mInstance.getUserProfileDao();
                    // Plain profile rows, without their address lists attached.
                    mArr=(ArrayList<T>) mProfile.queryForAll();
                    break;

                case 40:
                    mProfile = mInstance.getUserProfileDao();
                    mArr=(ArrayList<T>) mProfile.queryForAll();
                    break;

                case 2:
                    Dao<SubCategoriesData, Integer> mDaoCat = mInstance.getSubCategoryDao();
                    mArr=(ArrayList<T>) mDaoCat.queryForAll();
                    break;

                case 3:
                    Dao<Grocery, Integer> mGrocery =   mInstance.getGroceryDao();
                    // Newest groceries come first. The insert and update paths stamp
                    // modifiedDateTime, so this ordering follows the most recent write.
                    mArr=(ArrayList<T>) mGrocery.queryBuilder().orderBy("modifiedDateTime",false).query();
                    break;

                case 44:
                    Dao<SearchAutoSuggest, Integer> mDaoSelect = mInstance.getSearchedDao();
                    // Grouping on autoSuggest removes duplicate suggestion texts. Ordering by _id
                    // descending puts the most recently inserted rows first. Only the autoSuggest
                    // column is selected.
                    mArr=(ArrayList<T>) mDaoSelect.queryBuilder().selectColumns("autoSuggest").groupBy("autoSuggest").orderBy("_id",false).query();
                    break;

                default:
                    break;
            }
        }  catch (SQLException e) {
            e.printStackTrace();
            mErrorOccured = true;
        } catch(Exception e){
            e.printStackTrace();
            mErrorOccured = true;
        }

        return mArr;
    }

    /**
     * Writes a single entity according to the tag. For carts it merges the new quantity with an
     * existing row for the same skuId, capped at that row's maxCart.
     */
    private void insertRecord(T obj ,int tag){
        try {
            switch (tag) {

                case 6:
                    Cart cart=(Cart) obj;
                    Dao<Cart,Integer> cartDao=mInstance.getCartDao();
                    // Only the first row with the same skuId is used for merging, even if the
                    // query returns several.
                    ArrayList<Cart> mArr=(ArrayList<Cart>) cartDao.queryBuilder().where().eq("skuId", cart.getSkuId()).query();
                    if(mArr.size()!=0){
                        int tempQty=mArr.get(0).getQty();
                        int maxCart = mArr.get(0).getMaxCart();
                        Config.debug("Temp Qty : "+tempQty+" Cart Qty"+cart.getQty()+" Max cart "+cart.getMaxCart()+" Size "+mArr.size());
                        // The quantities are summed only when the total fits within the stored
                        // row's maxCart. For example, a stored quantity of 3, a maximum of 5 and a
                        // new quantity of 2 gives 5. A new quantity of 3 would give 6, so the
                        // stored 3 is kept and msg reads "You cannot add more than 5 quantity".
                        if(cart.getQty()+tempQty<=maxCart){
                            cart.setQty(cart.getQty()+tempQty);
                        }else{
                            msg="You cannot add more than * quantity".replace("*", maxCart+"");
                            cart.setQty(tempQty);
                        }
                        Config.debug("Temp Qty New : "+tempQty+" Cart Qty"+cart.getQty()+" Size "+mArr.size()+msg+" "+cart.getWeightCode());
                        Config.error("Insert Cart Item on same "+cart.getWeightCode()+" skuid "+cart.getSkuId()+" prodId "+cart.getProductId());
                    }

                    // A timestamp the caller already set is kept; only an unset (zero) time is
                    // replaced with now.
                    if(cart.getModifiedDateTime()==0){
                        cart.setModifiedDateTime(new Date().getTime());
                    }

                    Config.error("Insert Cart Item unique "+cart.getWeightCode()+" skuid "+cart.getSkuId()+" prodId "+cart.getProductId());
                    // ORMLite's createOrUpdate chooses between insert and update by the object's
                    // id field. The merged quantity therefore replaces the stored row only when
                    // cart carries that row's id.
                    cartDao.createOrUpdate(cart);

                    break;
                case 2:
                    SubCategoriesData data = (SubCategoriesData) obj;
                    Dao<SubCategoriesData, Integer> mDaoCat = mInstance.getSubCategoryDao();
                    mDaoCat.createOrUpdate(data);
                    break;

                case 3:
                    Grocery grocery = (Grocery) obj;
                    Dao<Grocery, Integer> groceryDao =   mInstance.getGroceryDao();
                    // Grocery rows are always stamped with the current time, whatever
                    // modifiedDateTime the caller set.
                    grocery.setModifiedDateTime(new Date().getTime());
                    groceryDao.createOrUpdate(grocery);
                    break;

                case 44:
                    SearchAutoSuggest dataInsert = (SearchAutoSuggest) obj;
                    Dao<SearchAutoSuggest, Integer> mDaoInsert = mInstance.getSearchedDao();
                    mDaoInsert.createOrUpdate(dataInsert);
                    break;

                case 9:
                    ProfileDetails profile = (ProfileDetails) obj;
                    Dao<ProfileDetails, Integer> userDao =   mInstance.getUserProfileDao();
                    mInstance.getAddressDao();
                    // The whole address table is emptied before the profile is written. This
                    // branch does not reinsert the profile's addresses.
                    TableUtils.clearTable(DBHelper.getInstance(mContext).getAddressDao().getConnectionSource(), Address.class);
                    userDao.createOrUpdate(profile);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mErrorOccured = true;
        }

    }

    /**
     * Bulk version of insertRecord for tags 6, 7, 2 and 3. It has no quantity merging for carts.
     * No transaction wraps the loops, so rows written before a failing one stay in the database.
     */
    private void insertAllRecord(ArrayList<T> mArrObj,int tag){
        try {
            switch (tag) {
                case 6:
                    // A null list throws on the size call here. The exception is caught below and
                    // reported as an insert error.
                    Config.debug("Inside Insert All Cart"+mArrObj.size());
                    Dao<Cart,Integer> mCartDao=mInstance.getCartDao();
                    ArrayList<Cart> mArrCart=(ArrayList<Cart>)mArrObj;
                    // Each cart keeps a caller-supplied timestamp and gets the current time only
                    // when it has none. Each cart is then inserted or updated by its id.
                    for(Cart cartAdd:mArrCart){
                        if(cartAdd.getModifiedDateTime()==0){
                            cartAdd.setModifiedDateTime(new Date().getTime());
                        }

                        Config.error("Insert Cart Item unique "+cartAdd.getWeightCode()+" skuid "+cartAdd.getSkuId()+" prodId "+cartAdd.getProductId());
                        mCartDao.createOrUpdate(cartAdd);
                    }
                    break;
                case 7:
                    Config.debug("Inside Insert All cartSku"+mArrObj.size());
                    Dao<CartSku,Integer> cartSkuDao=mInstance.getCartSkuDao();
                    ArrayList<CartSku> mCartSkuArr=(ArrayList<CartSku>)mArrObj;
                    for(CartSku cartAdd:mCartSkuArr){
                        cartSkuDao.createOrUpdate(cartAdd);
                    }
                    break;
                case 2:
                    Dao<SubCategoriesData, Integer> mDao = mInstance.getSubCategoryDao();
                    ArrayList<SubCategoriesData> mArr = (ArrayList<SubCategoriesData>) mArrObj;
                    for (SubCategoriesData subCategoriesData: mArr){
                        mDao.createOrUpdate(subCategoriesData);
                    }
                    break;

                case 3:
                    Config.debug("Inside Insert All Grocery"+mArrObj.size());
                    Dao<Grocery, Integer> mGroceryDao =   mInstance.getGroceryDao();
                    ArrayList<Grocery> mGroceryArr=(ArrayList<Grocery>)mArrObj;
                    // Every grocery in the batch is stamped with the current time as it is
                    // written, so rows later in the list carry equal or later times.
                    for(Grocery grocery:mGroceryArr){
                        Config.debug("Grocery "+grocery.getGroceryName());
                        grocery.setModifiedDateTime(new Date().getTime());
                        mGroceryDao.createOrUpdate(grocery);
                    }
                    break;

                default:
                    break;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            mErrorOccured = true;
        } catch (Exception e) {
            e.printStackTrace();
            mErrorOccured = true;
        }

    }

    /**
     * Removes rows according to the tag. Most tags delete the given entity by id. Tag 6 only hides
     * a cart row, and tags 25, 32 and 47 delete many rows without using obj.
     */
    private void deleteRecord(T obj ,int tag){
        try {
            switch (tag) {

                case 2:
                    SubCategoriesData data = (SubCategoriesData) obj;
                    Dao<SubCategoriesData, Integer> mDao = mInstance.getSubCategoryDao();
                    mDao.delete(data);
                    break;

                case 3:
                    Grocery grocery = (Grocery) obj;
                    Dao<Grocery, Integer> groceryDao =   mInstance.getGroceryDao();
                    groceryDao.delete(grocery);
                    break;

                case 9:
                case 19:
                    ProfileDetails profile = (ProfileDetails) obj;
                    Dao<ProfileDetails, Integer> userDao =   mInstance.getUserProfileDao();
                    userDao.delete(profile);

                    break;

                case 25:
                    Dao<Cart, Integer> mCartDao = mInstance.getCartDao();
                    // Clears both cart tables by loading every row and deleting the loaded
                    // collections.
                    ArrayList<Cart> mArr=(ArrayList<Cart>) mCartDao.queryForAll();
                    mCartDao.delete(mArr);
                    Dao<CartSku,Integer> mCartSkuDao=mInstance.getCartSkuDao();
                    ArrayList<CartSku> mArrSku=(ArrayList<CartSku>) mCartSkuDao.queryForAll();
                    mCartSkuDao.delete(mArrSku);
                    break;

                case 6:
                    // the row is only marked as deleted, not removed
                    Cart cart = (Cart) obj;
                    mCartDao = mInstance.getCartDao();
                    mCartSkuDao=mInstance.getCartSkuDao();
                    // The quantity is reset to 0 and the time stamped, so the live-cart query for
                    // tags 6 and 60 no longer returns this row. Tag 45 still returns it. update
                    // matches by the cart's id.
                    cart.setModifiedDateTime(new Date().getTime());
                    cart.setQty(0);
                    cart.setDeleted(1);
                    mCartDao.update(cart);
                    break;

                case 32:
                    Dao<ProfileDetails, Integer> profileDao =   mInstance.getUserProfileDao();
                    // Deletes every profile. Address rows are left in place.
                    profileDao.delete(profileDao.queryForAll());
                     break;

                case 47:
                    mCartDao = mInstance.getCartDao();
                    mCartSkuDao=mInstance.getCartSkuDao();

                    // Hard-deletes only the soft-deleted cart rows (deleted == 1), the ones tag 6
                    // marks.
                    DeleteBuilder<Cart, Integer> dbCart = mCartDao.deleteBuilder();
                    dbCart.where().eq("deleted", 1);
                    PreparedDelete<Cart> preparedDelete = dbCart.prepare();
                    mCartDao.delete(preparedDelete);
                   break;

                default:
                    break;
            }


        } catch (Exception e) {
            e.printStackTrace();
            mErrorOccured = true;
        }
    }

    /**
     * Rewrites an entity according to the tag. For carts, value is the target skuId and the passed
     * cart carries its current skuId, so one update can move a cart line to another variant.
     */
    private void updateRecord(T obj ,int tag){
        try {
            switch (tag) {
                case 6:

                    Cart cart=(Cart) obj;
                    Dao<Cart,Integer> mDao=mInstance.getCartDao();
                    // Checks whether a row already exists for the target skuId. That decides
                    // between merging into it and re-keying the passed cart.
                    ArrayList<Cart> mArrRow=(ArrayList<Cart>) mDao.queryBuilder().where().eq("skuId", value).query();
                    Config.debug("Cart Item Update "+mArrRow.size());
                    if(mArrRow.size()!=0){
                        ArrayList<Cart> mArr=(ArrayList<Cart>) mDao.queryBuilder().where().eq("skuId", value).query();
                        int tempQty=mArr.get(0).getQty();
                        // maxCart comes from the stored target row before its fields are
                        // overwritten. The later cap therefore uses the old limit, not the
                        // incoming cart's maxCart.
                        int maxCart = mArr.get(0).getMaxCart();
                        Cart cartTemp=mArr.get(0);

                        Config.error("Update Cart Data found row cart Skuid "+cartTemp.getSkuId());
                        Config.error("Update Cart Data found row cart product name "+cartTemp.getProductName());
                        Config.error("Update Cart Data found row cart price "+cartTemp.getProductPrice());
                        Config.error("Update Cart Data found row cart qty "+cartTemp.getQty());
                        Config.error("Update Cart Data found row cart maxqty "+cartTemp.getMaxCart());
                        Config.error("Update Cart Data found row cart weightCode "+cartTemp.getWeightCode());

                        Config.error("Update Cart Data new cart Skuid "+cart.getSkuId());
                        Config.error("Update Cart Data new cart product name "+cart.getProductName());
                        Config.error("Update Cart Data new cart price "+cart.getProductPrice());
                        Config.error("Update Cart Data new cart qty "+cart.getQty());
                        Config.error("Update Cart Data new cart maxqty "+cart.getMaxCart());
                        Config.error("Update Cart Data new cart weightCode "+cart.getWeightCode());
                        // cartTemp's skuId equals value, so quantities add only when the cart is
                        // moving to another variant and the target row is live. For example, a
                        // live target with quantity 2 and an incoming quantity of 3 gives 5.
                        // Otherwise the incoming quantity replaces the stored one.
                        if (cartTemp.getSkuId()!=cart.getSkuId()&&cartTemp.getDeleted()!=1) {
                            cartTemp.setQty(cart.getQty()+cartTemp.getQty());
                        }else {
                            cartTemp.setQty(cart.getQty());
                        }
                        cartTemp.setProductPrice(cart.getProductPrice());
                        cartTemp.setAmount(cart.getAmount());
                        cartTemp.setBrandName(cart.getBrandName());
                        cartTemp.setCatId(cart.getCatId());
                        cartTemp.setCatName(cart.getCatName());
                        cartTemp.setDescription(cart.getDescription());
                        cartTemp.setImagePath(cart.getImagePath());
                        cartTemp.setMaxCart(cart.getMaxCart());
                        cartTemp.setMrp(cart.getMrp());
                        cartTemp.setPosition(cart.getPosition());
                        cartTemp.setPrimarySubCategory(cart.getPrimarySubCategory());
                        cartTemp.setProductId(cart.getProductId());
                        cartTemp.setProductName(cart.getProductName());
                        cartTemp.setSubcatId(cart.getSubcatId());
                        cartTemp.setSubcatName(cart.getSubcatName());
                        cartTemp.setUnit(cart.getUnit());
                        cartTemp.setWeight(cart.getWeight());
                        cartTemp.setWeightCode(cart.getWeightCode());
                        cartTemp.setModifiedDateTime(new Date().getTime());
                        cartTemp.setDeleted(0);
                        // When the merged quantity is over the limit it is capped. For example, 5
                        // against a maxCart of 4 becomes 4, and msg reads "You cannot add more
                        // than 4 quantity".
                        if(cartTemp.getQty()>maxCart){
                            cartTemp.setQty(maxCart);
                            Config.debug("Temp Qty "+tempQty);
                            msg="You cannot add more than * quantity".replace("*", maxCart+"");
                        }
                        // Loads the row for the cart's current skuId and soft-deletes it. If no
                        // such row exists, get(0) throws, the exception is caught, and neither
                        // write happens.
                        ArrayList<Cart> mArrDisableRow=(ArrayList<Cart>) mDao.queryBuilder().where().eq("skuId", cart.getSkuId()).query();
                        mArrDisableRow.get(0).setDeleted(1);
                        mArrDisableRow.get(0).setQty(0);
                        mArrDisableRow.get(0).setModifiedDateTime(new Date().getTime());
                        mDao.update(mArrDisableRow.get(0));
                        // Written after the disable. When both lookups load the same row (cart's
                        // skuId equals value), this later write restores it as live with the
                        // merged fields.
                        mDao.createOrUpdate(cartTemp);
                    }else{
                        // No row exists for the target skuId, so the row for the cart's current
                        // skuId is loaded. An empty result throws on get(0) and is reported as an
                        // update error.
                        ArrayList<Cart> mArr=(ArrayList<Cart>) mDao.queryBuilder().where().eq("skuId", cart.getSkuId()).query();
                        Config.error("Update Cart Data new cart Skuid = "+cart.getSkuId());
                        Config.error("Update Cart Data new cart product name = "+cart.getProductName());
                        Config.error("Update Cart Data new cart price = "+cart.getProductPrice());
                        Config.error("Update Cart Data new cart qty = "+cart.getQty());
                        Config.error("Update Cart Data new cart maxqty = "+cart.getMaxCart());
                        Config.error("Update Cart Data new cart weightCode = "+cart.getWeightCode());

                        Config.error("Update Cart Data new cart Skuid mArr = "+mArr.get(0).getSkuId());
                        Config.error("Update Cart Data new cart product name mArr = "+mArr.get(0).getProductName());
                        Config.error("Update Cart Data new cart price mArr = "+mArr.get(0).getProductPrice());
                        Config.error("Update Cart Data new cart qty mArr = "+mArr.get(0).getQty());
                        Config.error("Update Cart Data new cart maxqty mArr = "+mArr.get(0).getMaxCart());
                        Config.error("Update Cart Data new cart weightCode mArr = "+mArr.get(0).getWeightCode());

                        mArr.get(0).getQty();
                        int maxCart = cart.getMaxCart();

                        // Here the cap uses the incoming cart's own maxCart, because no target row
                        // exists to supply one.
                        if(cart.getQty()>maxCart){
                            cart.setQty(maxCart);
                            msg="You cannot add more than * quantity".replace("*", maxCart+"");
                        }

                        // When the variant changes, the old row is soft-deleted and the cart is
                        // re-keyed to the target skuId before it is written.
                        if(cart.getSkuId()!=value){
                            mArr.get(0).setDeleted(1);
                            mArr.get(0).setQty(0);
                            mArr.get(0).setModifiedDateTime(new Date().getTime());
                            mDao.update(mArr.get(0));
                            cart.setSkuId(value);
                        }
                        cart.setModifiedDateTime(new Date().getTime());

                        // Inserted or updated according to the cart's id field, as ORMLite's
                        // createOrUpdate decides.
                        mDao.createOrUpdate(cart);
                    }
                    break;

                case 40:
                    ProfileDetails profile = (ProfileDetails) obj;
                    Dao<ProfileDetails, Integer> profileDao =   mInstance.getUserProfileDao();
                    profileDao.update(profile);
                    break;

                case 8:
                case 52:
                    profile = (ProfileDetails) obj;
                    profileDao =   mInstance.getUserProfileDao();
                    Dao<Address, Integer> addressDao =   mInstance.getAddressDao();

                    // Both tables are emptied before the write, so afterwards only this profile
                    // and its addresses remain.
                    profileDao.delete(profileDao.queryForAll());
                    addressDao.delete(addressDao.queryForAll());
                    profileDao.createOrUpdate(profile);
                    ArrayList<Address> addresses = profile.getAddressList();
                    // A null address list leaves the address table empty after the clear above.
                    if(addresses!=null){
                        for (Address address : addresses){
                            addressDao.createOrUpdate(address);
                        }
                    }
                    break;

                case 2:
                    SubCategoriesData data = (SubCategoriesData) obj;
                    Dao<SubCategoriesData, Integer> mDaoCat = mInstance.getSubCategoryDao();
                    mDaoCat.update(data);
                    break;

                case 3:
                    Grocery grocery = (Grocery) obj;
                    // Stamped before the update so the newest-first grocery query puts this row at
                    // the top.
                    grocery.setModifiedDateTime(new Date().getTime());
                    Dao<Grocery, Integer> groceryDao = mInstance.getGroceryDao();
                    groceryDao.update(grocery);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mErrorOccured = true;
        }
    }

}
