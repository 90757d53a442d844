/*
 * A TextView that wraps text itself and draws it one character at a time, spreading each wrapped
 * line across the full content width. onLayout splits the text into paragraphs, wraps each one
 * into lines and records which line ends each paragraph. Those ending lines are placed by the
 * Align setting instead of stretched. A throwaway TextView measures how many lines the platform
 * would use, and the difference is added as bottom padding so the view fits the custom lines.
 * setText and setPadding keep needsLayout and the caller's bottom padding in step with this.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.obratix.android.utils.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Text view that draws its text character by character and stretches
 * wrapped lines to the full width of the view.
 */
public class AlignTextView extends TextView {
	/**
	 * Applies only to paragraph-ending lines; every other line is stretched to the full width.
	 */
	public enum Align {
		ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT,
	}

	/**
	 * The height of one line, taken as the reference TextView's measured height divided by its
	 * line count.
	 */
	private float lineHeight;
	private float extraSpacing = 0;
	private int measuredWidth;
	/**
	 * Wrapped lines from all paragraphs in order; onDraw draws the entry at index j as row j.
	 */
	private List<String> lines = new ArrayList<String>();
	/**
	 * Holds the index in lines of each paragraph's last line; these lines are drawn unstretched.
	 */
	private List<Integer> justifiedLines = new ArrayList<Integer>();
	private Align align = Align.ALIGN_LEFT;
	/**
	 * Set by setText and cleared once onLayout has rebuilt the lines, so wrapping runs once per
	 * text change.
	 */
	private boolean needsLayout = true;
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;
	private int singleLineHeight = 0;
	private int lineCount = 0;
	/**
	 * The caller's bottom padding, kept apart from the extra padding this view adds for itself.
	 */
	private int bottomPadding = 0;
	/**
	 * Marks the next setPadding call as internal, so that call does not overwrite bottomPadding.
	 */
	private boolean ignoreNextPadding = false;

