/*
 * Signs a user in with email and password or with a social-login bundle, then rebuilds the local
 * cart and profile records from the server. Every attempt first runs the bulk cart sync, and its
 * completion decides whether the email or the social login request is posted. A successful login
 * reply sets the session and fetches the server cart. Each later step starts from the previous
 * step's callback: delete local carts, insert carts, insert their SKUs, read the stored profile,
 * update it, then reload cart data and leave the screen. Integer tags route replies; tag 8 serves
 * both the login request and the profile database steps, because their results arrive in different
 * callbacks.
 */
package com.torsatix.lbapp;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsatix.model.Cart;
import com.torsatix.model.CartSku;
import com.torsatix.model.PeopleData;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.RefreshCart;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.TrackDetails;
import com.torsatix.model.TrackUserDetails;
import com.torsatix.model.UserProfile;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.SocialLogin;
import com.torsatix.utility.SyncBulkCartDataUtil;
import com.torsatix.utility.SyncBulkResponse;
import com.torsatix.utility.TutorialView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as the callback target for network replies, database operations and the bulk sync, so every
 * asynchronous step of the login comes back to this class.
 */
public class LoginFragment extends Fragment implements NetworkReceiver,View.OnClickListener, DatabaseCallBack, SyncBulkResponse {
    private View mView;
    private NetworkCall mNetWork;
    private ImageView mImgSubmit,mImgFacebook,mImgGplus,mImageForgotPassword;
    private ImageView mImgForgotPasswordSubmit,mImgSkip,mImgNewUser;;
    private EditText mEdtForgotPass,mEdtEmailId,mEdtPassword;
    /**
     * Last login reply; onCompleteRetrieval reads it later, so that step relies on a tag 8 or tag
     * 53 success having set it first.
     */
    private UserProfile profile;
    /**
     * Filled, together with mArrCartSkuItems, from the cart refresh reply and held until the
     * delete and insert callbacks use them in turn.
     */
    private ArrayList<Cart> mArrCartItems;
    private ProgressBar mProgressLogin;

    /**
     * Cart id from the refresh reply; written into the session and the stored profile once the
     * local records are rebuilt.
     */
    private int mCartId;
    private ArrayList<CartSku>mArrCartSkuItems;

    private SyncBulkCartDataUtil syncUtil;
    private ScrollView mLoginScrollView;
    private BaseActivity mBaseActivity;
    private TextView mTxtForgotPass,mTxtSkip;
    /**
     * Social login data, handed to the registration screen when the social login reply returns
     * code 404.
     */
    private Bundle registrationData;
    private String socialId = null;
    private String socialEmail=null;
    SocialLogin socioLogin;
    /**
     * Chooses which request onSyncComplete sends; set by socialId and cleared only by a successful
     * social login reply.
     */
    private  boolean isSocailLogin = false;

