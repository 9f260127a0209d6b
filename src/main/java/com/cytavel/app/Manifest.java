package com.cytavel.app;

/** Definitions gathered from the Android Manifest. */
public final class Manifest {

    /** Custom permissions declared in the manifest. */
    public final static class permission {
        /**
         * Custom permission name; its suffix matches APPLICATION_ID in BuildConfig.
         */
        public final static String app = "getui.permission.GetuiService.com.cytavel.app";
    }
}
