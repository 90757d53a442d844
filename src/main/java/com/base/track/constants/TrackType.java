/*
 * Each event type maps to the lowercase string that getType returns, for example FLUTTER_PV gives
 * "flutter_pv".
 */
package com.base.track.constants;

public enum TrackType {
    CLICK("click"),
    SYSTEM("system"),
    PV("pv"),
    EXPOSURE("exposure"),

    H5CLICK("h5click"),
    H5PV("h5pv"),
    H5EXPOSURE("h5exposure"),

    FLUTTER_CLICK("flutter_click"),
    FLUTTER_PV("flutter_pv"),
    FLUTTER_CUSTOM("flutter_custom"),
    FLUTTER_EXPOSURE("flutter_exposure"),
    CUSTOM("custom"),
    /**
     * Its string is "autotrack" with no underscore, unlike the Flutter types.
     */
    AUTO_TRACK("autotrack"),

    FLUTTER_SYSTEM("flutter_system");

    String type;
    TrackType(String type){
        this.type = type;
    }

    public String getType(){
        return type;
    }
}
