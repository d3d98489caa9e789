/*
 * Holds seven consecutive int constants inside a nested class; nothing in this code computes or
 * changes their values.
 */
package com.google.android.gms.ads.d;

public final class a {
    public static final class a_2 {

        public static final int s1 = 2131558605;
        public static final int s2 = 2131558606;

        public static final int s3 = 2131558607;

        public static final int s4 = 2131558608;

        public static final int s5 = 2131558609;

        public static final int s6 = 2131558610;

        public static final int s7 = 2131558611;

    }
}
