/*
 * Click listener type shared by history rows and the history page.
 */
package com.sydalio.history;

import android.view.View;

public interface HistoryListener extends View.OnClickListener {

}
