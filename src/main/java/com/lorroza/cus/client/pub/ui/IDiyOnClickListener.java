/*
 * A click listener that can also be handed a Bundle through setBn.
 */
package com.lorroza.cus.client.pub.ui;

import android.os.Bundle;
import android.view.View;

public interface IDiyOnClickListener extends View.OnClickListener {
    void setBn(Bundle b);
}
