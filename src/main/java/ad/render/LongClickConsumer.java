/*
 * Consumes every long click by returning true, so no other long-click handling follows.
 */
package ad.render;

import android.view.View;

public final class LongClickConsumer implements View.OnLongClickListener {
    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View v) {
        return true;
    }
}
