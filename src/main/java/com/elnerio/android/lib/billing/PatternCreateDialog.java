/*
 * Builds a dialog where the user draws an unlock pattern twice, and saves it as a device pin when
 * both drawings match. createContentView builds the view tree, and reset must then wire listeners
 * and hide the three overlays. PatternView calls showItems with each finished drawing. Depending
 * on the result, showItems starts a DelayedViewTask overlay or a SavePinTask. Every path schedules
 * resetRunnable to clear the grid. The helper classes reach back into the package-private view
 * fields, so the dialog is the shared state for all of them.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.request.AddPinCodeToDeviceRequest;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.ui.widget.DividerView;
import com.elnerio.android.lib.ui.widget.InfoIconDrawable;
import com.elnerio.android.lib.ui.widget.ThemedButton;
import com.elnerio.android.lib.core.Analytics2;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.FormatUtil;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;
import com.elnerio.android.lib.ui.feedback.FeedbackListener;
import com.elnerio.android.lib.ui.feedback.FeedbackState;
import com.elnerio.android.lib.view.pattern.PatternView;

import java.util.List;

public final class PatternCreateDialog extends BaseDialog implements View.OnClickListener, FeedbackListener
{

  public PatternCreateDialog()
  {
    // The width is fixed at 290 dp and the height wraps content. The context comes from the
    // ScreenManager singleton.
    super(ScreenManager.getInstance().getContext(), new LinearLayout.LayoutParams(DimenUtil.dpToPx(290), LayoutParams.WRAP_CONTENT));
  }

  /**
   * Removing the pending runnable first means repeated calls never stack up clears; only the
   * latest one fires, 2000 ms after the last call. SavePinTask calls it too.
   */
  void scheduleReset(PatternView view)
  {
    view.removeCallbacks(resetRunnable);
    view.postDelayed(resetRunnable, PatternView.getClearDelay());
  }

  @Override
  protected final String getTrackingName()
  {
    return "PatternCreateDialog";
  }

  @Override
  protected final View createContentView()
  {
    Context context = getContext();
    RelativeLayout root = new RelativeLayout(context);
    root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    root.setGravity(Gravity.CENTER_HORIZONTAL);
    root.setBackgroundColor(0xFFEEEEEE);
    int padding = DimenUtil.dpToPx(10);
    TextView titleView = new TextView(getContext());
    // Ids 30 to 35 are hardcoded. The RelativeLayout rules anchor on 34, 35, 33 and 30, and
    // onClick switches on 31 and 32, so any change must be matched in both places.
    titleView.setId(34);
    titleView.setText(ResourceUtil.getString(R.string.secure_payment));
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
    titleView.setTextColor(0xFF221F1F);
    titleView.setPadding(padding, padding, padding, padding);
    titleView.setSingleLine();
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    // In right-to-left sessions the title is right-aligned.
    if(PaymentSession.isRightToLeft())
      titleView.setGravity(Gravity.RIGHT);
    root.addView(titleView, titleParams);
    root.addView(new DividerView(getContext(), false));
    DividerView divider = new DividerView(getContext(), false);
    divider.setId(35);
    // The divider is 1 px high across the full width and sits below the title (id 34).
    RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
    dividerParams.addRule(RelativeLayout.BELOW, 34);
    root.addView(divider, dividerParams);
    LinearLayout headerLayout = new LinearLayout(getContext());
    headerLayout.setOrientation(LinearLayout.HORIZONTAL);
    headerLayout.setGravity(Gravity.CENTER_VERTICAL);
    headerLayout.setPadding(DimenUtil.dpToPx(10), DimenUtil.dpToPx(10), DimenUtil.dpToPx(10), 0);
    headerLayout.setId(33);
    RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    // The header row sits below the divider (id 35).
    headerParams.addRule(RelativeLayout.BELOW, 35);
    root.addView(headerLayout, headerParams);
    int margin = DimenUtil.dpToPx(5);
    instructionText = new TextView(getContext());
    // Width 0 with weight 1 makes the instruction text take all horizontal space left after the 30
    // dp help button.
    LinearLayout.LayoutParams instructionParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
    instructionParams.setMargins(0, margin, 0, margin);
    instructionText.setText(ResourceUtil.getString(R.string.draw_pattern));
    instructionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F);
    instructionText.setGravity(Gravity.CENTER_VERTICAL);
    instructionText.setTextColor(0xFF221F1F);
    headerLayout.addView(instructionText, instructionParams);
    helpButton = new ImageButton(getContext());
    helpButton.setBackgroundDrawable(new InfoIconDrawable());
    int helpSize = DimenUtil.dpToPx(30);
    LinearLayout.LayoutParams helpParams = new LinearLayout.LayoutParams(helpSize, helpSize);
    helpParams.setMargins(0, margin, 0, margin);
    helpButton.setId(31);
    headerLayout.addView(helpButton, helpParams);
    RelativeLayout patternContainer = new RelativeLayout(getContext());
    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // The pattern container sits below the header row (id 33).
    containerParams.addRule(RelativeLayout.BELOW, 33);
    // This padding is in raw pixels, unlike the dp-converted sizes elsewhere.
    patternContainer.setPadding(3, 0, 3, 3);
    root.addView(patternContainer, containerParams);
    patternView = new PatternView(getContext());
    int patternWidth = DimenUtil.dpToPx(240);
    int patternHeight = DimenUtil.dpToPx(240);
    RelativeLayout.LayoutParams patternParams = new RelativeLayout.LayoutParams(patternWidth, patternHeight);
    patternView.setLayoutParams(patternParams);
    patternView.setId(30);
    // The rules go onto the same params object already set on patternView, so they still take
    // effect.
    patternParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    patternParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    patternContainer.addView(patternView);
    finishButton = new ThemedButton(getContext());
    RelativeLayout.LayoutParams finishParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    // The finish button is anchored below the 240 dp pattern grid (id 30).
    finishParams.addRule(RelativeLayout.BELOW, 30);
    finishButton.setText(ResourceUtil.getString(R.string.finish));
    finishButton.setId(32);
    patternContainer.addView(finishButton, finishParams);
    // The redraw, saved and incorrect overlays are all centered in patternContainer. They are
    // added after the grid and button, so they draw on top. They start visible until reset hides
    // them, and DelayedViewTask toggles them afterwards.
    redrawLayout = new LinearLayout(getContext());
    redrawLayout.setOrientation(LinearLayout.VERTICAL);
    redrawLayout.setGravity(Gravity.CENTER);
    RelativeLayout.LayoutParams redrawParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    redrawParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    patternContainer.addView(redrawLayout, redrawParams);
    TextView redrawTitle = new TextView(getContext());
    redrawTitle.setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
    redrawTitle.setGravity(Gravity.CENTER);
    redrawTitle.setText(ResourceUtil.getString(R.string.redraw_pattern_title));
    redrawTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34F);
    redrawTitle.setTypeface(Typeface.DEFAULT_BOLD);
    redrawTitle.setTextColor(0xFF1FC53A);
    redrawLayout.addView(redrawTitle, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    TextView redrawText = new TextView(getContext());
    redrawText.setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
    redrawText.setGravity(Gravity.CENTER);
    redrawText.setText(ResourceUtil.getString(R.string.redraw_pattern_text));
    redrawText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
    redrawText.setTypeface(Typeface.DEFAULT_BOLD);
    redrawText.setTextColor(0xFF1FC53A);
    RelativeLayout.LayoutParams redrawTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    redrawTextParams.topMargin = DimenUtil.dpToPx(5);
    redrawLayout.addView(redrawText, redrawTextParams);
    savedLayout = new LinearLayout(getContext());
    savedLayout.setOrientation(LinearLayout.VERTICAL);
    savedLayout.setGravity(Gravity.CENTER);
    RelativeLayout.LayoutParams savedParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    savedParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    patternContainer.addView(savedLayout, savedParams);
    TextView savedTitle = new TextView(getContext());
    savedTitle.setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
    savedTitle.setGravity(Gravity.CENTER);
    savedTitle.setText(ResourceUtil.getString(R.string.saved_pattern_title));
    savedTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34F);
    savedTitle.setTypeface(Typeface.DEFAULT_BOLD);
    savedTitle.setTextColor(0xFF1FC53A);
    savedLayout.addView(savedTitle, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    TextView savedText = new TextView(getContext());
    savedText.setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
    savedText.setGravity(Gravity.CENTER);
    savedText.setText(ResourceUtil.getString(R.string.saved_pattern_text));
    savedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
    savedText.setTypeface(Typeface.DEFAULT_BOLD);
    savedText.setTextColor(0xFF1FC53A);
    RelativeLayout.LayoutParams savedTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    savedTextParams.topMargin = DimenUtil.dpToPx(5);
    savedLayout.addView(savedText, savedTextParams);
    incorrectLayout = new LinearLayout(getContext());
    incorrectLayout.setOrientation(LinearLayout.VERTICAL);
    incorrectLayout.setGravity(Gravity.CENTER);
    RelativeLayout.LayoutParams incorrectParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    incorrectParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    patternContainer.addView(incorrectLayout, incorrectParams);
    TextView incorrectTitle = new TextView(getContext());
    incorrectTitle.setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
    incorrectTitle.setGravity(Gravity.CENTER);
    incorrectTitle.setText(ResourceUtil.getString(R.string.incorrect_pattern_title));
    incorrectTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32F);
    incorrectTitle.setTypeface(Typeface.DEFAULT_BOLD);
    incorrectTitle.setTextColor(0xFFFF2C00);
    incorrectLayout.addView(incorrectTitle, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // This is kept as a field because showItems swaps its text between the too-short message and
    // the mismatch message.
    incorrectText = new TextView(getContext());
    incorrectText.setShadowLayer(1.5F, 1.5F, 1.5F, Color.WHITE);
    incorrectText.setGravity(Gravity.CENTER);
    incorrectText.setText(ResourceUtil.getString(R.string.incorrect_pattern_text));
    incorrectText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
    incorrectText.setTypeface(Typeface.DEFAULT_BOLD);
    incorrectText.setTextColor(0xFFFF2C00);
    RelativeLayout.LayoutParams incorrectTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    incorrectTextParams.topMargin = DimenUtil.dpToPx(5);
    incorrectLayout.addView(incorrectText, incorrectTextParams);
    return root;
  }

  @Override
  public final void onClick(View view)
  {
    // Only the help button (31) and the finish button (32) get this listener, in reset.
    switch(view.getId())
    {
    case 31:
      Analytics2.trackClick("PatternCreateDialog", "btn_Pattern_Create_Help");
      (new MessageDialog(getContext(), ResourceUtil.getString(R.string.pattern_create_help_title), ResourceUtil.getString(R.string.pattern_create_help_text), true, null)).show();
      break;
    case 32:
      Analytics2.trackClick("PatternCreateDialog", "btn_Exit");
      // The listener is set just before dismissing, so a dismissal from this button ends with
      // ScreenManager.exit.
      setOnDismissListener(new DismissListener(this));
      dismiss();
      break;
    default:
      break;
    }
  }

  @Override
  public final void onCorrect()
  {
    // Cancels any pending grid clear; scheduleReset is where one is posted.
    patternView.removeCallbacks(resetRunnable);
  }

  @Override
  public final void onWrong()
  {
    patternView.removeCallbacks(resetRunnable);
  }

  /**
   * Must run after createContentView, because every view field it touches is created there.
   * Nulling firstPattern makes the next drawing count as the first one again.
   */
  public final void reset()
  {
    pattern = null;
    firstPattern = null;
    secondPattern = null;
    redrawLayout.setVisibility(View.INVISIBLE);
    savedLayout.setVisibility(View.INVISIBLE);
    incorrectLayout.setVisibility(View.INVISIBLE);
    helpButton.setOnClickListener(this);
    finishButton.setEnabled(false);
    finishButton.setOnClickListener(this);
    // The minimum dot count comes from PatternView and is read again on every reset.
    minLength = PatternView.getMinPatternSize();
    patternView.setFeedbackListener(this);
  }

  @Override
  public final void showItems(List list)
  {
    // If minLength were 4, a three-dot drawing takes this branch. It gets the wrong state and the
    // too-short message, and firstPattern is left unchanged.
    if(list.size() < minLength)
    {
      patternView.setFeedbackState(FeedbackState.Wrong);
      scheduleReset(patternView);
      incorrectText.setText(ResourceUtil.getString(R.string.pattern_short));
      (new DelayedViewTask(this, incorrectLayout)).execute();
    } else
    {
      // Only drawings long enough to pass the check above are kept.
      pattern = list;
      // The first drawing is remembered; the second one must match it before the pin is saved.
      if(FormatUtil.isEmpty(firstPattern))
      {
        // The drawing is stored as a string so the confirmation can be compared with equals.
        firstPattern = PatternView.patternToString(pattern);
        (new DelayedViewTask(this, redrawLayout)).execute();
      } else
      {
        secondPattern = PatternView.patternToString(pattern);
        // On a match, the request carries firstPattern and is built with the ScreenManager
        // context, while the task itself uses the dialog's context.
        if(secondPattern.equals(firstPattern))
        {
          (new SavePinTask(this, getContext())).execute(new BaseRequest[] {
              new AddPinCodeToDeviceRequest(ScreenManager.getInstance().getContext(), firstPattern)
          });
        } else
        {
          // On a mismatch firstPattern is kept, so the user only has to redraw the confirmation,
          // and secondPattern is overwritten next time.
          patternView.setFeedbackState(FeedbackState.Wrong);
          scheduleReset(patternView);
          incorrectText.setText(ResourceUtil.getString(R.string.incorrect_pattern_text));
          (new DelayedViewTask(this, incorrectLayout)).execute();
        }
      }
    }
    // This runs on every path, so the error branches call scheduleReset twice. removeCallbacks
    // still leaves only one clear pending.
    scheduleReset(patternView);
  }

  /**
   * The package-private fields among these are read by DelayedViewTask, SavePinTask and
   * ResetRunnable.
   */
  LinearLayout savedLayout;
  private TextView incorrectText;
  ThemedButton finishButton;
  private LinearLayout incorrectLayout;
  PatternView patternView;
  LinearLayout redrawLayout;
  private String secondPattern;
  /**
   * One shared instance is used so that removeCallbacks can find and cancel the pending post.
   */
  private Runnable resetRunnable = new ResetRunnable(this);
  /**
   * A null or empty value means no first drawing has been accepted yet.
   */
  private String firstPattern;
  private ImageButton helpButton;
  private int minLength;
  private List pattern;
  TextView instructionText;
}