    /**
     * Container from onCreateView; its id is where the registration fragment is added.
     */
    private ViewGroup mContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, and onCreate does not
        // run again; onCreateView therefore re-reads the activity and rebuilds the network helper.
        setRetainInstance(true);
        mNetWork =new NetworkCall(getActivity(),this);
        mBaseActivity = (BaseActivity)getActivity();
        mArrCartItems = new ArrayList<>();
        mArrCartSkuItems = new ArrayList<>();
        syncUtil = SyncBulkCartDataUtil.getInstance();
        registrationData = new Bundle();
        socioLogin = SocialLogin.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = container;
        mBaseActivity = (BaseActivity)getActivity();
        mNetWork = new NetworkCall(getActivity(),this);
        TutorialView.getInstance(getActivity()).dismiss();
        mView = inflater.inflate(R.layout.layout_login_fragment,container,false);
        mImgSubmit = (ImageView)mView.findViewById(R.id.imgSubmit);
        mImgFacebook = (ImageView)mView.findViewById(R.id.imgFacebook);
        mImgGplus  = (ImageView)mView.findViewById(R.id.imgGooglePlus);
        mImageForgotPassword = (ImageView)mView.findViewById(R.id.imgForgotPass);
        mImgSkip = (ImageView)mView.findViewById(R.id.imgSkip);
        mImgForgotPasswordSubmit = (ImageView)mView.findViewById(R.id.imgForgotPassSubmit);
        mLoginScrollView = (ScrollView)mView.findViewById(R.id.loginScrollView);
        mProgressLogin = ((ProgressBar)mView.findViewById(R.id.progLogin));
        mTxtForgotPass = ((TextView)mView.findViewById(R.id.txtForgotPass));
        mTxtSkip = (TextView)mView.findViewById(R.id.txtSkip);
        mEdtEmailId = ((EditText)mView.findViewById(R.id.edtUserName));
        mEdtPassword = ((EditText)mView.findViewById(R.id.edtPassword));
        mEdtForgotPass = ((EditText)mView.findViewById(R.id.edtForgotPass));
        mTxtForgotPass.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
        mTxtSkip.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
        mEdtEmailId.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
        mEdtPassword.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
        mEdtForgotPass.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
        mImgNewUser = (ImageView)mView.findViewById(R.id.imgNewUser);
        // The new-user button opens registration with no arguments, unlike the social path, which
        // passes its bundle.
        mImgNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRegistrationFragment(null,mContainer);

            }
        });
        // All other buttons go through onClick, which tells them apart by view id.
        mImgSubmit.setOnClickListener(this);
        mImgForgotPasswordSubmit.setOnClickListener(this);
        mImgFacebook.setOnClickListener(this);
        mImgGplus.setOnClickListener(this);
        mImgSkip.setOnClickListener(this);
        mImageForgotPassword.setOnClickListener(this);
        mTxtForgotPass.setOnClickListener(this);
        mTxtSkip.setOnClickListener(this);
        checkSoftKeys();
        return mView;
    }

    /**
     * Every login path starts here; the sync callback onSyncComplete then sends the actual login
     * request.
     */
    void syncCartItems(){
        mProgressLogin.setVisibility(View.VISIBLE);
        syncUtil.performSync(this,getActivity());

    }

    void checkSoftKeys()
    {
        mEdtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking keeps only the action bits, so Done is recognised even when extra IME
                // flags are set.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        // The keyboard is hidden even when validation fails; returning false
                        // leaves the action unconsumed, so the framework's default handling also
                        // runs.
                        if(isValidFields())
                            syncCartItems();
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mImgSubmit.getWindowToken(), 0);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        mEdtEmailId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        mEdtPassword.requestFocus();
                        break;
                    default:
                        break;
                }
                // Returning true consumes every action on the email field, so only Next has an
                // effect here.
                return true;
            }
        });

    }

    /**
     * Sends the login only when online; offline it does nothing, and onSyncComplete has already
     * hidden the progress bar.
     */
    void postLoginRequest(){

        if (Config.isNetConnected(getActivity()))
        {
            try
            {
                mProgressLogin.setVisibility(View.VISIBLE);
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("email",mEdtEmailId.getText().toString());
                // The password goes out as the value returned by PasswordUtils.endodeMd5, not as
                // typed.
                jsonRequest.put("password",PasswordUtils.endodeMd5(mEdtPassword.getText().toString()));
                // Tag 8 routes the reply to the email branch of onResponse.
                mNetWork.postJsonData(Config.LOGIN_URL,jsonRequest,8);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }
    @Override
    public <T> void onResponse(T obj, int tag) {
        // Hidden first for every tag; later steps show it again when they start work.
        mProgressLogin.setVisibility(View.GONE);
        if (tag== 8)
        {
            profile = (UserProfile)obj;
            // Any code other than 200 only shows the server message, and the flow ends there.
            if (profile.getCode()==200)
            {
                Config.debug("Cart Id "+profile.getDetails().getCartId()+" "+profile.getDetails().getFirstname());
                // The session starts with the login reply's cart id; onCompleteRetrieval replaces
                // it with the refreshed cart id.
                mBaseActivity.mSession.createLoginSession(""+profile.getDetails().getCartId(),
                        ""+profile.getDetails().getUserId(),profile.getDetails().getEmail());
                // Starts the cart rebuild chain that ends in onCompleteUpdation.
                refreshCart();
                EventTracker.AppSessionStart(getActivity(),"Login",String.valueOf(profile.getDetails().getCartId()),String.valueOf(profile.getDetails().getUserId()));

                //add people to WizRocket
                PeopleData pd = new PeopleData();
                pd.setEmail(profile.getDetails().getEmail());
                pd.setUserId(String.valueOf(profile.getDetails().getUserId()));
                pd.setGender(profile.getDetails().getGender());
                EventTracker.addPeopleToWizRocket(getActivity(),pd);

                //track the user's profile details
                TrackUserDetails userDetails=new TrackUserDetails();
                userDetails.setName(profile.getDetails().getFirstname()+" "+profile.getDetails().getLastname());
                userDetails.setEmail(profile.getDetails().getEmail());
                userDetails.setIdentity(profile.getDetails().getUserId());
                userDetails.setPhone(profile.getDetails().getMobile());
                // Only the first letter is kept, upper-cased, so "female" becomes "F"; an empty
                // gender leaves the field unset.
                if(profile.getDetails().getGender().length()>0){
                    userDetails.setGender(profile.getDetails().getGender().substring(0, 1).toUpperCase());
                }
                userDetails.setDob(new Date(profile.getDetails().getDateOfBirth()));;
                EventTracker.TrackPeople(getActivity(),1,userDetails);


            }
            else
            {

                showToast(profile.getMessage());
            }
        }
        // Forgot-password reply: its message is shown whatever the code.
        if (tag==23)
        {
            ServerResponse response =(ServerResponse)obj;
            if (response!=null)
            {
                Config.debug("Forgot Password "+response.getCode()+" "+response.getMessage());
                mBaseActivity.showToast("" + response.getMessage());
            }

        }
        if (tag == 24)
        {
            // Carts and flattened SKUs from the refreshed cart are staged in the fields before the
            // local tables are touched.
            RefreshCart refresh = (RefreshCart)obj;
            if (refresh!=null)
            {
                ArrayList<Cart> mArrCart;
                mArrCart =refresh.getArrCart();
                ArrayList<ProductData>mArrProductData;
                mArrProductData = refresh.getArrCartSku();

                for(Cart serverCart:mArrCart)
                {
                    Config.error("Server Modified Time "+serverCart.getModifiedDateTime());
                }
                mArrCartItems.clear();
                mArrCartItems.addAll(mArrCart);
                mArrCartSkuItems.clear();
                // Each product's SKU list is flattened into one CartSku per SKU that carries the
                // parent product id; two products with 3 and 2 SKUs give 5 rows.
                for(int i=0;i<mArrProductData.size();i++)
                {
                    for (int j=0;j<mArrProductData.get(i).getSku().size();j++)
                    {
                        CartSku cart = new CartSku();
                        cart.setAmount(mArrProductData.get(i).getSku().get(j).getAmount());
                        cart.setDescription(mArrProductData.get(i).getSku().get(j).getDescription());
                        cart.setDiscount(mArrProductData.get(i).getSku().get(j).getDiscount());
                        cart.setMaxCart(mArrProductData.get(i).getSku().get(j).getMaxCart());
                        cart.setMrp(mArrProductData.get(i).getSku().get(j).getMrp());
                        cart.setProductId(mArrProductData.get(i).getProductId());
                        cart.setSkuId(mArrProductData.get(i).getSku().get(j).getSkuId());
                        cart.setUnit(mArrProductData.get(i).getSku().get(j).getUnit());
                        cart.setWeight(mArrProductData.get(i).getSku().get(j).getWeight());
                        cart.setWeightCode(mArrProductData.get(i).getSku().get(j).getWeightCode());
                        Config.debug("Cart Sku "+mArrProductData.get(i).getSku().get(j).getSkuId());
                        mArrCartSkuItems.add(cart);
                    }
                }
                for (Cart cart:mArrCart)
                {
                    Config.debug("Cart Product Name "+cart.getProductName());
                }
                mCartId = refresh.getCartId();

                // The delete runs first, and its callback starts the inserts, so the staged lists
                // must stay unchanged until then.
                deleteCart();
            }
        }
        if (tag== 53)
        {
            profile = (UserProfile)obj;
            Config.debug("facebook  data"+profile.getCode());

           // On 404 this fragment is removed and registration opens with the social data kept by
           // socialId.
           if(profile.getCode() == 404)
           {   ((BaseActivity)getActivity()).removeFragment(this);
               loadRegistrationFragment(registrationData,mContainer);

           }
            else if (profile.getCode() == 200)
           {

               // Cleared so that a later email login is not sent as a social one.
               isSocailLogin = false;
               Config.debug("Cart Id " + profile.getDetails().getCartId() + " " + profile.getDetails().getFirstname());
               mBaseActivity.mSession.createLoginSession("" + profile.getDetails().getCartId(),
                       "" + profile.getDetails().getUserId(), profile.getDetails().getEmail());
               refreshCart();
               EventTracker.AppSessionStart(getActivity(),"LoginSocialMedia",String.valueOf(profile.getDetails().getCartId()),String.valueOf(profile.getDetails().getUserId()));

           }
            else
           {
               showToast(profile.getMessage());
           }


        }
    }
    /**
     * Passing null data with DELETE under tag 25 makes onCompleteDeletion go on to insert the
     * staged carts.
     */
    void deleteCart(){

        try {
            new DatabaseOperation<Cart>(this,getActivity(),null,25,Config.Records.DELETE).execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * A network failure only hides the progress bar; the login chain stops there.
     */
    @Override
    public void onError() {
        mProgressLogin.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id against the fields bound in onCreateView.
        if (v.getId()==mImgSubmit.getId())
        {
            if (isValidFields()) {
                // The event is tracked only when validation passes, before the sync begins.
                trackLoginEvents();
                syncCartItems();
            }
            hideKeyBoard(mImgSubmit);
        }
        else if (v.getId()==mImgFacebook.getId())
        {
            // Social logins are started through SocialLogin; socialId is this fragment's entry
            // point for continuing them.
            socioLogin.facebookLogin(getActivity());

        }
        else if (v.getId()==mImgGplus.getId()) {
            socioLogin.googlePlusLogin(getActivity());
        }
        else if (v.getId()==mImageForgotPassword.getId())
        {
            forgotPassword();
        }
        else if (v.getId()==mImgForgotPasswordSubmit.getId())
        {
            // Empty input short-circuits to the generic toast; otherwise isEmailIdValid checks
            // length and format and may show its own toast.
            if (!TextUtils.isEmpty(mEdtForgotPass.getText())&&isEmailIdValid(mEdtForgotPass.getText().toString()))
            {
                sendForogotPaswordRequest(mEdtForgotPass.getText().toString());
            }
            else
            {
                showToast("Please enter valid Email address");
            }
        }
        else if (v.getId()==mImgSkip.getId())
        {
            // Skip leaves the screen through the activity's back handling; the image and text
            // versions act the same.
            hideKeyBoard(mImgSkip);
            getActivity().onBackPressed();

        }
        else if (v.getId()==mTxtForgotPass.getId())
        {
            forgotPassword();
        }
        else if (v.getId()==mTxtSkip.getId())
        {
            hideKeyBoard(mImgSkip);
            getActivity().onBackPressed();

        }
    }

    private void trackLoginEvents() {
        TrackDetails details=new TrackDetails();
        details.setScreenName("Login");
        details.setCategoryName("Login");
        details.setActionName("LoginViaEmail");
        details.setEventType("Signin");
        // The label is the trimmed email the user typed.
        details.setLabel(mEdtEmailId.getText().toString().trim());
        EventTracker.TrackEvent(getActivity(),details);
    }

    void hideKeyBoard(View view)
    {
        // A failure to hide the keyboard is only logged.
        try
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    void forgotPassword()
    {
        // isShown is false when the panel or an ancestor is hidden, so the same call opens and
        // closes the forgot-password panel.
        if (!mEdtForgotPass.isShown())
        {
            // Posting the scroll runs it after the newly visible views are laid out, so it reaches
            // the new bottom.
            mLoginScrollView.post(new Runnable() {
                @Override
                public void run() {

                    mLoginScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
            mEdtForgotPass.setVisibility(View.VISIBLE);
            mImgForgotPasswordSubmit.setVisibility(View.VISIBLE);
        }
        else
        {

            mEdtForgotPass.setVisibility(View.GONE);
            mImgForgotPasswordSubmit.setVisibility(View.GONE);
        }
    }

    void sendForogotPaswordRequest(String email)
    {
        try
        {
            // Progress is shown before the connectivity check and hidden again when offline.
            mProgressLogin.setVisibility(View.VISIBLE);
            if (Config.isNetConnected(getActivity()))
            {
                JSONObject json = new JSONObject();
                json.put("email",email);
                Config.debug(json.toString());
                // Tag 23 routes the reply to the forgot-password branch of onResponse.
                mNetWork.postJsonData(Config.FORGOT_PASSWORD_URL, json, 23);
            }
            else
            {
                mProgressLogin.setVisibility(View.GONE);
                mBaseActivity.showToast("No Internet Connection");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast; only when all
     * pass is the result true.
     */
    boolean isValidFields()
    {
        boolean isValid = false;
        String userId = mEdtEmailId.getText().toString().trim();
        // The password is trimmed before its length check, so "  abc  " counts as 3 characters.
        String password = mEdtPassword.getText().toString().trim();
        if(TextUtils.isEmpty(userId)) {
            showToast("Please enter valid email address");
        }
        else if(userId.length() > getResources().getInteger(R.integer.max_length_email)) {
            showToast("Email id cannot contain more than "+getResources().getInteger(R.integer.max_length_email)+" characters");
        }
        else if(!isEmailIdValid(userId)) {
            showToast("Please enter valid email id.");

        }
        else if(password.length() < getResources().getInteger(R.integer.min_length_password)) {
            showToast("Please enter password atleast "+getResources().getInteger(R.integer.min_length_password)+" characters long.");
        }
        else {
            isValid = true;
        }

        return isValid;
    }

    boolean isEmailIdValid(String input)
    {
        boolean isValid = false;

        if(TextUtils.isEmpty(input)) {
            showToast("Please enter valid Email address");

        }
        else if(input.length() > getResources().getInteger(R.integer.max_length_email)) {
            showToast("Email id cannot contain more than "+getResources().getInteger(R.integer.max_length_email)+" characters");

        }
        else {
            isValid = android.util.Patterns.EMAIL_ADDRESS.matcher(input).matches();
        }
        return isValid;
    }

    /**
     * Skips the toast when the fragment has no activity.
     */
    void showToast(String text){
        if(getActivity() != null){
            Toast.makeText(getActivity(),text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The insert callbacks chain the rebuild: once carts are done (6) the SKUs are inserted, and
     * once SKUs are done (7) the stored profile is read.
     */
    @Override
    public void onCompleteInsertion(int tag, String msg) {
        if (tag==6)
            insertCartSkuItems(mArrCartSkuItems);
        if (tag ==7)
        {
            // The chain stops silently if the fragment is no longer attached.
            if (getActivity()!=null)
            getUserProfile();
        }
    }

    @Override
    public void onCompleteUpdation(int tag, String msg) {
        mProgressLogin.setVisibility(View.GONE);
        // When the profile update is finished, activity cart data is reloaded, a present
        // CartFragment is refreshed, and the login screen is left.
        if(tag == 8)
        {
            if (getActivity()!=null)
            {
                ((BaseActivity)getActivity()).getCartData(this);
                // CartFragment is looked up by its simple class name as tag; if it is absent, only
                // the activity's data is reloaded.
                CartFragment fragment = (CartFragment)getActivity().getFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
                if (fragment!=null) {
                   fragment.getCartData();
                }
                getActivity().onBackPressed();
                Config.debug("Updation of Profile Table completed");
                mBaseActivity.showToast("Logged in successfully");


            }
        }
    }

    @Override
    public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {
        mProgressLogin.setVisibility(View.GONE);
        if (tag == 8)
        {
            // Relies on profile having been set by the login reply earlier in the chain.
            ArrayList<ProfileDetails>mArr = (ArrayList<ProfileDetails>)obj;
            // Each row only logs its id; the assignment targets the login reply's details, so any
            // non-empty result gives them the refreshed mCartId.
            for (ProfileDetails profileDetails:mArr)
            {
                Config.debug("Cart Login"+profileDetails.getCartId());
                profile.getDetails().setCartId(mCartId);
            }
            // The session is rebuilt with mCartId from the refresh reply.
            mBaseActivity.mSession.createLoginSession(""+mCartId,""+profile.getDetails().getUserId(),profile.getDetails().getEmail());
            if (getActivity()!=null)
            {
                if (((BaseActivity)getActivity()).mMenuDialog!=null)
                    ((BaseActivity)getActivity()).mMenuDialog.setMenuAdapter();
            }

            // Writes the login reply's details back with tag 8; onCompleteUpdation then finishes
            // the login.
            updateUserProfile(profile);
        }
    }

    void updateUserProfile(UserProfile userProfile)
    {
        mProgressLogin.setVisibility(View.VISIBLE);
        // The local name shadows the profile field; only the details part is stored.
        ProfileDetails profile = userProfile.getDetails();
        new DatabaseOperation<ProfileDetails>(this, getActivity(),profile,8,Config.Records.UPDATE).execute();
    }
    void getUserProfile()
    {
        mProgressLogin.setVisibility(View.VISIBLE);
        // Null data with SELECT under tag 8 returns the stored ProfileDetails rows to
        // onCompleteRetrieval.
        new DatabaseOperation<ProfileDetails>(this, getActivity(),null,8,Config.Records.SELECT).execute();
    }

    void refreshCart()
    {
        // When offline, no refresh is sent and the rebuild chain does not start, although the
        // session was already created.
        if (Config.isNetConnected(getActivity()))
        {
            mProgressLogin.setVisibility(View.VISIBLE);
            // Tag 24 routes the reply to the cart branch of onResponse.
            mNetWork.getJsonData(Config.REFRESH_CART_URL,24);
        }
    }

    @Override
    public void onCompleteDeletion(int tag, String msg) {
        // Only the cart delete (25) continues to the inserts.
        if (tag==25)
             insertCartItems(mArrCartItems);
    }

    /**
     * Database errors are ignored, so the progress bar and the chain stay wherever they were.
     */
    @Override
    public void onDatabaseError(int status, String msg) {

    }

    void insertCartItems(ArrayList<Cart>cart)
    {
        // Tag 6 makes onCompleteInsertion continue with the SKUs.
        new DatabaseOperation<Cart>(this, getActivity(),(ArrayList<Cart>)cart,6, Config.Records.INSERT_ALL).execute();
    }

    void insertCartSkuItems(ArrayList<CartSku>cartSku)
    {

        // Tag 7 makes onCompleteInsertion read the profile next.
        new DatabaseOperation<CartSku>(this, getActivity(),(ArrayList<CartSku>)cartSku,7, Config.Records.INSERT_ALL).execute();
    }


    /**
     * Stores the bundle for a possible registration and starts the same sync as the email path;
     * missing keys become empty strings.
     */
    public void socialId(Bundle data)
    {
        registrationData = data;
        socialId=data.getString("AccessId","");
        socialEmail=data.getString("Email","");
        isSocailLogin = true;
        syncCartItems();
    }

    void socialRequest(String userId,String email)
    {
        if (Config.isNetConnected(getActivity()))
        {
            try
            {   mProgressLogin.setVisibility(View.VISIBLE);
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("accessId",userId);
                jsonRequest.put("email",email);
                Config.debug(jsonRequest.toString());
                // Tag 53 routes the reply to the social branch of onResponse.
                mNetWork.postJsonData(Config.LOGIN_URL_SOCIAL_MEDIA,jsonRequest,53);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        else
        {
            // The offline toast depends on mBaseActivity being set, though showToast itself uses
            // getActivity().
            if (mBaseActivity!=null)
            showToast("No Internet Connection");

        }

    }

    @Override
    public void onSyncComplete(boolean isSyncedSuccess) {
        mProgressLogin.setVisibility(View.GONE);
        // The sync result is only logged; the login request is sent whether or not the sync
        // succeeded.
        Config.error("Login isSyncedSuccess " + isSyncedSuccess+ " "+isSocailLogin);

        if(isSocailLogin) {
            socialRequest(socialId,socialEmail);
        }
        else
        postLoginRequest();
    }

    /**
     * Adds registration only when no fragment with its class-name tag is already added, so
     * repeated taps do not stack copies.
     */
    void loadRegistrationFragment(Bundle data, ViewGroup container) {
        RegistrationFragment fragment = new RegistrationFragment();
        fragment.setArguments(data);
        if(!Config.checkIfFragmentAdded(getFragmentManager(),RegistrationFragment.class.getSimpleName())){
            ((BaseActivity)getActivity()).addLoginFragment(container.getId(),fragment, RegistrationFragment.class.getSimpleName(),true);
        }
    }
}
