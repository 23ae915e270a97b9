package com.norvetec;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.norvetec.models.Product;
import com.norvetec.services.Analytics;
import com.norvetec.services.NorveTecServer;
import com.norvetec.services.NorveTecStorage;
import com.norvetec.views.ProductListActivity;
import com.norvetec.views.ProductPurchaseActivity;

import java.util.Hashtable;
import java.util.Map;

public class NorveTec {
	private static final long STILL_LOADING_DIALOG_CHANGE_TIME = 5000;

	private static final String TAG = NorveTec.class.getName();
	
	/**
	 * The default shop title.
	 */
	private static final String DEFAULT_SHOP_TITLE = "Title";
	
	/**
	 * The parent activity for the shop. Required to correctly create a loading dialog.
	 */
	private Activity mParentActivity;
	
	/**
	 * The application instance
	 */
	private NorveTecApplication mApplication;
	
	/**
	 * The norvetec server.
	 */
	private NorveTecServer mServer;
	
	/**
	 * The shop title
	 */
	private String mShopTitle = DEFAULT_SHOP_TITLE;
	
	/**
	 * The loading dialog
	 */
	private volatile ProgressDialog mLoadingDialog;
	
	/**
	 * Representing the resources of the parent activity.
	 */
	private Resources mResources;
	
	/**
	 * Whether currently there is a products loading thread
	 */
	private volatile boolean mCurrentlyLoadingProducts;
	
	/**
	 * The storage - to check if it's the first time loaded
	 */
	private NorveTecStorage mStorage;
	
	/**
	 * The buy button's drawable background.
	 */
	private Drawable mBuyButtonBackground = null;
	
	/**
	 * The back button's drawable background.
	 */
	private Drawable mBackButtonBackground = null;

	/**
	 * The product title's text color.
	 */
	private int mProductTitleColor = -1;
	
