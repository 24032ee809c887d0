/*
 * Pushes the locally stored cart rows to the server in one bulk request and reports the outcome
 * through a SyncBulkResponse. performSync starts a database select (tag 45); the retrieval
 * callback turns the rows into SyncAppCartItem objects and posts them as JSON (tag 21), and a 200
 * reply starts a database delete (tag 47) whose completion reports true. Database errors, network
 * errors, a non-200 code or no connectivity report false. The shared instance keeps the latest
 * receiver and activity in fields, so a new performSync redirects the callbacks of one still
 * running.
 */
package com.torsatix.utility;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torsatix.model.BulkSyncItems;
import com.torsatix.model.Cart;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.SyncAppCartItem;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncBulkCartDataUtil implements DatabaseCallBack,NetworkReceiver{
	
	private static SyncBulkCartDataUtil mObj;
	private ArrayList<Cart> mArrCartSync = new ArrayList<Cart>();
	private SyncBulkResponse receiver;
	private Activity mContext;
	private NetworkCall mInstance;
	
	private SyncBulkCartDataUtil(){}
	
	public synchronized static SyncBulkCartDataUtil getInstance(){
		if(mObj == null){
			mObj = new SyncBulkCartDataUtil();
		}
		return mObj;
	}
	
	public void performSync(SyncBulkResponse receiver,Activity mContext){
		this.mContext = mContext;
		this.receiver = receiver;
		new DatabaseOperation<Cart>(this, mContext, null, 45, Config.Records.SELECT).execute();
	}

	@Override
	public void onCompleteInsertion(int tag,String Message) {
		
	}

	@Override
	public void onCompleteUpdation(int tag,String message) {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void onCompleteRetrieval(int tag,ArrayList<T> obj,String message) {
		// A null result ends the sync here without calling the receiver; an empty list still
		// builds and posts a request with no items.
		if(obj!=null){
			// Clearing first keeps rows from an earlier sync out of this request.
			mArrCartSync.clear();
			mArrCartSync.addAll((Collection<? extends Cart>) obj);
			
			for(Cart c : mArrCartSync){
				Config.error("Cart Sync Row Retrive "+c.getSkuId()+" "+c.getProductName()+" "+c.getWeightCode()+" isDeleted "
						+c.getDeleted()+" weightcode "+c.getWeightCode());
			}
			createSyncJson(mArrCartSync);
		}
	}

	@Override
	public void onCompleteDeletion(int tag,String message) {
		receiver.onSyncComplete(true);
	}

	@Override
	public void onDatabaseError(int status,String message) {
		receiver.onSyncComplete(false);
	}
	
void createSyncJson(ArrayList<Cart> data){
		Config.error("Create Sync "+data.size());
		BulkSyncItems mBulkSync = new BulkSyncItems();
		ArrayList<SyncAppCartItem> mCartList = new ArrayList<SyncAppCartItem>();
		
		for(Cart mcart : data){
			SyncAppCartItem mSync = new SyncAppCartItem();
			// Only a stored flag of 1 counts as deleted; any other value is sent as false.
			mSync.setIsDeleted( mcart.getDeleted() == 1 ? true : false);
			mSync.setLastTimeModified(mcart.getModifiedDateTime());
			mSync.setProdId(mcart.getProductId());
			mSync.setQuantity(mcart.getQty());
			mSync.setSkuId(mcart.getSkuId());
			mSync.setWeightCode(mcart.getWeightCode());
			
			mCartList.add(mSync);
		}
		
		mBulkSync.setItemsList(mCartList);
		
		Gson gson = new Gson();
		String json = gson.toJson(mBulkSync);
		
		try {
			// The Gson output is parsed back into a JSONObject because postJsonData takes one; a
			// parse failure is printed and the receiver is not called.
			JSONObject mJson = new JSONObject(json);
			Config.debug("sync json "+mJson.toString());
			syncCart(mJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

void syncCart(JSONObject jsonData){
	if(Config.isNetConnected(mContext)){
		mInstance = new NetworkCall(mContext, (NetworkReceiver) this);
		mInstance.postJsonData(Config.SYNC_CART, jsonData, 21);
	}
	else{
		showToast("No Internet Connection");
		receiver.onSyncComplete(false);
	}
}

@Override
public <T> void onResponse(T response,int apiTag) {
	// Only the bulk-sync tag 21 is handled; responses with other tags are ignored.
	if(apiTag == 21){
		ServerResponse mResponse = (ServerResponse) response;
		// Success is not reported yet: the receiver hears true only after the follow-up delete
		// finishes in onCompleteDeletion.
		if(mResponse.getCode() == 200){
			Config.debug("Cart Item Synced");
			deleteDisabledItems();
		}
		else{
			showToast(mResponse.getMessage());
			receiver.onSyncComplete(false);
		}
	}
}

void showToast(String msg){
	Toast.makeText(mContext,msg, Toast.LENGTH_SHORT).show();
}

@Override
public void onError() {
	receiver.onSyncComplete(false);
}

void deleteDisabledItems(){
	try{
		Config.debug("Delete called ");
	new DatabaseOperation<Cart>(SyncBulkCartDataUtil.this, mContext, null, 47, Config.Records.DELETE).execute();
	}
	catch(Exception ex){
		ex.printStackTrace();
	}
}
	
}
