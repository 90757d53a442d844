/*
 * A compound view with an agreement checkbox and a sentence whose agreement titles are tappable
 * links. init reads the prefix text and the checkbox mode from XML attributes, inflates the layout
 * and sets the starting checked state. buildAgreementText then appends the titles to the prefix
 * and attaches click and color spans at fixed offsets. Each tap calls showAgreement, which takes a
 * URL from SdkConfig by type and opens it in WebActivity. Whether two or three titles appear
 * depends on cooperation mode when the view is built.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.android.activity.WebActivity;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ResourceUtils;

/**
 * 协议栏
 *
 */
public class CheckBoxAgreeLayout extends LinearLayout {

  private TextView agreementText;
  private CheckBox checkBox;

  public CheckBoxAgreeLayout(Context context) {
    this(context, null);
  }

  public CheckBoxAgreeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    // Each attribute is read through its own one-element array, where the only valid index is 0,
    // so the index looked up by name must resolve to 0 for the value to be read.
    TypedArray a = context.obtainStyledAttributes(attrs, new int[]{ResourceIds.Styleable.agreeText});
    String text = a.getString(ResourceUtils.getStyleableId(context, "com_obratix_android_widget_CheckBoxAgreeLayout_text"));

    TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{ResourceIds.Styleable.agreeCheckbox});
    int checkboxMode = typedArray.getInt(ResourceUtils.getStyleableId(context, "com_obratix_android_widget_CheckBoxAgreeLayout_checkbox"), 1);
    typedArray.recycle();

    // Passing this as the root attaches the layout's children to this LinearLayout, so the lookups
    // below search them.
    View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.agreeLayout, this);

    checkBox = view.findViewById(ResourceIds.IdRes.checkBox);
    agreementText = view.findViewById(ResourceUtils.getResourceId(context, "obratix_tv_xy"));
    // Mode 0 hides the checkbox and pre-checks it, so isChecked reports agreement without any user
    // input; any other value, 1 by default, shows the checkbox unchecked.
    if (checkboxMode == 0) {
      checkBox.setVisibility(View.GONE);
      checkBox.setChecked(true);
    } else {
      checkBox.setVisibility(View.VISIBLE);
      checkBox.setChecked(false);
    }
    // A missing or empty attribute falls back to the built-in prefix.
    if (TextUtils.isEmpty(text)) {
      text = "已阅读并同意";
    }
    buildAgreementText(context, text);
  }

  public boolean isChecked() {
    return checkBox.isChecked();
  }

  public void setChecked(boolean state) {
    checkBox.setChecked(state);
  }

  public void showAgreement(Context context, String type) {
    // The agreement pages are web pages: the user agreement, the privacy policy, the game centre's.
    String url = SdkConfig.getInstance().getUserAgreementUrl();
    // The user agreement URL is the default, so "type_service" and any unknown type open it; only
    // the two other types replace it.
    if ("type_bili_service".equals(type)) {
      url = SdkConfig.getInstance().getBiliLicenceUrl();
    } else if ("type_privacy".equals(type)) {
      url = SdkConfig.getInstance().getBiliPrivacyUrl();
    }
    Intent intent = new Intent(context, WebActivity.class);
    intent.putExtra(WebActivity.WEB_URL, url);
    // The type is passed along as well, so WebActivity receives which agreement was requested.
    intent.putExtra("type", type);
    context.startActivity(intent);
  }

  private void buildAgreementText(final Context context, String tx) {
    ClickableSpan clickableSpan_user_agree = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        showAgreement(context, "type_bili_service");
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        // Overriding without calling super drops the default link styling, including the
        // underline; the link color comes from the ForegroundColorSpans instead.
        ds.setUnderlineText(false);
      }
    };

    ClickableSpan clickableSpan_privacy = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        showAgreement(context, "type_privacy");
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
      }
    };

    ClickableSpan clickableSpan_gqq = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        showAgreement(context, "type_service");
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
      }
    };

    // The two sentences differ in the number of titles: two titles in cooperation mode, three
    // otherwise.
    String tx_2 = tx + "哔哩哔哩弹幕网用户使用协议和哔哩哔哩隐私政策";
    String tx_3 = tx + "哔哩哔哩弹幕网用户使用协议、哔哩哔哩隐私政策和游戏中心用户协议";

    // Offsets count chars from the end of the prefix: a 13-char first title, a 1-char separator,
    // an 8-char privacy title, another separator, and the last title running to the end. With the
    // 6-char default prefix the spans are 6–19, 20–28 and 29–37, so editing either sentence means
    // recomputing these offsets.
    int index1_tx_3_user = tx.length();
    int index2_tx_3 = index1_tx_3_user + 13;
    int index1_tx_3_pri = index2_tx_3 + 1;
    int index2_tx_3_pri = index1_tx_3_pri + 8;
    int index1_tx_3_gqq = index2_tx_3_pri + 1;
    int index2_tx_3_gqq = tx_3.length();

    int index1_tx_2_user = tx.length();
    int index2_tx_2 = index1_tx_2_user + 13;
    int index1_tx_2_pri = index2_tx_2 + 1;
    int index2_tx_2_pri = tx_2.length();

    // Separate span objects are needed, because setting one span instance again on a Spannable
    // moves it instead of adding a copy.
    ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(ResourceUtils.getColorId(context, "obratix_text_title_color")));
    ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(ResourceUtils.getColorId(context, "obratix_text_title_color")));
    ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(getResources().getColor(ResourceUtils.getColorId(context, "obratix_text_title_color")));

    SpannableStringBuilder spannableBuilder;
    // The mode is read once while the view is built, so a later change in SdkConfig does not
    // update an existing view.
    if (SdkConfig.getInstance().isCooperationModeOn()) {
      spannableBuilder = new SpannableStringBuilder(tx_2);
      spannableBuilder.setSpan(clickableSpan_user_agree, index1_tx_2_user, index2_tx_2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      spannableBuilder.setSpan(clickableSpan_privacy, index1_tx_2_pri, index2_tx_2_pri, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      spannableBuilder.setSpan(colorSpan1, index1_tx_2_user, index2_tx_2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      spannableBuilder.setSpan(colorSpan2, index1_tx_2_pri, index2_tx_2_pri, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    } else {
      spannableBuilder = new SpannableStringBuilder(tx_3);
      spannableBuilder.setSpan(clickableSpan_user_agree, index1_tx_3_user, index2_tx_3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      spannableBuilder.setSpan(clickableSpan_privacy, index1_tx_3_pri, index2_tx_3_pri, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      spannableBuilder.setSpan(clickableSpan_gqq, index1_tx_3_gqq, index2_tx_3_gqq, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      spannableBuilder.setSpan(colorSpan1, index1_tx_3_user, index2_tx_3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      spannableBuilder.setSpan(colorSpan2, index1_tx_3_pri, index2_tx_3_pri, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      spannableBuilder.setSpan(colorSpan3, index1_tx_3_gqq, index2_tx_3_gqq, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }
    // LinkMovementMethod is what routes taps on the text to the ClickableSpans.
    agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    agreementText.setText(spannableBuilder);

  }

}
