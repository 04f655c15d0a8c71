// Stand-in for the picasso-provider module, which was never released; hands on to Picasso 2's own
// singleton.
package com.squareup.picasso.provider;

import com.squareup.picasso.Picasso;

public final class PicassoProvider {

    private PicassoProvider() {
    }

    public static Picasso get() {
        return Picasso.get();
    }
}
