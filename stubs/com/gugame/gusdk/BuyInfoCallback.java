/*
 * Stand-in for the GuGame SDK's init callback (outside code, not served on any registry).
 */
package com.gugame.gusdk;

public interface BuyInfoCallback {
    void setHappiness(int h1, int isjidi, int h3);

    void setdrop(int i1, int i2, int i3);

    void setOtherKong(String i1, String i2, String i3);

    void setMianFei(int murl);

    void setSound(boolean yes);

    void setKong(int one_kong, int click_kong, int Banner_kong, int exit);

    void setMyDlog(int dialog_type);

    void setMonth(int month);

    void onCreateAfter();
}
