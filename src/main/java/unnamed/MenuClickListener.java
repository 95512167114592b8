package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;

public final class MenuClickListener implements View.OnClickListener {

    public final w0 menuItem;

    public final mr host;

    /**
     * Builds one item up front; every click passes that same instance.
     */
    public MenuClickListener(mr host) {
        this.host = host;
        Context context = host.a.getContext();
        CharSequence title = host.h;
        w0 item = new w0();
        item.e = 4096;
        item.g = 4096;
        item.l = null;
        item.m = null;
        item.n = false;
        item.o = false;
        item.p = 16;
        item.i = context;
        item.a = title;
        this.menuItem = item;
    }

    @Override
    public final void onClick(View view) {
        // The callback is reached only while host.l is true and host.k is set.
        if (this.host.l) {
            Window.Callback callback = this.host.k;
            if (callback != null) {
                callback.onMenuItemSelected(0, this.menuItem);
            }
        }
    }
}
