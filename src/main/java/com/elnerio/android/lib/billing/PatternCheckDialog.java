/*
 * A payment dialog in which the user draws a pattern, has it checked through a
 * CheckPinCodeRequest, then pays with the session's selected fund source. createContentView builds
 * the views into package fields, which PatternCheckTask, HideLayoutTask, PayTask,
 * ForgotPatternTask and ResetPatternRunnable read and change directly. resetState dereferences
 * those fields, so it needs createContentView to have run first. A drawn pattern arrives through
 * showItems, and a successful check enables the pay button. Its click sends the stored pattern
 * through PayTask, or starts ForgotPatternTask once its id has become forgotId.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.StoredCreditCard;
import com.elnerio.android.lib.request.AddCreditCardAndPayRequest;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.request.CheckPinCodeRequest;
import com.elnerio.android.lib.request.DoPayRequest;
import com.elnerio.android.lib.ui.widget.DividerView;
import com.elnerio.android.lib.ui.widget.InfoIconDrawable;
import com.elnerio.android.lib.ui.widget.ThemedButton;
import com.elnerio.android.lib.core.Analytics2;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;
import com.elnerio.android.lib.ui.feedback.FeedbackListener;
import com.elnerio.android.lib.ui.feedback.FeedbackState;
import com.elnerio.android.lib.view.pattern.PatternView;

import java.util.List;
import java.util.UUID;

/**
 * Payment dialog that asks the user to draw the pattern before paying. 
 */
public class PatternCheckDialog extends BaseDialog implements View.OnClickListener, FeedbackListener {

  /**
   * This is 0 until resetState reads it from PatternView, so before then showItems accepts a
   * pattern of any length.
   */
  private int minPatternSize;

  /**
   * PayTask logs payment failures under this tag.
   */
  static final String TAG = PatternCheckDialog.class.getSimpleName();
  
  /**
   * These ids are matched in onClick. PatternCheckTask puts forgotId on the pay button.
   */
  private final int helpId = 70;
  private final int payId = 71;
  /**
   * This is package-visible so PatternCheckTask can read it. Once the pay button carries this id,
   * onClick sends its click to ForgotPatternTask instead of paying.
   */
  final int forgotId = 72;
  
  /**
   * Amount and currency are read from the session only once, in the constructor. Later session
   * changes do not reach a dialog that already exists.
   */
  private double amount;
  private String currency;
  /**
   * A random UUID is made per dialog and sent with every pay request from it, so repeated pay
   * clicks in one dialog carry the same id.
   */
  private String requestId;
  /**
   * This holds the last pattern long enough to be checked, encoded by PatternView.patternToString.
   * It is null after resetState, and pay requests send this value.
   */
  private String pattern;
  
  /**
   * These are null until createContentView assigns them.
   */
  ImageButton helpButton;
  PatternView patternView;
  ThemedButton payButton;
  LinearLayout incorrectLayout;
  LinearLayout blockedLayout;
  TextView incorrectText;
  
  /**
   * Counts failed checks; PatternCheckTask increases it and resetState sets it back to 0.
   */
  int attempts;
  
  public PatternCheckDialog() {
    
    // The dialog is 290dp wide and as tall as its content.
    super(ScreenManager.getInstance().getContext(), new LinearLayout.LayoutParams(DimenUtil.dpToPx(290), LayoutParams.WRAP_CONTENT));
    
    amount = PaymentSession.getInstance().getDouble("PAY_AMOUNT");
    currency = PaymentSession.getInstance().getString("CURRENCY_CODE");
    requestId = UUID.randomUUID().toString();

  }
  
  /**
   * One shared instance lets scheduleClear and the feedback callbacks cancel a pending clear by
   * identity.
   */
  private Runnable clearRunnable = new ResetPatternRunnable(this);

   void scheduleClear(final PatternView patternView) {

    // Removing first keeps at most one clear pending. A second wrong pattern restarts the delay
    // instead of queueing another clear.
    patternView.removeCallbacks(clearRunnable);
    patternView.postDelayed(clearRunnable, PatternView.getClearDelay());
  }

