package ru.mail.android.mytarget.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the MyTarget ad SDK's banner view, which is not rebuilt here. It holds the members
 * the app calls and serves no ad: load() always answers onNoAd, so the ad slot stays empty.
 */
public class MyTargetView extends FrameLayout {

    public interface MyTargetViewListener {
        void onLoad(MyTargetView myTargetView);

        void onNoAd(String reason, MyTargetView myTargetView);

        void onClick(MyTargetView myTargetView);
    }

    private int slotId;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public void init(int slotId) {
        this.slotId = slotId;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) listener.onNoAd("no ad service (stand-in), slot " + slotId, this);
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
