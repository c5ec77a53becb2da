/*
 * Permission name constants for cloud messaging and map receiving, scoped under the app's package
 * name.
 */
package com.garnetec.garnovan_cernusco;

public final class Manifest {
    public static final class permission {
        /**
         * Permission for C2D messaging.
         */
        public static final String C2D_MESSAGE="com.garnetec.garnovan_cernusco.permission.C2D_MESSAGE";
        /**
         * Unlike the messaging permission, this name carries an extra googlemapsv2 segment.
         */
        public static final String MAPS_RECEIVE="com.garnetec.garnovan_cernusco.googlemapsv2.permission.MAPS_RECEIVE";
    }
}