  @Override
  protected final String getTrackingName() {

    return "PatternCheckDialog";
  }

  @Override
  public final void showItems(List nodeIds) {
    
    // check if the pattern is at least minimum size     
    if (nodeIds.size() < minPatternSize) {
      
      // For example, with a minimum of 4, a three-node pattern is rejected here with no request.
      // The view turns wrong, a clear is queued, and the too-short text shows for two seconds.
      // attempts stays unchanged.
      patternView.setFeedbackState(FeedbackState.Wrong);
      this.scheduleClear(patternView);
      incorrectText.setText(ResourceUtil.getString(R.string.pattern_short));
      new HideLayoutTask(this, incorrectLayout).execute();
      return;
    }    
    // Only a pattern that passes the length check is stored, so a short one leaves the previous
    // value in place.
    pattern = PatternView.patternToString(nodeIds);
    
    // do check pattern
    new PatternCheckTask(this, this.getContext()).execute(new CheckPinCodeRequest[]{new CheckPinCodeRequest(ScreenManager.getInstance().getContext(), pattern)});
  }
  
  /**
   * Besides resetting the counters and layouts, this leaves the pay button disabled until a check
   * succeeds and drops any stored pattern.
   */
  public final void resetState() {

    attempts = 0;
    incorrectLayout.setVisibility(LinearLayout.INVISIBLE);
    blockedLayout.setVisibility(LinearLayout.INVISIBLE);
    helpButton.setOnClickListener(this);
    payButton.setOnClickListener(this);
    payButton.setEnabled(false);
    
    // With DONATE_TEXT set, the label becomes the donate string; otherwise it is left as it is.
    if (PaymentSession.getInstance().getBoolean("DONATE_TEXT")){
      payButton.setText(ResourceUtil.getString(R.string.donate));
    }
    pattern = null;
    minPatternSize = PatternView.getMinPatternSize();
    patternView.setFeedbackListener(this);
  }

  @Override
  public final void onCorrect() {
    
    // This cancels any clear queued by scheduleClear, so that runnable will not wipe the drawn
    // pattern.
    this.patternView.removeCallbacks(clearRunnable);
  }

  @Override
  public final void onWrong() {
    
    this.patternView.removeCallbacks(clearRunnable);
  }

