/*
 * Binder that shows an AdPlacementItem as a plain TextView. It creates a new TextView from the
 * given context and fills it with the item's text.
 */
package ad.placement.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import ad.ui.binder.AdBinder;

/**
 * text广告 绑定器
 */

public class TextAdViewBinder extends AdBinder<TextView, AdPlacementItem> {
    @Nullable
    @Override
    public TextView createView(@NonNull Context context) {
        return new TextView(context);
    }

    @Override
    public boolean bindView(TextView textView, AdPlacementItem adPlacementItem) throws Throwable {
        textView.setText(adPlacementItem.getText());
        // Returns true after every bind that sets the text.
        return true;
    }

    @Override
    public void recycleView(TextView textView) throws Throwable {

    }
}
