/*
 * Builds a layout holding one text view, inflated from the centered_text layout, that shows a
 * string resource centered.
 */
package com.fensalix.bfolders.android;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CenteredTextView extends LinearLayout {

  public CenteredTextView(Context context, int msgId) {
    super(context);
    LayoutInflater inflater = (LayoutInflater) getContext()
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With attachToRoot true the inflated content is added to this layout, so the text view is
    // found inside it.
    View view = inflater.inflate(ResourceIds.menuIds.centered_text, this, true);
    TextView clearTextView = (TextView)view.findViewById(ResourceIds.idIds.text);
    clearTextView.setText(msgId);
    clearTextView.setGravity(Gravity.CENTER);

  }
}