  /**
   * Builds, in order, a title, a divider, a label row with the help button, and a box holding the
   * pattern view and pay button. The incorrect and blocked layouts are centred over that box.
   * Views are chained by fixed ids 73 to 76 through RelativeLayout.BELOW rules, so changing an id
   * means changing the rule that points at it.
   */
  @Override
  protected final View createContentView() {
    
    final Context context = this.getContext();
    
    final RelativeLayout patternDialog = new RelativeLayout(context);
    LinearLayout.LayoutParams patternDialogParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    patternDialogParams.gravity = Gravity.CENTER_HORIZONTAL;
    patternDialog.setLayoutParams(patternDialogParams);
    patternDialog.setGravity(Gravity.CENTER_HORIZONTAL);
    patternDialog.setBackgroundColor(0xffeeeeee);
    // Holds 10dp, used as the title's padding on every side.
    final int five = DimenUtil.dpToPx(10);
    
    // title
    final TextView titleText = new TextView(getContext());
    titleText.setId(75);
    titleText.setText(ResourceUtil.getString(R.string.secure_payment));
    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    titleText.setTextColor(0xff221f1f);
    titleText.setPadding(five, five, five, five);
    titleText.setSingleLine();
    final LinearLayout.LayoutParams titleContentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    if (PaymentSession.getInstance().isRightToLeft()) {
      
      titleText.setGravity(Gravity.RIGHT);
    }
    patternDialog.addView(titleText, titleContentParams);
    
    // divider under the title
    final DividerView titleDivider = new DividerView(getContext(), false);
    titleDivider.setId(76);
    RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
    dividerParams.addRule(RelativeLayout.BELOW, 75);
    patternDialog.addView(titleDivider, dividerParams);
    
    // label, check pattern, help, etc.
    final LinearLayout label = new LinearLayout(getContext());
    label.setOrientation(LinearLayout.HORIZONTAL);
    label.setGravity(Gravity.CENTER_VERTICAL);
    label.setPadding(DimenUtil.dpToPx(10), DimenUtil.dpToPx(10), DimenUtil.dpToPx(10), 0);
    label.setId(73);
    final RelativeLayout.LayoutParams labelContentParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    labelContentParams.addRule(RelativeLayout.BELOW, 76);
    patternDialog.addView(label, labelContentParams);
    
    final int minMargin = DimenUtil.dpToPx(5);
    
    // draw your pattern text
    final TextView text = new TextView(getContext());
    // Zero width with weight 1 gives the text all spare width in the row, pushing the help button
    // to the end.
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
    text.setText(ResourceUtil.getString(R.string.draw_pattern));
    text.setTextColor(0xff221f1f);
    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    text.setGravity(Gravity.CENTER_VERTICAL);
    label.addView(text, textParams);
    
    
    // help
    helpButton = new ImageButton(getContext());    
    final int helpHeight = DimenUtil.dpToPx(30);
    // The help button is a 30dp square with 5dp margins above and below.
    final RelativeLayout.LayoutParams helpContentParams = new RelativeLayout.LayoutParams(helpHeight, helpHeight);
    helpContentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    helpContentParams.setMargins(0, minMargin, 0, minMargin);

    helpButton.setBackgroundDrawable(new InfoIconDrawable());
    helpButton.setId(helpId);
    label.addView(helpButton, helpContentParams);
    
    final RelativeLayout pattern = new RelativeLayout(getContext());
    pattern.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    final RelativeLayout.LayoutParams patternParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    patternParams.addRule(RelativeLayout.BELOW, 73);
    patternDialog.addView(pattern, patternParams);
    
    // pattern view
    patternView = new PatternView(getContext());
    final RelativeLayout.LayoutParams patternViewParams = new RelativeLayout.LayoutParams(DimenUtil.dpToPx(240), DimenUtil.dpToPx(240));
    patternView.setLayoutParams(patternViewParams);
    // The rule is added after setLayoutParams, but it changes the same params object, so the view
    // is still centred.
    patternViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    patternView.setId(74);
    pattern.addView(patternView);
    
    //pay
    payButton = new ThemedButton(getContext());    
    final RelativeLayout.LayoutParams payParams = new RelativeLayout.LayoutParams (LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    payParams.addRule(RelativeLayout.BELOW, 74);
    payButton.setText(ResourceUtil.getString(R.string.pay_now));
    payButton.setId(payId);
    pattern.addView(payButton, payParams);
    
    //the incorrect layout
    incorrectLayout = new LinearLayout(getContext());
    incorrectLayout.setOrientation(LinearLayout.VERTICAL);
    incorrectLayout.setGravity(Gravity.CENTER);
    // The 60dp bottom padding lifts the message above the centre of the pattern box.
    incorrectLayout.setPadding(0, 0, 0, DimenUtil.dpToPx(60));
    final RelativeLayout.LayoutParams errorLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    // Added after the pattern view, so it draws on top of it. It stays visible until resetState
    // hides it.
    errorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    pattern.addView(incorrectLayout, errorLayoutParams);
    
    //incorrect pattern title
    final TextView incorrectTitle = new TextView(getContext());
    incorrectTitle.setShadowLayer(1.5f, 1.5f, 1.5f, 0xffffffff);
    incorrectTitle.setGravity(Gravity.CENTER);
    incorrectTitle.setText(ResourceUtil.getString(R.string.incorrect_pattern_title));
    incorrectTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
    incorrectTitle.setTypeface(Typeface.DEFAULT_BOLD);
    incorrectTitle.setTextColor(0xffff2c00);
    incorrectLayout.addView(incorrectTitle, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    
    //incorrect pattern text
    incorrectText = new TextView(getContext());
    incorrectText.setShadowLayer(1.5f, 1.5f, 1.5f, 0xffffffff);
    incorrectText.setGravity(Gravity.CENTER);
    // showItems and PatternCheckTask replace this default text before each showing.
    incorrectText.setText(ResourceUtil.getString(R.string.incorrect_pattern_text));
    incorrectText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    incorrectText.setTypeface(Typeface.DEFAULT_BOLD);
    incorrectText.setTextColor(0xffff2c00);
    final RelativeLayout.LayoutParams incorrectTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    incorrectTextParams.topMargin = DimenUtil.dpToPx(5);
    incorrectLayout.addView(incorrectText, incorrectTextParams);
        
    //the blocked layout
    blockedLayout = new LinearLayout(getContext());
    // Holds only a title, the same incorrect-pattern title as above. PatternCheckTask shows it
    // once the allowed attempts are used up.
    final RelativeLayout.LayoutParams blockedLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    blockedLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    blockedLayout.setOrientation(LinearLayout.VERTICAL);
    blockedLayout.setGravity(Gravity.CENTER);
    blockedLayout.setPadding(0, 0, 0, DimenUtil.dpToPx(60));
    pattern.addView(blockedLayout, blockedLayoutParams);
    
    
    //incorrect pattern title
    TextView blockedTitle = new TextView(getContext());
    blockedTitle.setShadowLayer(1.5f, 1.5f, 1.5f, 0xffffffff);
    blockedTitle.setGravity(Gravity.CENTER);
    blockedTitle.setText(ResourceUtil.getString(R.string.incorrect_pattern_title));
    blockedTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
    blockedTitle.setTypeface(Typeface.DEFAULT_BOLD);
    blockedTitle.setTextColor(0xffff2c00);
    blockedLayout.addView(blockedTitle, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    
    return patternDialog;
  }

  @Override
  public void onClick(View view) {
    
    final String trackingName = PatternCheckDialog.class.getSimpleName();
    // Views are told apart only by id. Since PatternCheckTask can change the pay button's id to
    // forgotId, the same button can reach a different case.
    switch (view.getId()) {

      case helpId :
        
        Analytics2.trackClick(trackingName, "btn_Pattern_Check_Help");
        // The help dialog shows the info icon, since cancelable is true, and has no extra view.
        MessageDialog messageDialog = new MessageDialog(getContext(), 
            ResourceUtil.getString(R.string.pattern_check_help_title),
            ResourceUtil.getString(R.string.pattern_check_help_text),
            true,
            null);
  
        messageDialog.show();
        break;

      case payId :
        
        Analytics2.trackClick("PatternCheckDialog", "btn_Pattern_Check");
        
        final BaseRequest request;
        // A fund source must be selected in the session; a null value would throw at
        // getFundSourceId in the else branch.
        final FundSource fundSource = (FundSource) PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");
        // A stored credit card is passed as an object to AddCreditCardAndPayRequest; any other
        // source pays by its fund source id. Both requests carry the pattern, amount, currency and
        // this dialog's request id.
        if (fundSource instanceof StoredCreditCard) {
          
          StoredCreditCard scc = (StoredCreditCard) fundSource;
          request = new AddCreditCardAndPayRequest(ScreenManager.getInstance().getContext(), scc, pattern, this.amount, this.currency, requestId);
        }
        else {
          
          request = new DoPayRequest(ScreenManager.getInstance().getContext(), pattern, this.amount, this.currency, fundSource.getFundSourceId(), requestId);
        }
        // PayTask disables the pay button while it runs and enables it again when it finishes.
        new PayTask(this, this.getContext()).execute(new BaseRequest[]{request});
        break;
        
      case forgotId :
          
        // The forgot request takes no parameters, so an empty array is passed.
        new ForgotPatternTask(this, this.getContext()).execute(new BaseRequest[0]);
        break;

      // Only the help and pay buttons get this listener here, so any other id reaching onClick
      // throws.
      default :
        
        // this shouldn't happen
        throw new RuntimeException(ResourceUtil.getString(R.string.error));
    }
  }
}
