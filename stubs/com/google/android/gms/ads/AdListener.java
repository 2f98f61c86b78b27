// Stand-in for Google Mobile Ads' public AdListener: the same listener as a_2 under its public name.
package com.google.android.gms.ads;

public abstract class AdListener extends a_2 {
}
