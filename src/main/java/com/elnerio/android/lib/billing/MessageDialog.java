/*
 * Builds a dialog in code with a title, an icon on the reading side, a thin dark rule, the message
 * and an optional extra view. It sits on a white window with rounded corners and a grey border,
 * and any touch closes it.
 */
package com.elnerio.android.lib.billing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.ResourceUtil;

/**
 * Message dialog.
 */
public final class MessageDialog extends Dialog {
  
  /**
   * Constructor.
   * 
   * @param context
   *          A context.
   * @param title
   *          The title of the dialog.
   * @param message
   *          The message of the dialog.
   * @param cancelable
   *          If true the title shows the info icon, otherwise the error icon.
   * @param infoView
   *          An optional view shown under the message, or null.
   */
  public MessageDialog(Context context, String title, String message, boolean cancelable, ImageView infoView ) {
    
    super(context);
        
    final int iconFeature;
    // Right-to-left sessions put the icon on the right of the title.
    if (PaymentSession.getInstance().isRightToLeft()) {
      
      iconFeature = Window.FEATURE_RIGHT_ICON;
    }
    else {
      
      iconFeature = Window.FEATURE_LEFT_ICON;
    }
    // The platform only accepts requestWindowFeature before setContentView. setFeatureDrawable
    // later uses the same feature, so the icon lands on the side chosen here.
    this.requestWindowFeature(iconFeature);
    
    final LinearLayout content = new LinearLayout(this.getContext());
    content.setOrientation(LinearLayout.VERTICAL);
    int padding = DimenUtil.dpToPx(10);
    content.setPadding(padding, 0, padding, padding);
    content.setGravity(Gravity.CENTER_HORIZONTAL);
    content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    final LinearLayout dev = new LinearLayout(getContext());
    dev.setBackgroundColor(0xff221f1f);
    // This strip is 2 raw pixels high, fills the width and uses the text colour, forming the rule
    // between title and message.
    content.addView(dev, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2));
    
    // set message
    final TextView messageTextView = new TextView(this.getContext());
    messageTextView.setText(message);
    messageTextView.setTextColor(0xff221f1f);
    // The 250dp cap makes long messages wrap instead of widening the dialog.
    messageTextView.setMaxWidth(DimenUtil.dpToPx(250));
    final LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    messageParams.topMargin=DimenUtil.dpToPx(5);
    content.addView(messageTextView, messageParams);

    if(infoView!=null){
      content.addView(infoView);      
    }
    
    this.setContentView(content);
    
    // set title
    this.setTitle(title);
    
    Drawable drawableImage;
    // Here cancelable only picks the icon: info when true, grey error when false. Touch-outside
    // cancelling is turned on in every case.
    if(cancelable){  // info icon
      
      drawableImage = new BitmapDrawable(ResourceUtil.getBitmap(R.drawable.info));
      
    }
    else {
      
      drawableImage = new BitmapDrawable(ResourceUtil.getBitmap(R.drawable.error_gray));
    }
    
    this.setFeatureDrawable(iconFeature, drawableImage);

    // set drawable
    
    final GradientDrawable gDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
    // Both gradient stops are white, so the fill is flat white. The 2dp grey stroke and 5dp
    // corners form the frame.
    gDrawable.setShape(GradientDrawable.RECTANGLE);
    gDrawable.setStroke(DimenUtil.dpToPx(2), 0xff656565);
    gDrawable.setCornerRadius(DimenUtil.dpToPx(5));
    
    this.getWindow().setTitleColor(0xff221f1f);
    this.getWindow().setBackgroundDrawable(gDrawable);
    
    this.setCanceledOnTouchOutside(true);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
   
    // Every touch, inside or outside, dismisses the dialog and is consumed. Views inside it,
    // infoView included, never receive touches.
    this.dismiss();
    return true;
  } 
}