	public AlignTextView(Context context) {
		super(context);

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTextIsSelectable(false);
		}
	}

	public AlignTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTextIsSelectable(false);
		}

		// Set the line spacing
		int[] textSizeAttr = new int[] {android.R.attr.lineSpacingExtra,
		                                android.R.attr.lineSpacingMultiplier };
		TypedArray textSizeArray = context.obtainStyledAttributes(attrs, textSizeAttr);
		// The XML line spacing feeds extraSpacing; the defaults are 0 px extra and a multiplier of
		// 1.
		lineSpacingExtra = textSizeArray.getDimensionPixelSize(0, 0);
		lineSpacingMultiplier = textSizeArray.getFloat(1, 1);
		bottomPadding = getPaddingBottom();
		textSizeArray.recycle();
		TypedArray alignArray = context.obtainStyledAttributes(attrs, new int[] { ResourceIds.Styleable.textAlign });
		// The values 0, 1 and 2 map to left, center and right; any other value keeps the default,
		// left.
		switch (alignArray.getInt(0, 0)) {
		case 0:
			align = Align.ALIGN_LEFT;
			break;
		case 1:
			align = Align.ALIGN_CENTER;
			break;
		case 2:
			align = Align.ALIGN_RIGHT;
			break;
		}
		alignArray.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The text is wrapped per paragraph using measuredWidth from getMeasuredWidth. That width
		// subtracts padding, like the width passed to measureLines.
		if (needsLayout) {
			// The content width without horizontal padding. wrapLine reads this field, so it must
			// be set before the loop below.
			measuredWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
			String text = getText().toString();

			TextPaint textPaint = getPaint();
			lines.clear();
			justifiedLines.clear();
			// Produces one paragraph per line break; String.split drops trailing empty paragraphs,
			// while empty ones in the middle are kept.
			String[] paragraphs = text.split("\\n");
			for(String paragraph:paragraphs) {
				wrapLine(textPaint, paragraph);
			}

			measureLines(text, textPaint.getTextSize(), getMeasuredWidth()
					- getPaddingLeft() - getPaddingRight());

			// Example: if the reference view measures 120 px for 3 lines, each line counts as 40
			// px. A count of 0 makes this float division infinite or NaN.
			lineHeight = (1f * singleLineHeight) / lineCount;
			// Example: 40 px lines with a multiplier of 1.5 and 4 px extra give 40*0.5+4 = 24 px
			// of spacing per line.
			extraSpacing = lineHeight * (lineSpacingMultiplier - 1) + lineSpacingExtra;

			// Adds room for the lines beyond the platform's count. Example: 5 custom lines against
			// 3 add (int)(2*(40+24)) = 128 px; fewer custom lines make this negative.
			int padding = (int) ((lineHeight + extraSpacing) * (lines.size() - lineCount));

			// The flag is set first so that this internal setPadding call keeps the caller's
			// bottomPadding.
			ignoreNextPadding = true;
			setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomPadding + padding);

			needsLayout = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();

		// Recomputed from the full width and reduced by the padding below, giving the same content
		// width that onLayout used.
		measuredWidth = getMeasuredWidth();
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Starts from the text size and subtracts the font's gaps below the descent (bottom -
		// descent) and above the ascent (ascent - top).
		float baseline = getTextSize() - (fontMetrics.bottom - fontMetrics.descent + fontMetrics.ascent - fontMetrics.top);

		// Adjust baseline based on text gravity
		if((getGravity() & 0x1000) == 0) {
			// When that gravity bit is clear, the baseline moves to the midpoint between itself
			// and lineHeight. Example: 30 and 40 give 35.
			baseline += (lineHeight - baseline) / 2;
		}

		int paddingTop = getPaddingTop();
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		measuredWidth -= paddingLeft + paddingRight;

		for(int j = 0; j < lines.size(); j++) {
			float petY = j * lineHeight + baseline;
			float petX = paddingLeft;
			String line = lines.get(j);

			float blankLen = measuredWidth - textPaint.measureText(line);
			// Spare width spread over the gaps between characters. Example: 20 px left over on an
			// 11-character line gives 2 px per gap.
			float sep = blankLen / (line.length() - 1);

			// Paragraph-ending lines get no stretching. Instead they shift by half the spare width
			// for center and by all of it for right.
			if(justifiedLines.contains(j)) {
				sep = 0;

				if(align == Align.ALIGN_CENTER) {
					petX += blankLen / 2;
				} else if(align == Align.ALIGN_RIGHT) {
					petX += blankLen;
				}
			}

			for(int i = 0; i < line.length(); i++) {
				String s = line.substring(i, i + 1);
				// The x offset is the natural width of the preceding characters plus i gaps, so on
				// a stretched line the last character ends at the right edge.
				float _sep = textPaint.measureText(line.substring(0, i)) + sep * i;
				// Each row is lowered by lineHeight plus extraSpacing per preceding line, matching
				// the spacing counted in the padding.
				canvas.drawText(s, _sep + petX,
						petY + paddingTop + extraSpacing * j,
						textPaint);
			}
		}
	}

	public void setAlign(Align align) {
		// Only a redraw is needed, because alignment changes how lines are drawn, not how they
		// wrap.
		this.align = align;

		invalidate();
	}

	private void wrapLine(Paint paint, String text) {
		// An empty paragraph still takes a line slot, so blank lines keep their vertical space.
		if(text.length() == 0) {
			lines.add("\n");
			return;
		}

		// Split string into characters
		int left = 0;
		// 使用“中”作为单个字符的最大宽度
		float charWidth = paint.measureText("中");
		// 根据控件宽度计算每行最多能显示多少个字符
		int count = (int) (measuredWidth / charWidth);
		// The first count+1 characters are taken without measuring. Example: a 300 px width and a
		// 30 px reference character give count 10, so the line starts with 11 characters.
		StringBuilder buffer = new StringBuilder(text.substring(0, Math.min(count + 1,
				text.length())));

		for(int i = count + 1; i < text.length(); i++) {
			// From here each character is measured together with the current line, and the line is
			// cut before the first character that makes it too wide.
			if (paint.measureText(text.substring(left, i + 1)) > measuredWidth) {
				// Last character exceeds the width of control, wrap it to new line
				left = i;
				lines.add(buffer.toString());
				buffer = new StringBuilder();

				// Check available length for the rest of string
				if(text.length() - left <= count) {
					lines.add(text.substring(left));
					break;
				} else {
					buffer.append(text.substring(left, left + count));
					i += count - 1;
				}
			} else {
				// 当前行剩余空间足够容纳一个字符，将其加入到当前行
				buffer.append(text.charAt(i));
			}
		}
		// Whatever is left in the buffer becomes the paragraph's last line.
		if(buffer.length() > 0) {
			lines.add(buffer.toString());
		}

		// 段落最后一行不拉伸，按对齐方式显示
		justifiedLines.add(lines.size() - 1);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Sets the flag for the next onLayout to rewrap; it is set before the superclass call,
		// which may itself request a layout.
		needsLayout = true;
		super.setText(text, type);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Only outside calls update bottomPadding; the internal call from onLayout just clears the
		// flag.
		if(!ignoreNextPadding) {
			bottomPadding = bottom;
		}
		ignoreNextPadding = false;
		super.setPadding(left, top, right, bottom);
	}

	private void measureLines(String text, float textSize, int width) {
		// A fresh TextView with the same text and pixel size gives the line count and height the
		// platform would lay out; typeface and line spacing are not copied.
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// An exact width and an unspecified height let the text take as many lines as it needs.
		textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		lineCount = textView.getLineCount();
		singleLineHeight = textView.getMeasuredHeight();
	}
}
