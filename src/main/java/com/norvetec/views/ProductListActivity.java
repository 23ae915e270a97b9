/*
 * Lists the products that the server object loaded earlier and opens the purchase screen for the
 * one tapped. onCreate copies the products, styles the title bar from the NorveTec settings, and
 * binds an adapter that builds each row from the product's image bytes, title and price, applying
 * the configured colors. It also starts a timed analytics event. A tap ends that event, logs the
 * click with the product id, and starts ProductPurchaseActivity with the product as an extra.
 */
package com.norvetec.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetec.NorveTec;
import com.norvetec.NorveTecApplication;
import com.norvetec.R;
import com.norvetec.models.Product;
import com.norvetec.services.Analytics;
import com.norvetec.services.NorveTecServer;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The shop when it sells more than one product: each with its image, title and price; a tap
 * opens the purchase form for that product.
 */
public class ProductListActivity extends Activity implements AdapterView.OnItemClickListener {

	private NorveTec mNorveTec;
	private NorveTecServer mServer;
	private ArrayList<Product> mProducts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NorveTecApplication application = (NorveTecApplication) getApplication();
		mNorveTec = application.getNorveTec();
		mServer = application.getServer();
		// Copying into an ArrayList gives the adapter and onItemClick the same indexes.
		// getProducts returns null until a product load has succeeded, and this constructor throws
		// on null.
		mProducts = new ArrayList<Product>(mServer.getProducts());

		this.overridePendingTransition(R.anim.store_enter_animation, R.anim.store_exit_animation);
		// The platform requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.product_list);

		((TextView) findViewById(R.id.title_bar_title)).setText(mNorveTec.getTitle());
		Button backButton = (Button) findViewById(R.id.title_bar_back_button);
		// Without a configured drawable, the layout's own background is kept.
		if (mNorveTec.getBackButtonBackgroundDrawable() != null) {
			backButton.setBackgroundDrawable(mNorveTec.getBackButtonBackgroundDrawable());
		}
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		ListView list = (ListView) findViewById(R.id.product_list);
		list.setAdapter(new ArrayAdapter<Product>(this, R.layout.product_list_item, mProducts) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// A recycled row is reused when one is given, which is why every field below is
				// set on every call: it replaces what the previous product left in the row.
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.product_list_item, parent, false);
				}
				Product product = getItem(position);
				ImageView image = (ImageView) view.findViewById(R.id.product_list_item_image);
				// Setting null clears a reused row's old picture. decodeByteArray also returns
				// null for bytes it cannot decode.
				image.setImageBitmap(product.imageData == null ? null
						: BitmapFactory.decodeByteArray(product.imageData, 0, product.imageData.length));
				TextView title = (TextView) view.findViewById(R.id.product_list_item_title);
				title.setText(product.title);
				TextView price = (TextView) view.findViewById(R.id.product_list_item_price);
				// The currency text becomes part of the format string. For example, with "$" and
				// price 4.5, the format "$%.2f" gives "$4.50". The decimal separator follows the
				// default locale.
				price.setText(String.format(product.getCurrencyDisplay() + "%.2f", product.price));
				// -1 means no color was configured, so the layout's color stays.
				if (mNorveTec.getProductTitleColor() != -1) {
					title.setTextColor(mNorveTec.getProductTitleColor());
				}
				if (mNorveTec.getProductPriceColor() != -1) {
					price.setTextColor(mNorveTec.getProductPriceColor());
				}
				return view;
			}
		});
		list.setOnItemClickListener(this);

		// Ended by the first product tap.
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put(Analytics.EVENT_PARAM_API_KEY, mServer.getApiKey());
		Analytics.logTimedEvent(Analytics.EVENT_TIME_UNTIL_PRODUCT_CLICKED, params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mProducts directly because the adapter was built on this same list.
		Product product = mProducts.get(position);
		Analytics.endTimedEvent(Analytics.EVENT_TIME_UNTIL_PRODUCT_CLICKED);
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put(Analytics.EVENT_PARAM_API_KEY, mServer.getApiKey());
		params.put(Analytics.EVENT_PARAM_PRODUCT_ID, product.id);
		Analytics.logEvent(Analytics.EVENT_PRODUCT_CLICKED, params);

		Intent intent = new Intent(this, ProductPurchaseActivity.class);
		intent.putExtra(ProductPurchaseActivity.KEY__PRODUCT, product);
		startActivity(intent);
	}
}
