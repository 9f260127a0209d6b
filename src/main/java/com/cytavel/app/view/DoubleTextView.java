/*
 * A row showing a left label and a right value, each with an optional icon, that can also act as a
 * single-choice list. XML attributes supply the texts, color, icons, a display array (con) and an
 * optional parallel key array (conKey); when the list flag is set, tapping the row opens an
 * OptionListWrap popup over con. The selection is kept as selectedIndex into con, and the setters
 * that change it also rewrite the right text, so the shown value follows the index. Keys, when
 * present, map to the same index, letting callers read or set the selection by stored key rather
 * than by label.
 */
package com.cytavel.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.common.OptionListWrap;
import com.cytavel.app.util.StringUtils;

public class DoubleTextView extends FrameLayout {
  private static final int DEFAULT_TEXT_COLOR = 0xff666666;
  private TextView  tvRight;
  private TextView  tvLeft;
  private ImageView ivRight;
  private ImageView ivLeft;

  private String leftText;
  private String rightText;

  private OnListItemClickListenr listener;

  private int       selectedIndex = 0;
  private int       textColor;
  private Drawable  rightDra;
  private Drawable  leftDra;
  private boolean   isList;
  private OptionListWrap olw;
  private String[]  con;
  private String[]  conKey;

  public DoubleTextView(Context context) {
    super(context);
    olw = null;
    con = null;
    isList = false;
    conKey = null;
    listener = null;

    initAttrs(context, null);
  }

  public DoubleTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    olw = null;
    con = null;
    isList = false;
    conKey = null;
    listener = null;
    initAttrs(context, attrs);
  }

  public DoubleTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    olw = null;
    con = null;
    isList = false;
    conKey = null;
    listener = null;
    initAttrs(context, attrs);
  }

  /**
   * Attribute indexes: 0 left text, 1 right text, 2 text color, 3 initial index, 4 and 5 the left
   * and right icons, 6 the list flag, 7 the display array, 8 the key array.
   */
  void initAttrs(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray typedArray =
          context.obtainStyledAttributes(attrs, R.styleable.DoubleTextView);
      leftText = typedArray.getString(0);
      selectedIndex = typedArray.getInt(3, 0);
      rightText = typedArray.getString(1);
      leftDra = typedArray.getDrawable(4);
      rightDra = typedArray.getDrawable(5);
      isList = typedArray.getBoolean(6, false);
      textColor = typedArray.getColor(2, DEFAULT_TEXT_COLOR);
      int listId = typedArray.getResourceId(7, -1);
      int listKeyId = typedArray.getResourceId(8, -1);
      if (listId != -1) {
        con = context.getResources().getStringArray(listId);
        // With an array but no right text, the first entry is shown as the default value.
        if (StringUtils.isEmpty(rightText)) {
          rightText = con[0];
        }
      }
      if (listKeyId != -1) {
        conKey = context.getResources().getStringArray(listKeyId);
      }


      typedArray.recycle();
    } else {
      leftText = "";
      rightText = "";
      textColor = DEFAULT_TEXT_COLOR;
    }

    initLayout(context);

    // Applied only after initLayout, since setSelected writes to tvRight; a nonzero index needs
    // the display array from attribute 7.
    if (selectedIndex != 0) {
      setSelected(selectedIndex);
    }
  }

  private void initLayout(Context context) {
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.double_textedit_view, this);
    tvLeft = (TextView) findViewById(R.id.tv_left);
    tvRight = (TextView) findViewById(R.id.tv_right);
    ivRight = (ImageView) findViewById(R.id.iv_right);
    ivLeft = (ImageView) findViewById(R.id.iv_left);

    tvLeft.setText(leftText);
    tvRight.setText(rightText);
    tvLeft.setTextColor(textColor);
    tvRight.setTextColor(textColor);
    if (leftDra != null) {
      ivLeft.setVisibility(View.VISIBLE);
      ivLeft.setImageDrawable(leftDra);
    }
    if (rightDra != null) {
      ivRight.setVisibility(View.VISIBLE);
      ivRight.setImageDrawable(rightDra);
    }

    if (isList) {
      initPop();
    }
  }

  private void initPop() {
    if (con != null) {
      // getContext() is cast to Activity, so a list view with an array has to be inflated with an
      // Activity context.
      olw = new OptionListWrap((Activity) getContext(), con, conKey);
      olw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          rightText = con[position];
          selectedIndex = position;
          setRightText(rightText);
          if (listener != null) {
            // position and selectedIndex carry the same value here, as selectedIndex was just set
            // from position.
            listener.onListItemClick(position, selectedIndex);
          }
          olw.dismiss();
        }
      });
    }
    // The whole row is clickable even without an array; showList then does nothing because olw
    // stays null.
    this.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showList();
      }
    });
  }

  public void setOnListItemClickListenr(OnListItemClickListenr listener) {
    this.listener = listener;
  }

  public void showList() {
    if (olw != null) {
      olw.show(this);
    }
  }

  public String getSelectedValue() {
    return con[selectedIndex];
  }

  public String getSelectedValue(int selectedIndex) {
    return con[selectedIndex];
  }

  public int getSelectedIndex() {
    return this.selectedIndex;
  }

  public void setSelected(int selectedIndex) {
    this.selectedIndex = selectedIndex;
    setRightText(con[selectedIndex]);
  }

  /**
   * Without a key array the key is read as a decimal index, e.g. "2" selects con[2]. With keys,
   * every matching entry is applied, so the last match wins; no match leaves the selection
   * unchanged.
   */
  public void setSelectedByKey(String key) {
    if (conKey == null) {
      setSelected(Integer.parseInt(key));
    } else {
      for (int i = 0; i < conKey.length; i++) {
        if (conKey[i].equals(key)) {
          selectedIndex = i;
          setRightText(con[i]);
        }
      }
    }
  }

  public void setSelectedByCon(String content) {
    for (int i = 0; i < con.length; i++) {
      if (con[i].equals(content)) {
        selectedIndex = i;
        setRightText(con[i]);
      }
    }
  }

  public String getSelectedKey(int selectedIndex) {
    return conKey[selectedIndex];
  }

  @Nullable public String getSelectedKey() {
    // Falls back to the index as text, e.g. index 2 gives "2", mirroring how setSelectedByKey
    // parses keys when no key array exists.
    return conKey == null ? getSelectedIndex() + "" : conKey[selectedIndex];
  }

  /**
   * Only takes effect when the popup exists; selectedIndex is kept, so the new array needs at
   * least selectedIndex + 1 entries.
   */
  public void refreshContent(String[] content) {
    if (olw != null) {
      con = content;
      olw.refreshContent(content);
      setRightText(con[selectedIndex]);
    }
  }

  public void setRightText(String text) {
    tvRight.setText(text);
  }

  public void setLeftText(String text) {
    tvLeft.setText(text);
  }

  public void setRightImage(Drawable drawable) {
    ivRight.setImageDrawable(drawable);
  }

  public void setRightImage(int sourceId) {
    ivRight.setImageDrawable(getContext().getResources().getDrawable(sourceId));
  }

  public String getRightText() {
    return tvRight.getText().toString().trim();
  }

  public interface OnListItemClickListenr {
    void onListItemClick(int position, int selectedIndex);
  }
}
