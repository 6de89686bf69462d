// Stand-in for Room's entry point (shrunk as android.arch.b.b.e): a(context, class, name) is
// databaseBuilder.
package android.arch.b.b;

import android.content.Context;

public class e {

    public static <T extends f> f.a<T> a(Context context, Class<T> klass, String name) {
        return new f.a<T>(context, klass, name);
    }
}