	/**
	 * The product price's text color.
	 */
	private int mProductPriceColor = -1;
	
	
	/**
	 * Initialize the sdk
	 * @param apiKey The api key for this application.
	 * @param application The application object that's already initialized.
	 */
	public NorveTec(String apiKey, NorveTecApplication application) {
		//Start analytics
		Analytics.startAnalytics(application.getBaseContext(), apiKey);
		
		mApplication = application;
		mServer = mApplication.getServer();
		mStorage = mApplication.getStorage();
		
		//Start getting the product list
		Thread productListingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadProducts();
			}
		});
		productListingThread.start();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put(Analytics.EVENT_PARAM_API_KEY, mServer.getApiKey());
		// The first construction on a device logs a distinct event and records the flag, so later
		// starts log the ordinary load event.
		if (!mStorage.getLoadedBefore()) {
			Analytics.logEvent(Analytics.EVENT_STORE_LOADED_FIRST_TIME, params);
			mStorage.setLoadedBefore(true);
		} else {
			Analytics.logEvent(Analytics.EVENT_STORE_LOADED, params);
		}
		
		
	}
	
	/**
	 * Initialize the sdk
	 * @param apiKey The api key for this application.
	 * @param app The application object, which must be a NorveTecApplication.
	 */
	public static void init(String apiKey, Application app) {
		// The cast throws if the host application does not extend NorveTecApplication; the API
		// key must be set before construction because the constructor reads the server it creates.
		NorveTecApplication application = (NorveTecApplication) app;
		application.setApiKey(apiKey);
		NorveTec norveTec = new NorveTec(apiKey, application);
		application.setNorveTec(norveTec);
	}
	
	/**
	 * Reuses the existing NorveTec object from the NorveTecApplication object and sets the parent activity.
	 * @param activity The parent activity for the norvetec activities.
	 * @return The NorveTec object already initialized and ready to use.
	 */
	public static NorveTec getInstance(Activity activity, INorveTecDelegate delegate) {
		// Requires init to have run first, otherwise getNorveTec returns null and the next call
		// fails.
		NorveTecApplication app = (NorveTecApplication) activity.getApplication();
		app.setDelegate(delegate);
		NorveTec norveTec = app.getNorveTec();
		norveTec.setParentActivity(activity);		

		return norveTec;
	}
	
	/**
	 * Set a product title color.
	 * @param color A color representation. For example, android.graphics.Color.WHITE.
	 */
	public void setProductTitleColor(int color) {
		mProductTitleColor = color;
	}
	
	/**
	 * Returns the current product title color.
	 * @return Product title color
	 */
	public int getProductTitleColor() {
		return mProductTitleColor;
	}
	
	/**
	 * Set a product price color.
	 * @param color A color representation. For example, android.graphics.Color.WHITE.
	 */
	public void setProductPriceColor(int color) {
		mProductPriceColor = color;
	}
	
	/**
	 * Returns the current product price color.
	 * @return The product price's color.
	 */
	public int getProductPriceColor() {
		return mProductPriceColor;
	}

	/**
	 * Set's the buy button's (in the action bar) background drawable
	 * @param background A background drawable
	 */
	public void setBuyButtonBackgroundDrawable(Drawable background) {
		mBuyButtonBackground = background;
	}
	
	/**
	 * Returns the buy button's current background drawable. null means unspecified.
	 * @return The current button's background
	 */
	public Drawable getBuyButtonBackgroundDrawable() {
		return mBuyButtonBackground;
	}
	
	/**
	 * Set's the back button's (in the action bar) background drawable
	 * @param background A background drawable
	 */
	public void setBackButtonBackgroundDrawable(Drawable background) {
		mBackButtonBackground = background;
	}
	
	/**
	 * Returns the back button's current background drawable. null means unspecified.
	 * @return the current background drawable
	 */
	public Drawable getBackButtonBackgroundDrawable() {
		return mBackButtonBackground;
	}
	
	/**
	 * Set's the shop title
	 * @param title The shop title
	 */
	public void setTitle(String title) {
		mShopTitle = title;
	}
	
	/**
	 * Returns the current shop title
	 * @return The shop title
	 */
	public String getTitle() {
		return mShopTitle;
	}
	
	/**
	 * Set's this sdk's parent activity and takes its resources.
	 * @param activity The activity within which the NorveTec buy now dialog and shop activities will run.
	 */
	public void setParentActivity(Activity activity) {	
		mParentActivity = activity;
		mResources = mParentActivity.getResources();		
	}
	
	/**
	 * Loads the product list from the server. If a loading dialog is showing, dismisses it and
	 * shows the shop, or an error message if loading failed.
	 */
	private void loadProducts() {
		// This flag is written from the loading thread and read from the UI thread in showShop.
		mCurrentlyLoadingProducts = true;
		boolean isSuccessful = mServer.updateProductList();
		mCurrentlyLoadingProducts = false;
		// Only reacts when a loading dialog is showing, meaning showShop was called and found no
		// products; a load started from the constructor otherwise finishes silently.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			if (mParentActivity != null) {
				// The dialog is dismissed before either outcome, so a failed load leaves a toast
				// and no shop, and a successful one calls showShop again, which now finds
				// products.
				mLoadingDialog.dismiss();
				if (!isSuccessful) {
					mParentActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mParentActivity, mResources.getString(R.string.failed_loading_shop), Toast.LENGTH_LONG).show();
						}
					});
				} else {
					showShop();
				}
			}
		}
	}
	
	
	/**
	 * Show's the shop activity, or a loading dialog if no products are loaded yet.
	 */
	public void showShop() {
		// The first clause alone decides this test, since the inner check of
		// mCurrentlyLoadingProducts is then always false; the shop opens only when no load is
		// running and the server holds at least one product.
		if (mCurrentlyLoadingProducts == false && (mCurrentlyLoadingProducts == true || (mServer.getProducts() != null && mServer.getProducts().size() != 0))) { //We have products so let's go to the fun part
			Map<String,Object> logParams = new Hashtable<String, Object>();
			logParams.put(Analytics.EVENT_PARAM_API_KEY, mServer.getApiKey());
			Analytics.logEvent(Analytics.EVENT_STORE_SHOWN, logParams);
			if (mServer.getProducts().size() > 1) { //More than 1 product, show a list
				Intent intent = new Intent(mParentActivity.getBaseContext(), ProductListActivity.class);
		        mParentActivity.startActivity(intent);
			} else { //Only 1 product, so let's show the purchase form
				Intent intent = new Intent(mParentActivity.getBaseContext(), ProductPurchaseActivity.class);
				// Exactly one product exists here, so the first element of the collection is the
				// one to show; it travels to the purchase form as the "Product" extra.
				Product theProduct = (Product)(mServer.getProducts().toArray()[0]);
				intent.putExtra("Product", theProduct);
		        mParentActivity.startActivity(intent);
			}	
		} else { //Still loading, so show the loading dialog
			mParentActivity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					try {
						// Showing can fail if the parent activity is no longer valid; the error is
						// logged and the shop simply does not appear.
						mLoadingDialog = ProgressDialog.show(mParentActivity, "", mResources.getString(R.string.loading_shop));
					} catch (Exception exc) {
						Log.e(TAG, String.format("Error while showing loading dialog: %s", exc.toString()));
					}
				}
			});
			
			//Set a timer to change the loading message if it takes too long
			Handler handler = new Handler();
			// After STILL_LOADING_DIALOG_CHANGE_TIME (5000 ms) the message switches to the
			// still-loading text, but only if the dialog is still up by then.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.setMessage(mResources.getString(R.string.still_loading_shop));
					}
				}
			}, STILL_LOADING_DIALOG_CHANGE_TIME);
			
			// Starts a new load only when none is running, so repeated calls while loading do not
			// pile up server requests; the running load will open the shop when it finishes.
			if (mCurrentlyLoadingProducts == false) {
				Thread productListingThread = new Thread(new Runnable() {
					@Override
					public void run() {
						loadProducts();
					}
				});
				productListingThread.start();
			} 
		}
	}
}
