package vikas.guru.web2app.launch;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.List;

import app.crypto.EI;
import app.crypto.GI;
import app.crypto.SB;
import app.crypto.Xd;
import app.crypto.Yd;
import app.crypto.Zd;
import app.crypto.cu;

import vikas.guru.web2app.R;

public final class AppShortcuts {
    public static final AppShortcuts INSTANCE = new AppShortcuts();

    private AppShortcuts() {
    }

    public final void update(Context context, List<SB> items) {
        cu.e(context, "context");
        cu.e(items, "items");
        try {
            Iterable limited = (Iterable) Xd.m(items);
            ArrayList shortcuts = new ArrayList(Zd.g(limited));
            int i = 0;
            for (Object o : limited) {
                int i2 = i + 1;
                if (i < 0) {
                    Yd.f();
                    throw null;
                }
                SB shortcutInfo = (SB) o;
                String label = (String) shortcutInfo.r;
                String url = (String) shortcutInfo.X;
                Intent startIntent = new Intent(context, LauncherActivity.class);
                startIntent.setAction("android.intent.action.VIEW");
                startIntent.putExtra("shortcut_url", url);
                startIntent.addFlags(268468224);
                String shortcutId = "w2a_".concat(String.valueOf(i));
                EI shortcutBuilder = new EI();
                shortcutBuilder.a = context;
                shortcutBuilder.b = shortcutId;
                String maxLabel = label.length() > 18 ? label.substring(0, 18) : label;
                cu.d(maxLabel, "substring(...)");
                shortcutBuilder.d = maxLabel;
                shortcutBuilder.e = label;
                int notifyIcon = R.drawable.ic_stat_notify;
                PorterDuff.Mode mode = IconCompat.k;
                shortcutBuilder.f = IconCompat.b(context.getResources(), context.getPackageName(), notifyIcon);
                shortcutBuilder.c = new Intent[]{startIntent};
                if (TextUtils.isEmpty(shortcutBuilder.d)) {
                    throw new IllegalArgumentException("Shortcut must have a non-empty label");
                }
                Intent[] intentArr = shortcutBuilder.c;
                if (intentArr == null || intentArr.length == 0) {
                    throw new IllegalArgumentException("Shortcut must have an intent");
                }
                shortcuts.add(shortcutBuilder);
                i = i2;
            }
            GI.b(context, shortcuts);
        } catch (Exception e) {
        }
    }
}
